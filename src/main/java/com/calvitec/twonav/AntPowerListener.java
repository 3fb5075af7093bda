/*
 * Receives power callbacks and passes only the accumulated and instantaneous power values to the
 * UI thread. There, AntPowerUpdateRunnable stores them on the owning AntPlusManager.
 */
package com.calvitec.twonav;

import java.util.EnumSet;

class AntPowerListener implements com.dsi.ant.plugins.antplus.pcc.u
{
	final AntPlusManager owner;

	AntPowerListener(AntPlusManager aController)
	{
		owner = aController;
	}

	@Override
	public void a(long timestamp, EnumSet flags, long eventCount, int power, long accumulated)
	{
		owner.activity.runOnUiThread(new AntPowerUpdateRunnable(this, accumulated, power));
	}
}
