package com.calvitec.twonav;

import java.util.EnumSet;

class CadenceListener implements com.dsi.ant.plugins.antplus.pcc.q
{
	
	final AntPlusManager owner;

    CadenceListener(AntPlusManager owner)
    {
       this.owner = owner;
    }

	public void a(long estTimestamp, EnumSet eventFlags, com.dsi.ant.plugins.antplus.pcc.k computedCadence, int instantaneousCadence)
    {
        // computedCadence is ignored. Only the instantaneous cadence is forwarded to the UI
        // thread.
        this.owner.activity.runOnUiThread(new CadenceUpdater(this, instantaneousCadence));
    }
}
