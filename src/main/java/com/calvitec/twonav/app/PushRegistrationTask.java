/*
 * Hands a push registration ID to the engine through command 3219, only while push is enabled.
 */
package com.calvitec.twonav.app;

import android.util.Log;

/* GCM Push */
final class PushRegistrationTask implements Runnable {

    /** The Google Cloud Messaging (GCM) registration ID of this device. */
    final String deviceRegistrationId;

    PushRegistrationTask(String deviceRegistrationId) {
        super();

        this.deviceRegistrationId = deviceRegistrationId;
    }

    @Override
    public void run() {
        if (TwoNavActivity.appConfig.debug) {
            Log.i("twonav", "GCM Push PushRegistered deviceRegistrationID:" + this.deviceRegistrationId);
        }
        if (TwoNavActivity.gcmPushEnabled) {
            // The flag stays true only if the command returns false; a successful command turns it
            // off, so later tasks skip the command.
            TwoNavActivity.gcmPushEnabled = (!TwoNavActivity.PDAUIEngineRunCommand(3219, this.deviceRegistrationId));
        }
    }

}
