/*
 * Writes one crank cadence reading into the AntPlusManager reached through owner.owner, posted by
 * CrankCadenceListener.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.math.BigDecimal;

class CrankCadenceUpdateRunnable implements Runnable
{
	final CrankCadenceListener owner;
	final BigDecimal cadence;

	CrankCadenceUpdateRunnable(CrankCadenceListener aController, BigDecimal aCadence)
	{
		owner = aController;
		cadence = aCadence;
	}

	@Override
	public void run()
	{
		// Narrowed to float, so digits beyond float precision are lost. This runs on the UI
		// thread.
		owner.owner.crankCadence = cadence.floatValue();
		// Logged only under logEnabled, not debugEnabled as the state listener uses; the logged
		// value is the already narrowed float.
		if(TwoNavActivity.appConfig.logEnabled)
			Log.i("ANT+", "TwoNavANT CalculatedCrankCadence  = " +owner.owner.crankCadence);
	}
}
