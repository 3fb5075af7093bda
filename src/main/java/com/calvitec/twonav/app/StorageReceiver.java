/*
 * Receives broadcasts and has the owning activity recheck its storage state, logging the intent's
 * data first when the app config's debug flag is set.
 */
package com.calvitec.twonav.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class StorageReceiver extends BroadcastReceiver {

    final TwoNavActivity activity;

    StorageReceiver(TwoNavActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TwoNavActivity.appConfig.debug) {
            Log.i("test", "Storage: " + intent.getData());
        }

        // Runs on every broadcast received, whatever its action.
        activity.updateStorageState();
    }

}
