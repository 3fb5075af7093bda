/*
 * Carries one pair of power readings onto the UI thread and writes them into the AntPlusManager,
 * reached through the listener's owner field. When logging is enabled it also logs both values.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

class AntPowerUpdateRunnable implements Runnable
{
	final long            accumulatedPower;
	final int             instantaneousPower;
	final AntPowerListener owner;

	AntPowerUpdateRunnable(AntPowerListener aController, long aAccumulatedPower, int aInstantaneousPower)
	{
		owner = aController;
		accumulatedPower = aAccumulatedPower;
		instantaneousPower = aInstantaneousPower;
	}

	@Override
	public void run()
	{
		// The runnable is posted with runOnUiThread, so later updates simply overwrite earlier
		// ones on the UI thread and no history is kept.
		owner.owner.accumulatedPower = accumulatedPower;
		owner.owner.instantaneousPower = instantaneousPower;
		if(TwoNavActivity.appConfig.logEnabled)
		{
			Log.i("ANT+", "TwoNavANT AccumulatedPower  = " +owner.owner.accumulatedPower);
			Log.i("ANT+", "TwoNavANT InstantaneousPower  = " +owner.owner.instantaneousPower);
		}
	}
}
