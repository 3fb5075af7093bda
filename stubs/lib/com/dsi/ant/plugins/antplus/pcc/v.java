// Stand-in for the ANT+ plugin library's torque effectiveness receiver (power meter).
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface v
{
    void a(long timestamp, EnumSet<d> eventFlags, long timestampOfLastEvent, BigDecimal left, BigDecimal right);
}
