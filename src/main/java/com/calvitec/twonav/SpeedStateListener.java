package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

/**
 * Handles state changes of the BIKE_SPD sensor: logs the state, sends the status to the app, then
 * passes the state to SpeedDeadStateRunnable on the UI thread.
 */
class SpeedStateListener implements com.dsi.ant.plugins.antplus.pccbase.e {
    final AntPlusManager manager;

    SpeedStateListener(AntPlusManager manager) {
      this.manager = manager;
    }
    
    @Override
    public void a(com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
      if (TwoNavActivity.appConfig.logEnabled)
        Log.i("ANT+", "TwoNavANT SPD onDeviceStateChange deviceState=" + deviceState); 
      // speedPcc must be set when this runs, or this call throws NullPointerException.
      boolean isCombo = this.manager.speedPcc.y();
      (new TwoNavCommand(this.manager.activity, "updateANTServiceStatus", new StringBuilder("/sensorType=").append(this.manager.sensorTypeCode(com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_SPD)).append("/sensorStatus=").append(this.manager.sensorStatusCode(deviceState)).append(" /isCombo=").append(isCombo).append(" /deviceId=").append(this.manager.speedDeviceId).toString())).execute();
      // The status string is built first, so it carries the deviceId as it was before the
      // UI-thread runnable runs.
      this.manager.activity.runOnUiThread(new SpeedDeadStateRunnable(this, deviceState));
    }
}
