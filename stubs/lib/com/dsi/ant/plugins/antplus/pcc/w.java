// Stand-in for the ANT+ plugin library's bike power sensor connection.
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.e;
import com.dsi.ant.plugins.antplus.pccbase.f;
import com.dsi.ant.plugins.antplus.pccbase.j;

public class w extends j
{
    // The subscribed receivers (null when none): a test feeds readings to them as the sensor would
    public m crankCadenceReceiver;
    public n powerReceiver;
    public q instantaneousCadenceReceiver;
    public s pedalPowerReceiver;
    public t pedalSmoothnessReceiver;
    public u rawPowerReceiver;
    public v torqueEffectivenessReceiver;
    
    public static com.dsi.ant.plugins.antplus.pccbase.u C(Context context, int deviceNumber, int searchProximity, f resultReceiver, e stateReceiver)
    {
        // Context and search proximity are ignored in this stub, unlike the ANT+ library.
        return request(new w(), deviceNumber, resultReceiver, stateReceiver);
    }
    
    public void D(m receiver)
    {
        crankCadenceReceiver = receiver;
    }
    
    public void E(n receiver)
    {
        powerReceiver = receiver;
    }
    
    public void F(q receiver)
    {
        instantaneousCadenceReceiver = receiver;
    }
    
    public void G(s receiver)
    {
        pedalPowerReceiver = receiver;
    }
    
    public void H(t receiver)
    {
        pedalSmoothnessReceiver = receiver;
    }
    
    public void I(u receiver)
    {
        rawPowerReceiver = receiver;
    }
    
    public void J(v receiver)
    {
        torqueEffectivenessReceiver = receiver;
    }
}
