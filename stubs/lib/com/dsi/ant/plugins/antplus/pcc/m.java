// Stand-in for the ANT+ plugin library's calculated crank cadence receiver (power meter).
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface m
{
    void a(long timestamp, EnumSet<d> eventFlags, k source, BigDecimal cadence);
}
