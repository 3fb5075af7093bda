/*
 * Runnable that copies one pedal power value into the ANT+ manager, reached through its listener,
 * and logs it when debug is on.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class PedalPowerUpdater implements Runnable
{

    final PedalPowerListener parent;
    final int pedalPower;

    PedalPowerUpdater(PedalPowerListener parent, int pedalPower)
    {
       this.parent = parent;
       this.pedalPower = pedalPower;
    }

    public void run()
    {
        parent.owner.pedalPower = this.pedalPower;
        if(TwoNavActivity.appConfig.debug)
            Log.i("ANT+", "TwoNavANT PedalPower  = " + parent.owner.pedalPower);
    }
}
