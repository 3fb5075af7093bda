// Stand-in for the ANT+ plugin library's raw power receiver (power meter).
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.util.EnumSet;

public interface u
{
    void a(long timestamp, EnumSet<d> eventFlags, long eventCount, int instantaneousPower, long accumulatedPower);
}
