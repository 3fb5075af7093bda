/*
 * An AsyncTask that registers for push messages in the background. It makes sure registrar.gcm
 * exists and asks it, through b, for an ID using the current delegate's sender ID. It stores that
 * ID on the helper and in preferences, then returns a status string. onPostExecute logs that
 * string on the UI thread.
 */
package com.calvitec.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.io.IOException;
import java.util.Objects;

class RegisterTask extends AsyncTask {
    final RegistrationHelper registrar;

    @Override
    protected Object doInBackground(Object[] objArr) {
        String result;
        try {
            Context applicationContext = this.registrar.activity.getApplicationContext();
            // Created here if startPlayServicesRegistration did not already set it, using the
            // application context.
            if (this.registrar.gcm == null) {
                this.registrar.gcm = com.google.android.gms.gcm.d.a(applicationContext);
            }
            // The delegate must be a TwoNavActivity, or the cast throws ClassCastException, which
            // is not caught here.
            String senderId = ((TwoNavActivity) CompeApplication.getDelegate()).getSenderId();
            this.registrar.registrationId = this.registrar.gcm.b(senderId);
            result = "Device registered, registration ID=" + this.registrar.registrationId;
            String token = this.registrar.registrationId;
            Objects.requireNonNull((TwoNavActivity) CompeApplication.getDelegate());
            if (TwoNavActivity.appConfig.verboseLogging) {
                Log.i("twonav", "GCM PUSH TOKEN " + token);
            }
            // Saved with the current app version, so getStoredRegistrationId treats the ID as
            // stale after an update.
            this.registrar.storeRegistrationId(applicationContext, this.registrar.registrationId);
        } catch (IOException e) {
            // Only IOException becomes an error string; nothing is stored in that case.
            result = "Error :" + e.getMessage();
        }
        return result;
    }

    RegisterTask(RegistrationHelper registrationHelper) {
        this.registrar = registrationHelper;
    }

    @Override
    protected void onPostExecute(Object obj) {
        Log.d("GCM_COMPE", (String) obj);
    }
}
