/*
 * Receives crank cadence readings and hands each one to CrankCadenceUpdateRunnable, which stores
 * it in the owner's crankCadence on the UI thread.
 */
package com.calvitec.twonav;

import java.math.BigDecimal;
import java.util.EnumSet;

class CrankCadenceListener implements com.dsi.ant.plugins.antplus.pcc.m
{
	final AntPlusManager owner;

	CrankCadenceListener(AntPlusManager aController)
	{
		owner = aController;
	}

	@Override
	public void a(long timestamp, EnumSet flags, com.dsi.ant.plugins.antplus.pcc.k source, BigDecimal cadence)
	{
		// Only cadence is forwarded, on the UI thread; timestamp, flags and source are dropped.
		owner.activity.runOnUiThread(new CrankCadenceUpdateRunnable(this, cadence));
	}
}
