/*
 * The engine message is sent before the UI-thread cleanup is queued, so the engine always hears of
 * a state before the AntPlusManager cadence fields change.
 */
package com.calvitec.twonav;

import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.f1.b_2;
import com.dsi.ant.plugins.antplus.pcc.f1.c_2;
import com.dsi.ant.plugins.antplus.pccbase.e;

/**
 * Forwards cadence sensor state changes to the engine as an updateANTServiceStatus command, then
 * passes the new state to the UI thread.
 */
class CadenceStateListener implements e {
    final AntPlusManager controller;

    CadenceStateListener(AntPlusManager controller) {
        this.controller = controller;
    }

    @Override
    public void a(b_2 deviceState) {
        if (TwoNavActivity.appConfig.debugEnabled) {
            Log.i("ANT+", "TwoNavANT CAD onDeviceStateChange deviceState=" + deviceState);
        }
        // cadencePcc must be set whenever this callback fires.
        boolean isCombo = controller.cadencePcc.y();
        // For a tracking cadence sensor with id 101 this builds " /sensorType=1 /sensorStatus=2
        // /isCombo=false /deviceId=101", using the codes the tests pin; the id is read now, so a
        // DEAD report still carries the old id and only later reports show -1.
        TwoNavCommand cmd = new TwoNavCommand(controller.activity, "updateANTServiceStatus", " /sensorType=" + controller.sensorTypeCode(c_2.BIKE_CADENCE) + " /sensorStatus=" + controller.sensorStatusCode(deviceState) + " /isCombo=" + isCombo + " /deviceId=" + controller.cadenceDeviceId);
        cmd.execute();
        controller.activity.runOnUiThread(new CadenceDeadStateRunnable(this, deviceState));
    }
}
