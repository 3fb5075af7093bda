/*
 * Relays search callbacks into the AntPlusManager passed to the constructor. Status codes 2 and 3
 * each show a short toast on that manager's activity, a stop reason is only logged when debugging
 * is on, and each found result is appended to the manager's scannedDevices list.
 */
package com.calvitec.twonav;

import android.util.Log;
import android.widget.Toast;

import com.calvitec.twonav.app.TwoNavActivity;
import com.dsi.ant.plugins.antplus.pcc.a1;
import com.dsi.ant.plugins.antplus.pcc.f1.e;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch$MultiDeviceSearchResult;

/**
 * Receives results of the multi-device search created by SensorSearchRunnable.
 */
class AntSearchListener implements a1 {
    final AntPlusManager controller;

    AntSearchListener(AntPlusManager controller) {
        this.controller = controller;
    }

    @Override
    public void a(int searchStatus) {
        // Only statuses 2 and 3 produce a toast; any other value returns without any effect.
        switch (searchStatus) {
            case 2:
                Toast.makeText(this.controller.activity.getApplicationContext(), "Rssi information not available.", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                Toast.makeText(this.controller.activity.getApplicationContext(), "Rssi might be supported. Please upgrade the plugin service.", Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    @Override
    public void b(e searchStopReason) {
        if (TwoNavActivity.appConfig.debugEnabled) {
            Log.i("ANT+", "TwoNavANT onSearchStopped " + searchStopReason.toString());
        }
    }

    @Override
    public void c(MultiDeviceSearch$MultiDeviceSearchResult deviceFound) {
        // Results accumulate in the list held by the controller; this method does no duplicate
        // check, so a result delivered twice is stored twice.
        this.controller.scannedDevices.add(deviceFound);
        if (TwoNavActivity.appConfig.debugEnabled) {
            Log.i("ANT+", "TwoNavANT scanFound (" + deviceFound.j() + ") " + "[" + deviceFound.a() + "] " + deviceFound.f);
        }
    }
}
