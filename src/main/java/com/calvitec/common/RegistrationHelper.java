/*
 * Decides whether push registration is needed and keeps the resulting ID.
 * startPlayServicesRegistration checks Play services and, if they are available and no valid ID is
 * stored, posts a RegisterStarter to the UI thread; that starter launches RegisterTask. IDs live
 * in SharedPreferences named after the activity class and are tagged with the app version code, so
 * a version change makes the stored ID count as missing. The fields gcm, activity and
 * registrationId are shared with RegisterTask. activity must be set by
 * startPlayServicesRegistration before either preference method runs.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calvitec.twonav.app.TwoNavActivity;

import java.util.Objects;

public class RegistrationHelper {
    com.google.android.gms.gcm.d gcm;
    Activity activity = null;
    String registrationId;

    public void startPlayServicesRegistration() {
        // The current delegate must be a non-null TwoNavActivity.
        Activity activity = (TwoNavActivity) CompeApplication.getDelegate();
        Objects.requireNonNull(activity);
        this.activity = activity;
        Context applicationContext = activity.getApplicationContext();
        int playServicesVersion = com.google.android.gms.common.e.d;
        int status = com.google.android.gms.common.f.a(applicationContext, 12451000);
        boolean available = true;
        // Any nonzero status counts as unavailable, so no registration starts.
        if (status != 0) {
            // When f.d accepts the status, a dialog is shown with request code 9000; otherwise the
            // activity is finished.
            if (com.google.android.gms.common.f.d(status)) {
                if (com.google.android.gms.common.f.b(activity, status)) {
                    status = 18;
                }
                com.google.android.gms.common.c_2.f().d(activity, status, 9000, null).show();
            } else {
                Log.i("GCM_COMPE", "This device is not supported.");
                this.activity.finish();
            }
            available = false;
        }
        if (available) {
            this.gcm = com.google.android.gms.gcm.d.a(this.activity);
            // Registers only when no ID is stored for the current app version.
            if (getStoredRegistrationId(this.activity.getApplicationContext()).isEmpty()) {
                this.activity.runOnUiThread(new RegisterStarter(this));
            }
            return;
        }
        Log.i("GCM_COMPE", "No valid Google Play Services APK found.");
    }

    public String getStoredRegistrationId(Context context) {
        // Uses activity, not context, for the preferences, so activity must already be set.
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences(this.activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
        String storedId = sharedPreferences.getString("registration_id", "");
        String message;
        if (storedId.isEmpty()) {
            message = "Registration not found.";
        } else {
            // MIN_VALUE is returned when no version was stored, so such an entry is treated as
            // stale.
            if (sharedPreferences.getInt("appVersion", Integer.MIN_VALUE) == getAppVersion(context)) {
                return storedId;
            }
            message = "App version changed.";
        }
        Log.i("GCM_COMPE", message);
        return "";
    }

    protected void storeRegistrationId(Context context, String str) {
        SharedPreferences.Editor edit = this.activity.getSharedPreferences(this.activity.getClass().getSimpleName(), Context.MODE_PRIVATE).edit();
        int appVersion = getAppVersion(context);
        Log.i("GCM_COMPE", "Saving regId on app version " + appVersion);
        edit.putString("registration_id", str);
        edit.putInt("appVersion", appVersion);
        // commit writes synchronously; here it runs on RegisterTask's background thread.
        edit.commit();
    }

    /**
     * Returns versionCode and rethrows an unknown package name as an unchecked exception.
     */
    protected static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
