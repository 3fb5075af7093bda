// Stand-in for the ANT+ plugin library's pedal power balance receiver (power meter).
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.util.EnumSet;

public interface s
{
    void a(long timestamp, EnumSet<d> eventFlags, boolean indicator, int pedalPower);
}
