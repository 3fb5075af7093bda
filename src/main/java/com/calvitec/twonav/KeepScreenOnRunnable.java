package com.calvitec.twonav;

import com.calvitec.twonav.app.TwoNavActivity;

class KeepScreenOnRunnable implements Runnable
{
	final int keepScreenOn;

	KeepScreenOnRunnable(ScreenKeepAwakeController aController, int aMode)
	{
		keepScreenOn = aMode;
	}

	@Override
	public void run()
	{
		// Mode 0 keeps the screen on; any other mode releases it.
		boolean RealMode = keepScreenOn==0;
		// Applied to whichever view the config says is in use.
		if(TwoNavActivity.appConfig.glSupported)
			TwoNavActivity.glView.setKeepScreenOn(RealMode);
		else
			TwoNavActivity.rasterView.setKeepScreenOn(RealMode);
	}
}
