/*
 * The boolean indicator is not passed on either; PedalPowerUpdater receives only this listener and
 * the integer power.
 */
package com.calvitec.twonav;

import java.util.EnumSet;

/**
 * Forwards only pedal power, on the UI thread; timestamp and flags are dropped.
 */
class PedalPowerListener implements com.dsi.ant.plugins.antplus.pcc.s
{
	final AntPlusManager owner;

	PedalPowerListener(AntPlusManager aController)
	{
		owner = aController;
	}

	@Override
	public void a(long timestamp, EnumSet flags, boolean indicator, int pedalPower)
	{
		owner.activity.runOnUiThread(new PedalPowerUpdater(this, pedalPower));
	}
}
