// Stand-in for the ANT+ plugin library's instantaneous cadence receiver (power meter).
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.util.EnumSet;

public interface q
{
    void a(long timestamp, EnumSet<d> eventFlags, k source, int instantaneousCadence);
}
