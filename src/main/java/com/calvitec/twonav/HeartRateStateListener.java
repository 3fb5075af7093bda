package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Handles state changes of the HEARTRATE sensor: logs the state, sends the status with
 * heartRateDeviceId, then handles DEAD on the UI thread.
 */
class HeartRateStateListener implements com.dsi.ant.plugins.antplus.pccbase.e {
	final AntPlusManager manager;

	HeartRateStateListener(AntPlusManager manager) {
		this.manager = manager;
	}

	@Override
	public void a(com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
		if (TwoNavActivity.appConfig.logEnabled)
			Log.i("ANT+", "TwoNavANT HR onDeviceStateChange deviceState=" + deviceState);

		(new TwoNavCommand(this.manager.activity, "updateANTServiceStatus",
				new StringBuilder("/sensorType=").append(this.manager.sensorTypeCode(com.dsi.ant.plugins.antplus.pcc.f1.c_2.HEARTRATE)).append("/sensorStatus=")
						.append(this.manager.sensorStatusCode(deviceState)).append(" /deviceId=")
						.append(this.manager.heartRateDeviceId).toString()))
								.execute();
		// The status is sent before this runnable runs, so a DEAD report still carries the old
		// heartRateDeviceId, not -1.
		this.manager.activity.runOnUiThread(new HeartRateDeadStateRunnable(this, deviceState));
	}
}
