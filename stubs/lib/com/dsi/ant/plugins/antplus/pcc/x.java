// Stand-in for the ANT+ plugin library's calculated speed receiver (speed sensor), built on the wheel circumference.
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pcc.f1.d;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EnumSet;

public abstract class x
{
    final BigDecimal wheelCircumference;
    private long lastRevolutions = -1;
    private BigDecimal lastEventTime;
    
    public x(BigDecimal wheelCircumference)
    {
        this.wheelCircumference = wheelCircumference;
    }
    
    public abstract void a(long timestamp, EnumSet<d> eventFlags, BigDecimal speed);
    
    // The plugin's work on the sensor's raw wheel data: revolutions times the circumference over the
    // seconds between two wheel events give the speed in m/s; the first event only sets the start.
    void raw(long timestamp, BigDecimal eventTime, long revolutions)
    {
        if (lastRevolutions >= 0 && eventTime.compareTo(lastEventTime) > 0)
        {
            BigDecimal metres = wheelCircumference.multiply(BigDecimal.valueOf(revolutions - lastRevolutions));
            a(timestamp, EnumSet.noneOf(d.class), metres.divide(eventTime.subtract(lastEventTime), 3, RoundingMode.HALF_UP));
        }
        lastRevolutions = revolutions;
        lastEventTime = eventTime;
    }
}
