/*
 * Lets callers on any thread change the keep-screen-on flag by posting a KeepScreenOnRunnable to
 * the activity's UI thread, where view calls have to run.
 */
package com.calvitec.twonav;

import com.calvitec.twonav.app.TwoNavActivity;

public class ScreenKeepAwakeController
{
	TwoNavActivity activity;

	public ScreenKeepAwakeController(TwoNavActivity context)
	{
		activity = context;
	}

	public void setKeepScreenOn(int mode)
	{
		activity.runOnUiThread(new KeepScreenOnRunnable(this, mode));
	}
}
