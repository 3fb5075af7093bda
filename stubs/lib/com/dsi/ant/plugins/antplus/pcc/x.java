// Stand-in for the ANT+ plugin library's calculated speed receiver (speed sensor), built on the wheel circumference.
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.math.BigDecimal;
import java.util.EnumSet;

public abstract class x
{
    public x(BigDecimal wheelCircumference)
    {
    }
    
    public abstract void a(long timestamp, EnumSet<d> eventFlags, BigDecimal speed);
}
