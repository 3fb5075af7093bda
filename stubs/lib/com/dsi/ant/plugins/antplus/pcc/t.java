// Stand-in for the ANT+ plugin library's pedal smoothness receiver (power meter).
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface t
{
    void a(long timestamp, EnumSet<d> eventFlags, long timestampOfLastEvent, boolean uncombined, BigDecimal left, BigDecimal right);
}
