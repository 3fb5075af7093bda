/*
 * Receives instantaneous cadence readings and posts each to InstantaneousCadenceUpdater, which
 * writes owner.instantaneousCadence on the UI thread.
 */
package com.calvitec.twonav;

import java.util.EnumSet;

class InstantaneousCadenceListener implements com.dsi.ant.plugins.antplus.pcc.q
{
	
	final AntPlusManager owner;

    InstantaneousCadenceListener(AntPlusManager owner)
    {
       this.owner = owner;
    }

	public void a(long estTimestamp, EnumSet eventFlags, com.dsi.ant.plugins.antplus.pcc.k computedCadence, int instantaneousCadence)
    {
        // computedCadence is ignored. Only the instantaneous cadence is forwarded to the UI
        // thread.
        this.owner.activity.runOnUiThread(new InstantaneousCadenceUpdater(this, instantaneousCadence));
    }
}
