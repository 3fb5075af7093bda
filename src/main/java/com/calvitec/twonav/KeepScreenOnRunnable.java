/*
 * Applies a keep-screen-on request on the UI thread to whichever view the configuration selects,
 * either the GL view or the raster view.
 */
package com.calvitec.twonav;

import com.calvitec.twonav.app.TwoNavActivity;

class KeepScreenOnRunnable implements Runnable
{
	final int mode;

	KeepScreenOnRunnable(ScreenKeepAwakeController aController, int aMode)
	{
		mode = aMode;
	}

	@Override
	public void run()
	{
		// Mode 0 keeps the screen on, and any other value turns it off.
		boolean keepOn = mode==0;
		if(TwoNavActivity.appConfig.useGlView)
			TwoNavActivity.glView.setKeepScreenOn(keepOn);
		else
			TwoNavActivity.rasterView.setKeepScreenOn(keepOn);
	}
}
