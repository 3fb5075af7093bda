/*
 * Copies the status and charge level from each battery broadcast into fields on the activity,
 * where other code reads them.
 */
package com.calvitec.twonav.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryReceiver extends BroadcastReceiver {

    final TwoNavActivity activity;

    BatteryReceiver(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extras default to -1 when the intent lacks them, so -1 in either field means the
        // broadcast carried no value.
        this.activity.batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        this.activity.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }
}
