/*
 * Base activity that reads several device identifiers on creation and remembers the latest
 * instance for static access. It turns a long power press and the Back key into abstract hooks,
 * and broadcasts a resume action from every onResume. Subclasses supply all behaviour through the
 * abstract methods, which the public dispatch methods forward to unchanged. dispatchEngineReset
 * calls runApp directly on the caller's thread.
 */
package com.calvitec.twonav.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

public abstract class TwoNavBaseActivity extends Activity {

    /**
     * Each identifier stays null when its lookup throws.
     */
    protected String serialNumber = null;
    protected String androidId = null;
    protected String telephonyDeviceId = null;
    protected String simSerialNumber = null;
    protected String wifiMacAddress = null;

    private static TwoNavBaseActivity currentInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.serialNumber = Build.SERIAL;
        // Each lookup has its own try block, so one failure does not skip the others.
        try {
            this.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
        }
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
            // Concatenating with an empty string turns a null result into the four-letter text
            // "null" rather than leaving the field null.
            this.telephonyDeviceId = "" + telephonyManager.getDeviceId();
            this.simSerialNumber = "" + telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
        }
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            this.wifiMacAddress = wInfo.getMacAddress();
        } catch (Exception e) {
            Log.w(TwoNavActivity.class.getName(), "Could not read id", e);
        }
        // The identifiers are logged at debug level on every create.
        Log.d(TwoNavBaseActivity.class.getName(), "serialNumber: " + this.serialNumber);
        Log.d(TwoNavBaseActivity.class.getName(), "androidId: " + this.androidId);
        Log.d(TwoNavBaseActivity.class.getName(), "telephonyManagerDeviceId: " + this.telephonyDeviceId);
        Log.d(TwoNavBaseActivity.class.getName(), "telephonyManagerSimSerialNumber: " + this.simSerialNumber);
        Log.d(TwoNavBaseActivity.class.getName(), "wifiMacAddress: " + this.wifiMacAddress);

        // Window features must be requested before content is set, which is why this runs ahead of
        // initialize, where a subclass can set its content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set before initialize, so code run from initialize can already reach getInstance; it is
        // replaced only by the next onCreate.
        currentInstance = this;

        initialize();
    }

    /**
     * Returns the activity whose onCreate ran last, or null before any has run.
     */
    public static TwoNavBaseActivity getInstance() {
        return currentInstance;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Only a long press of the power key is consumed; every other event takes the default
        // dispatch.
        if (code == KeyEvent.KEYCODE_POWER && event.isLongPress()) {
            Log.i(TwoNavBaseActivity.class.getName(), "Power Button long-press detected");
            handlePowerLongPress();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        // Back is consumed on key down and handled only by handleBack, so the default Back
        // behaviour never runs.
        if (code == KeyEvent.KEYCODE_BACK) {
            Log.i(TwoNavBaseActivity.class.getName(), "Back Button press detected");
            handleBack();
            return true;
        }
        return super.onKeyDown(code, event);
    }

    @Override
    public void onResume() {
        super.onResume();

        // tell the services that the app has resumed
        Intent locationIntent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped applications get this broadcast
        // too.
        locationIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        locationIntent.setAction("com.calvitec.twonav.services.resume");
        sendBroadcast(locationIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void dispatchBatteryLow() {
        onBatteryLow();
    }

    public void dispatchBatteryOk() {
        onBatteryOk();
    }

    public void dispatchPowerConnected() {
        onPowerConnected();
    }

    public void dispatchPowerDisconnected() {
        onPowerDisconnected();
    }

    public void dispatchRomUpdate(int versionNumber, String versionName, String file) {
        onRomUpdate(versionNumber, versionName, file);
    }

    public void dispatchRomUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file) {
        onRomUpdateAvailable(versionNumber, versionName, url, fileSize, file);
    }

    /**
     * Unlike EngineLoopThread, this runs runApp on whatever thread calls it.
     */
    public void dispatchEngineReset() {
        runApp();
    }

    public void dispatchAppUpdate(int versionNumber, String versionName, String file) {
        onAppUpdate(versionNumber, versionName, file);
    }

    public void dispatchAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file) {
        onAppUpdateAvailable(versionNumber, versionName, url, fileSize, file);
    }

    public void dispatchAppUpdateError() {
        onAppUpdateError();
    }

    /**
     * Called at the end of onCreate, after the identifiers are read and the instance is recorded.
     */
    protected abstract void initialize();

    protected abstract void handlePowerLongPress();

    protected abstract void handleBack();

    protected abstract void onBatteryLow();

    protected abstract void onBatteryOk();

    protected abstract void onPowerConnected();

    protected abstract void onPowerDisconnected();

    protected abstract void onRomUpdate(int versionNumber, String versionName, String file);

    protected abstract void onRomUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file);

    protected abstract void runApp();

    protected abstract void onAppUpdate(int versionNumber, String versionName, String file);

    protected abstract void onAppUpdateAvailable(int versionNumber, String versionName, String url, int fileSize, String file);

    protected abstract void onAppUpdateError();

}
