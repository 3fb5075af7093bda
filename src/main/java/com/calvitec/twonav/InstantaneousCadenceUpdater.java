/*
 * Stores one instantaneous cadence reading into the AntPlusManager reached through parent.owner,
 * on the UI thread where InstantaneousCadenceListener posts it.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class InstantaneousCadenceUpdater implements Runnable
{

    final InstantaneousCadenceListener parent;
    final int instantaneousCadence;

    InstantaneousCadenceUpdater(InstantaneousCadenceListener parent, int instantaneousCadence)
    {
       this.parent = parent;
       this.instantaneousCadence = instantaneousCadence;
    }

    /**
     * Replaces the cached cadence with the latest reading and keeps no earlier values.
     */
    public void run()
    {
        parent.owner.instantaneousCadence = this.instantaneousCadence;
        // Logged under the inherited debug flag, unlike the crank cadence path, which checks
        // logEnabled.
        if(TwoNavActivity.appConfig.debug)
            Log.i("ANT+", "TwoNavANT InstantaneousCadence  = " +  parent.owner.instantaneousCadence);
    }
}
