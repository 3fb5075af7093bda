// Stand-in for the ANT+ plugin library's bike speed sensor connection.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.e;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.j;
import com.dsi.ant.plugins.antplus.pccbase.u;

import java.math.BigDecimal;

public class y extends j
{
    // The subscribed receiver (null when none): a test feeds readings to it as the sensor would
    public x speedReceiver;
    
    // Whether the sensor is a combined speed and cadence one (a test may set it)
    public boolean combined;
    
    public static u B(Context context, int deviceNumber, int searchProximity, boolean legacyMode, f resultReceiver, e stateReceiver)
    {
        // Context and search proximity are ignored in this stub, unlike the ANT+ library.
        return request(new y(), deviceNumber, resultReceiver, stateReceiver);
    }
    
    public void C(x receiver)
    {
        speedReceiver = receiver;
    }
    
    // The sensor sends its raw wheel data: the seconds of the last wheel event and the revolutions so far
    public void sense(long timestamp, BigDecimal eventTime, long revolutions)
    {
        if (speedReceiver != null) speedReceiver.raw(timestamp, eventTime, revolutions);
    }
    
    public boolean y()
    {
        return combined;
    }
}
