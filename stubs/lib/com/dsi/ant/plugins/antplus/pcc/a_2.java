// Stand-in for the ANT+ plugin library's calculated cadence receiver (cadence sensor).
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.math.BigDecimal;
import java.util.EnumSet;

public interface a_2
{
    void a(long timestamp, EnumSet<d> eventFlags, BigDecimal cadence);
}
