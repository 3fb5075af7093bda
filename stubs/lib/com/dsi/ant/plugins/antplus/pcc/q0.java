// Stand-in for the ANT+ plugin library's heart rate sensor connection.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.e;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.j;
import com.dsi.ant.plugins.antplus.pccbase.u;

public class q0 extends j
{
    // The subscribed receiver (null when none): a test feeds readings to it as the sensor would
    public p0 heartRateReceiver;
    
    public static u y(Context context, int deviceNumber, int searchProximity, f resultReceiver, e stateReceiver)
    {
        // Context and search proximity are ignored in this stub, unlike the ANT+ library.
        return request(new q0(), deviceNumber, resultReceiver, stateReceiver);
    }
    
    public void z(p0 receiver)
    {
        heartRateReceiver = receiver;
    }
}
