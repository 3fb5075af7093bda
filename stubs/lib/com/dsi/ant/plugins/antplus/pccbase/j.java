// Stand-in for the ANT+ plugin library's sensor connection base (pcc): the plugin service is another app, so this answers for it.
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Handler;
import android.os.Looper;

public abstract class j
{
    public static int c;
    
    int deviceNumber;
    
    public int h()
    {
        return deviceNumber;
    }
    
    // The plugin service answers later, on the main looper: access granted, and the sensor is tracked
    protected static u request(final j pcc, int deviceNumber, final f resultReceiver, final e stateReceiver)
    {
        pcc.deviceNumber = deviceNumber;
        // Access always succeeds here with the sensor tracking; the ANT+ plugin can also report
        // failures and other states.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                resultReceiver.b(pcc, com.dsi.ant.plugins.antplus.pcc.f1.e.SUCCESS, com.dsi.ant.plugins.antplus.pcc.f1.b_2.TRACKING);
                stateReceiver.a(com.dsi.ant.plugins.antplus.pcc.f1.b_2.TRACKING);
            }
        });
        return new u();
    }
}
