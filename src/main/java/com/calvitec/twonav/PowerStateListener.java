package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Handles state changes of the BIKE_POWER sensor: logs the state, sends the status with
 * powerDeviceId, then handles DEAD on the UI thread.
 */
class PowerStateListener implements com.dsi.ant.plugins.antplus.pccbase.e {
	final AntPlusManager manager;

	PowerStateListener(AntPlusManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void a(com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
		if (TwoNavActivity.appConfig.logEnabled)
			Log.i("ANT+", "TwoNavANT POW onDeviceStateChange deviceState=" + deviceState);

		(new TwoNavCommand(this.manager.activity, "updateANTServiceStatus",
				new StringBuilder("/sensorType=").append(this.manager.sensorTypeCode(com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_POWER)).append("/sensorStatus=")
						.append(this.manager.sensorStatusCode(deviceState)).append(" /deviceId=")
						.append(this.manager.powerDeviceId).toString()))
								.execute();
		// The status is sent before this runnable runs, so a DEAD report still carries the old
		// powerDeviceId, not -1.
		this.manager.activity.runOnUiThread(new PowerDeadStateRunnable(this, deviceState));
	}
}
