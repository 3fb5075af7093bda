/*
 * Applies a cadence state on the UI thread, where CadenceStateListener posts it after notifying
 * the engine; only DEAD detaches the device from owner.controller.
 */
package com.calvitec.twonav;

class CadenceDeadStateRunnable implements Runnable
{

	final com.dsi.ant.plugins.antplus.pcc.f1.b_2 state;
	final CadenceStateListener     owner;

	CadenceDeadStateRunnable(CadenceStateListener aController, com.dsi.ant.plugins.antplus.pcc.f1.b_2 aState)
	{
		owner = aController;
		state = aState;
	}

	@Override
	public void run()
	{
		// Only DEAD clears the device, with -1 marking that none is attached. Other states leave
		// it as it is.
		if(state==com.dsi.ant.plugins.antplus.pcc.f1.b_2.DEAD)
		{
			owner.controller.cadenceDeviceId = -1;
			owner.controller.cadencePcc = null;
		}
	}
}
