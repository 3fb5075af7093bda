/*
 * Exposes services of the hosting activity to callers through flat methods that take and return
 * primitives and strings: Bluetooth LE and ANT+ sensors, battery, display metrics, storage paths,
 * audio volume, billing, mail and file sharing, and on-screen helpers such as the floating edit
 * text, keyboard and error dialog. Most methods read a manager held by the activity and fall back
 * to false, -1 or an empty string when that manager is null. View work is not done here directly:
 * a method stores its inputs in fields of this class or the activity, then hands a Runnable to
 * runOnUiThread or View.post, which reads them later. JNI_InitBilling must run before
 * JNI_BillingOK can report true. Once JNI_ShutdownCallBack sets the activity's destroying flag,
 * the repaint and GPS callbacks return false.
 */
package com.calvitec.twonav.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.calvitec.common.EnumCodes;
import com.calvitec.twonav.AntPlusManager;
import com.calvitec.twonav.NotificationAccessHelper;
import com.calvitec.twonav.ProductBilling;
import com.calvitec.twonav.ScreenKeepAwakeController;
import com.calvitec.twonav.SensorRegistry;
import com.calvitec.twonav.TwoNavGlView;
import com.calvitec.twonav.ble.BleDeviceClient;
import com.calvitec.twonav.ble.BluetoothController;
import com.calvitec.twonav.ble.CscSensor;
import com.calvitec.twonav.ble.HeartRateClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

public class TwoNavJNI {
    /**
     * Title and message for the next error dialog. JNI_ShowModalErrorMessageCallBack writes both
     * before queueing its task, and showErrorDialog builds the dialog from them, so a second call
     * before the dialog is built overwrites the first pair.
     */
    String errorTitle;
    public String errorMessage;
    /**
     * Holds the last dialog built by showErrorDialog; each call replaces it with a new one.
     */
    AlertDialog errorDialog;
    /**
     * Set to true only by JNI_InitBilling and never cleared in this class; JNI_BillingOK requires
     * it before it asks the billing helper.
     */
    private boolean billingSupported;
    /**
     * Every method reaches platform services through this activity, so it must be set before any
     * call; in this class only the constructor sets it.
     */
    public TwoNavActivity activity = null;

    public TwoNavJNI(TwoNavActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the current grant state, not the user's answer. When the permission is missing it
     * starts the system prompt, which completes asynchronously, and still returns false, so the
     * caller must check again after the prompt.
     */
    private boolean JNI_AskUserForContactsPermission() {
        boolean granted = this.activity.hasPermission("android.permission.READ_CONTACTS");
        if (!granted) {
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.READ_CONTACTS"}, 103);
        }
        return granted;
    }

    /**
     * Same ask-and-return-current-state pattern as the contacts request, for reading phone
     * numbers; false means the prompt was started, not that it was refused.
     */
    private boolean JNI_AskUserForPhonePermission() {
        boolean granted = this.activity.hasPermission("android.permission.READ_PHONE_NUMBERS");
        if (!granted) {
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.READ_PHONE_NUMBERS"}, 103);
        }
        return granted;
    }

    /**
     * Looks up the BLE client for the sensor type and passes on its connect result. Returns false
     * when there is no Bluetooth controller or no client for that type.
     */
    private boolean JNI_BLE_Connect(String address, int sensorType) {
        BluetoothController bluetoothController = this.activity.bluetoothController;
        if (bluetoothController == null) {
            return false;
        }
        BleDeviceClient client = bluetoothController.getSensor(sensorType);
        if (client != null) {
            return client.connect(address);
        }
        return false;
    }

    /**
     * Unlike connect, this reports true as soon as disconnect is called on an existing client,
     * without any result from the client itself.
     */
    private boolean JNI_BLE_Disconnect(int sensorType) {
        Log.i("Ble devices", "___JNI_DisconnectBLEDevice called");
        BluetoothController bluetoothController = this.activity.bluetoothController;
        if (bluetoothController == null) {
            return false;
        }
        BleDeviceClient client = bluetoothController.getSensor(sensorType);
        if (client != null) {
            client.disconnect();
            return true;
        }
        return false;
    }

    /**
     * Concatenates the description of each found device with no separator added here, so any
     * delimiting comes from describeDevice. No controller or no found devices yields an empty
     * string.
     */
    public String JNI_BLE_GetScannedDevices() {
        BluetoothController bluetoothController = this.activity.bluetoothController;
        String devices = "";
        if (bluetoothController != null) {
            // Reads the class-wide list of found devices; the instance controller is checked only
            // to decide whether to read it at all.
            for (BluetoothDevice device : (ArrayList<BluetoothDevice>) BluetoothController.foundDevices) {
                devices = devices + BluetoothController.describeDevice(device);
            }
        }
        return devices;
    }

    private float JNI_BLE_GetValue(int valueType) {
        Log.d("ASS", "JNI_BLE_GetValue");
        int sensorKind;
        // Maps the caller's value type to a sensor kind: 1 becomes 2, 2 becomes 3, and anything
        // else becomes 1. EnumCodes.ordinal then turns that kind into the source index tested
        // below.
        if (valueType == 1) {
            sensorKind = 2;
        } else if (valueType == 2) {
            sensorKind = 3;
        } else {
            sensorKind = 1;
        }
        // -1 is the result for every miss: no controller, no matching sensor, or an ordinal
        // outside the three handled cases.
        float value = -1.0f;
        if (this.activity.bluetoothController == null) {
            return value;
        }
        // The ordinal picks the source: 0 is the heart rate, 1 is CSC metric 0 and 2 is CSC
        // metric 1; any other result leaves -1.
        int ordinal = EnumCodes.ordinal(sensorKind);
        if (ordinal == 0) {
            HeartRateClient heartRateClient = this.activity.bluetoothController.heartRateSensor;
            if (heartRateClient != null) {
                value = heartRateClient.getHeartRate();
            }
        } else if (ordinal == 1) {
            CscSensor cscSensor = this.activity.bluetoothController.cscSensor;
            if (cscSensor != null) {
                value = cscSensor.getMetric(0);
            }
        } else if (ordinal == 2) {
            CscSensor cscSensor = this.activity.bluetoothController.cscSensor;
            if (cscSensor != null) {
                value = cscSensor.getMetric(1);
            }
        }
        return value;
    }

    /**
     * Reports the hasBleFeature flag held by the controller; with no controller it returns false
     * and logs nothing.
     */
    private boolean JNI_BLE_IsAvailable() {
        BluetoothController bluetoothController = this.activity.bluetoothController;
        if (bluetoothController == null) {
            return false;
        }
        boolean available = bluetoothController.hasBleFeature;
        if (available) {
            Log.e("Ble Devices", "Ble Hardware available");
        } else {
            Log.e("Ble Devices", "Ble Hardware unavailable");
        }
        return available;
    }

    /**
     * Writes the circumference straight into the CSC sensor field with no range check, so zero or
     * negative values pass through. Returns false when there is no controller or no CSC sensor.
     */
    private boolean JNI_BLE_SetWheel(float circumference) {
        BluetoothController bluetoothController = this.activity.bluetoothController;
        if (bluetoothController == null) {
            return false;
        }
        CscSensor cscSensor = bluetoothController.cscSensor;
        if (cscSensor != null) {
            Log.e("Ble Devices", "Wheel perimeter setted to" + circumference);
            cscSensor.wheelCircumference = circumference;
            return true;
        }
        return false;
    }

    /**
     * Only starts the request; the result arrives later through the activity, and nothing is
     * reported back to the caller.
     */
    private void JNI_CheckBackgroundLocationPermission() {
        if (!this.activity.hasPermission("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            this.activity.requestPermission("android.permission.ACCESS_BACKGROUND_LOCATION");
        }
    }

    /**
     * Only checks the grant; unlike the other permission helpers, it never starts a request.
     */
    private boolean JNI_CheckStoragePermission() {
        return this.activity.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Delegates to the registry for the given sensor id; -1 is returned when there is no registry.
     */
    private float JNI_GetSensorValue(int sensor) {
        SensorRegistry sensorRegistry = this.activity.sensorRegistry;
        if (sensorRegistry != null) {
            return sensorRegistry.getValue(sensor);
        }
        return -1.0f;
    }

    private int JNI_GetVolumeStep() {
        // Converts device volume steps to a percentage step on the same music stream used by the
        // multimedia volume callbacks; a maximum of 15 gives round(6.67) = 7. A maximum of 0 makes
        // the float division infinite, and Math.round then returns Integer.MAX_VALUE.
        int round = Math.round(100.0f / this.activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        Log.v("VolumeContol", "Volume step is set to: " + round);
        return round;
    }

    /**
     * Check this before JNI_GetSensorValue, because that getter also returns -1 when no registry
     * exists.
     */
    private boolean JNI_HasSensorValue(int sensor) {
        SensorRegistry sensorRegistry = this.activity.sensorRegistry;
        if (sensorRegistry != null) {
            return sensorRegistry.hasSensor(sensor);
        }
        return false;
    }

    private boolean JNI_IsNotificationListenerRunning() {
        return NotificationAccessHelper.isNotificationAccessEnabled();
    }

    /**
     * Opens the settings screen and returns at once; whether access was granted must be read back
     * later through JNI_IsNotificationListenerRunning.
     */
    private void JNI_NotificationAskUserPermission() {
        NotificationAccessHelper.openNotificationSettings();
    }

    /**
     * Always returns true; no outcome of processing the files received by the activity is passed
     * back.
     */
    private boolean JNI_StepCheckOpenFile() {
        this.activity.processIntentFiles();
        return true;
    }

    public boolean JNI_AutoRotate_Screen(boolean enabled) {
        ScreenKeepAwakeController controller = this.activity.screenKeepAwakeController;
        if (controller != null) {
            Objects.requireNonNull(controller);
        }
        return false;
    }

    /**
     * Returns true right after startScan is called on the client for that type, without checking
     * any scan result.
     */
    public boolean JNI_BLE_Scan(int sensorType) {
        BluetoothController bluetoothController = this.activity.bluetoothController;
        if (bluetoothController == null) {
            return false;
        }
        BleDeviceClient client = bluetoothController.getSensor(sensorType);
        if (client == null) {
            return false;
        }
        client.startScan();
        return true;
    }

    /**
     * Billing counts as usable only when JNI_InitBilling has run, the billing helper exists, and
     * it reports ready. For example, after init but before the helper is ready, this returns
     * false.
     */
    public boolean JNI_BillingOK() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.i("twonav", "----- [billing] Billing soportado? " + this.billingSupported);
        }
        boolean supported = this.billingSupported;
        if (supported) {
            ProductBilling billing = this.activity.statusHelper;
            if (billing != null) {
                supported = billing.isBillingReady();
            } else {
                supported = false;
            }
        }
        return supported;
    }

    /**
     * Replaces the locale on the shared Resources configuration and applies it with
     * updateConfiguration, so only text loaded after this call follows the new language. The
     * string is used as a language code alone, with no country part.
     */
    public boolean JNI_ChangeLanguage(String language) {
        Log.i("twonav", "JNI_ChangeLanguage " + language);
        // Read before the change and used only in the log line.
        String displayName = this.activity.getResources().getConfiguration().locale.getDisplayName();
        Locale locale = new Locale(language);
        Resources resources = this.activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        Log.i("twonav", "FIN JNI_ChangeLanguage " + language + " previous " + displayName + " new "
                + this.activity.getResources().getConfiguration().locale.getDisplayName());
        return true;
    }

    /**
     * Hands the product id to a task run on the UI thread and returns at once; no result of the
     * task reaches the caller.
     */
    public void JNI_Compra(String productId) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.i("twonav", "----- [billing] Voy a comprar " + productId);
        }
        this.activity.runOnUiThread(new ShowMessageTask(this, productId));
    }

    public boolean JNI_ConnectANTDevice(int deviceType, int deviceNumber, boolean pair) {
        AntPlusManager antPlusManager = this.activity.antPlusManager;
        if (antPlusManager == null) {
            return false;
        }
        antPlusManager.connectDevice(deviceType, deviceNumber, pair);
        return false;
    }

    /**
     * Same hand-off as JNI_Compra, with a different task for the product id and no result
     * returned.
     */
    public void JNI_Consume(String productId) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.i("twonav", "----- [billing] Voy a consumir " + productId);
        }
        this.activity.runOnUiThread(new ShowAlternateMessageTask(this, productId));
    }

    /**
     * A true result means the disconnect was requested from the ANT+ manager, not that the device
     * is gone.
     */
    public boolean JNI_DisconnectANTDevice(int deviceType) {
        AntPlusManager antPlusManager = this.activity.antPlusManager;
        if (antPlusManager == null) {
            return false;
        }
        antPlusManager.disconnectDevice(deviceType);
        return true;
    }

    public void JNI_FacebookConnect() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.i("twonav", "***** JNI_FacebookConnect ");
        }
    }

    public int JNI_IsFacebookConnected() {
        return 0;
    }

    public void JNI_FacebookDisconnect() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.i("twonav", "***** JNI_FacebookDISConnect ");
        }
    }

    public void JNI_FacebookGetAllFriends() {
    }

    public void JNI_FacebookRequest(String request) {
    }

    public void JNI_FacebookShare(String name, String caption, String description, String link, String picture, String applicationName) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("caption", caption);
        bundle.putString("description", description);
        bundle.putString("link", link);
        bundle.putString("picture", picture);
        bundle.putString("applicationName", applicationName);
    }

    public long JNI_FreeMemory() {
        return 0L;
    }

    /**
     * Does nothing and returns false once shutdown has begun. Otherwise the connected state is
     * handed to a task on the UI thread, and true only means the task was queued.
     */
    public boolean JNI_GPSConnectionCallBack(boolean connected) {
        TwoNavActivity twoNavActivity = this.activity;
        if (twoNavActivity.destroying) {
            return false;
        }
        twoNavActivity.runOnUiThread(new ServiceToggleTask(this, connected));
        return true;
    }

    /**
     * Returns the manager's string as is, or an empty string when there is no ANT+ manager.
     */
    public String JNI_GetANTScannedDevices() {
        AntPlusManager antPlusManager = this.activity.antPlusManager;
        if (antPlusManager == null) {
            return "";
        }
        return antPlusManager.getScannedDevices();
    }

    /**
     * Returns -1 when there is no ANT+ manager, the same miss value the BLE getter uses; otherwise
     * returns the manager's cached value for that type.
     */
    public float JNI_GetANTValue(int valueType) {
        AntPlusManager antPlusManager = this.activity.antPlusManager;
        if (antPlusManager == null) {
            return -1.0f;
        }
        return antPlusManager.getCachedValue(valueType);
    }

    /**
     * Returns the last level stored on the activity; this method reads no battery state itself.
     */
    public int JNI_GetBatteryLevelCallBack() {
        return this.activity.batteryLevel;
    }

    /**
     * Maps the stored system battery status and level to a small code. Unknown gives 4, charging
     * gives 3, full gives 0, and any status not listed here gives 5. While discharging or not
     * charging, the level decides: below 5 gives 2, 5 to 33 gives 1, and above 33 gives 0. For
     * example, discharging at level 20 gives 1.
     */
    public int JNI_GetBatteryStatusCallBack() {
        int status = this.activity.batteryStatus;
        int level = this.activity.batteryLevel;
        int result = 0;
        if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
            result = 4;
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            result = 3;
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            if (level < 5) {
                result = 2;
            } else if (level <= 33) {
                result = 1;
            }
        } else if (status != BatteryManager.BATTERY_STATUS_FULL) {
            result = 5;
        }
        return result;
    }

    /**
     * Any exception, such as a null telephony service, yields an empty string instead of
     * propagating.
     */
    public String JNI_GetCarrier() {
        try {
            return ((TelephonyManager) this.activity.getApplicationContext().getSystemService("phone")).getNetworkOperatorName();
        } catch (Exception e) {
            Log.v("twonav", "_________________JNI_GetCarrier() TELEPHONY_SERVICE exception :", e);
            return "";
        }
    }

    /**
     * Reads the default display through the application context's window service. densityDpi is
     * the generalized density value, not the measured densities returned by JNI_getScreenDPIX and
     * JNI_getScreenDPIY.
     */
    public int JNI_GetDensityDpi() {
        Display defaultDisplay = ((WindowManager) this.activity.getApplicationContext().getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    public String JNI_GetDevice() {
        return Build.MODEL;
    }

    public int JNI_GetEGLContextCallBack() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetEGLContextCallBack() {");
        }
        Objects.requireNonNull(TwoNavActivity.glView);
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetEGLContextCallBack() }" + 0);
        }
        return 0;
    }

    /**
     * Root of primary external storage; this is the same value that
     * JNI_GetRootStoragePathDeprecated returns.
     */
    public String JNI_GetExternalMountPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Unlike JNI_GetExternalMountPath, this takes the path from the activity's storagePaths
     * helper.
     */
    public String JNI_GetExternalSDMountPath() {
        return this.activity.storagePaths.getExternalStoragePath();
    }

    public String JNI_GetGpsTrama() {
        return this.activity.GetSatellites();
    }

    /**
     * Runs the license check and machine id preparation on the activity first, then returns a JSON
     * object with a single AndroidId field.
     */
    public String JNI_GetMachineIdCallBack() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetMachineIdCallBack() {");
        }
        this.activity.checkLicense();
        this.activity.prepareMachineId();
        StringBuilder builder = new StringBuilder().append("{");
        String string = Settings.Secure.getString(this.activity.getBaseContext().getContentResolver(), "android_id");
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetMachineIdCallBack() Android ID :" + string);
        }
        // A null ID or one shorter than five characters is sent as an empty value, giving
        // {"AndroidId": ""}; a five-character ID is kept.
        String androidId = string == null || string.length() < 5 ? "" : string;
        builder.append("\"AndroidId\": \"");
        builder.append(androidId);
        builder.append("\"}");
        return builder.toString();
    }

    /**
     * Returns the raw step count of the music stream. This is the scale
     * JNI_SetMultimediaVolumeCallBack accepts and the one JNI_GetVolumeStep converts from.
     */
    public int JNI_GetMultimediaVolumeCallBack() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetMultimediaVolumeCallBack() {");
        }
        return this.activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Returns whatever the telephony service reports, which may be empty; unlike JNI_GetCarrier,
     * no exception is caught here.
     */
    public String JNI_GetMyPhoneCountry() {
        String simCountryIso = ((TelephonyManager) this.activity.getSystemService("phone")).getSimCountryIso();
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "---- my pais de telefono: " + simCountryIso);
        }
        return simCountryIso;
    }

    /**
     * Reading the number needs the phone-number permission that JNI_AskUserForPhonePermission
     * requests, and no exception is caught here.
     */
    public String JNI_GetMyPhoneNumber() {
        String line1Number = ((TelephonyManager) this.activity.getSystemService("phone")).getLine1Number();
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "---- my numero de telefono: " + line1Number);
        }
        return line1Number;
    }

    public String JNI_GetOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A fixed string, not read from the running package.
     */
    public String JNI_GetPackageName() {
        return "com.calvitec.TwoNav.Free";
    }

    /**
     * Height comes first, so a portrait screen 1080 pixels wide and 1920 high gives 1920x1080.
     */
    public String JNI_GetResolution() {
        Display defaultDisplay = ((WindowManager) this.activity.getApplicationContext().getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        return height + "x" + width;
    }

    public String JNI_GetRootStoragePathDeprecated() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @TargetApi(8)
    public String JNI_GetSystemDownloadsPath() {
        // Below API level 8 the public Downloads directory call is not available, so the path is
        // built by hand and ends with a slash; the newer branch returns the path without one.
        if (this.activity.apiLevel < 8) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    /**
     * The app's private cache directory, which the system may clear; it is not under external
     * storage.
     */
    public String JNI_GetTempPath() {
        return this.activity.getBaseContext().getCacheDir().getAbsolutePath();
    }

    public int JNI_GetTimeOffsetCallBack(boolean summerTime) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetTimeOffsetCallBack() {");
        }
        Calendar calendar = new GregorianCalendar();
        // Offset from UTC in seconds for the current instant, with daylight saving included by
        // getOffset; for example, a zone at UTC+2 gives 7200.
        int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 1000;
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetTimeOffsetCallBack() }" + offset);
        }
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_GetTimeOffsetCallBack() + timezoneautosummer }" + offset);
        }
        return offset;
    }

    /**
     * Clears both flags before posting the shared update runnable, so the runnable sees the hidden
     * state. The view posted to depends on whether OpenGL rendering is configured.
     */
    public void JNI_HideFloatingEditTextCallBack() {
        Log.e("twonav", "***** edittext hiding...");
        TwoNavActivity twoNavActivity = this.activity;
        twoNavActivity.keyboardVisible = false;
        twoNavActivity.ignoreBackKey = false;
        (TwoNavActivity.appConfig.useGlView ? TwoNavActivity.glView : TwoNavActivity.rasterView).post(twoNavActivity.editTextUpdateRunnable);
    }

    public void JNI_HideVirtualKeyboardCallBack() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "*****_________________JNI_HideVirtualKeyboardCallBack() HIDE PRE");
        }
        this.activity.runOnUiThread(new HideKeyboardTask(this));
    }

    /**
     * Marks billing as supported at once and returns true before the queued task has run, so
     * JNI_BillingOK can still report false until the helper is ready.
     */
    public boolean JNI_InitBilling(String key) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.i("twonav", "----- [billing] JNI_InitBilling <" + key + ">");
        }
        this.activity.runOnUiThread(new CreateDialogTask(this, key));
        this.billingSupported = true;
        return true;
    }

    public boolean JNI_IsANTPlus() {
        AntPlusManager antPlusManager = this.activity.antPlusManager;
        if (antPlusManager == null) {
            return false;
        }
        return antPlusManager.isPluginAvailable();
    }

    /**
     * Checks only the GPS provider; network location being on does not count.
     */
    public boolean JNI_IsGPSEnabledCallBack() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_IsGPSEnabledCallBack()");
        }
        return ((LocationManager) this.activity.getSystemService("location")).isProviderEnabled("gps");
    }

    /**
     * Checks fine location only; background location is handled separately by
     * JNI_CheckBackgroundLocationPermission.
     */
    public boolean JNI_IsLocationPermissionAllowed() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_IsLocationPermissionAllowed()");
        }
        return this.activity.hasPermission("android.permission.ACCESS_FINE_LOCATION");
    }

    public boolean JNI_IsOpenGlRequiredCallBack() {
        return TwoNavActivity.appConfig.useGlView;
    }

    public void JNI_OpenLocationSettings() {
        this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    public void JNI_OpenUrlCallBack(String url) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_OpenUrlCallBack() { " + url);
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("android.intent.action.VIEW");
        if ("file".equals(uri.getScheme())) {
            intent.setDataAndType(Uri.parse(url), "video/*");
        } else {
            intent.setData(uri);
        }
        this.activity.startActivity(intent);
    }

    /**
     * Only enqueues the path and mode on the activity's audio player and reports true; playback
     * errors are not returned here.
     */
    public boolean JNI_PlayMediaCallBack(String path, int mode) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_PlayMediaCallBack() {} " + mode);
        }
        this.activity.audioPlayer.enqueue(path, mode);
        return true;
    }

    /**
     * Renders one frame through whichever view is configured. On the GL path, the surface must be
     * valid before drawing; if createSurfaceIfChanged fails, a task is queued on the UI thread and
     * false is returned without drawing. The raster path only requests a redraw and does not draw
     * now.
     */
    public boolean JNI_RepaintCallBack() {
        if (TwoNavActivity.appConfig.useGlView) {
            if (this.activity.destroying) {
                return false;
            }
            TwoNavGlView glView = TwoNavActivity.glView;
            if (glView == null) {
                return false;
            }
            if (!glView.createSurfaceIfChanged()) {
                Log.e("twonav", "JNI_RepaintCallBack ERROR OPENGL TWON-12243");
                this.activity.runOnUiThread(new ShowContentTask(this));
                return false;
            }
            TwoNavActivity.glView.drawFrame();
        } else if (this.activity.destroying) {
            return false;
        } else {
            if (TwoNavActivity.rasterView == null) {
                return false;
            }
            if (TwoNavActivity.appConfig.debugLogging) {
                Log.e("twonav", "_________________JNI_RepaintCallBack noGL");
            }
            TwoNavActivity.rasterView.requestRedraw();
        }
        return true;
    }

    /**
     * True means a scan was requested from the ANT+ manager; results are read later through
     * JNI_GetANTScannedDevices.
     */
    public boolean JNI_ScanANTDevices(int deviceType) {
        AntPlusManager antPlusManager = this.activity.antPlusManager;
        if (antPlusManager == null) {
            return false;
        }
        antPlusManager.requestScan(deviceType);
        return true;
    }

    public boolean JNI_ScreenRotation(int rotation) {
        ScreenKeepAwakeController controller = this.activity.screenKeepAwakeController;
        if (controller != null) {
            Objects.requireNonNull(controller);
        }
        return false;
    }

    /**
     * Each part is added only when non-empty, so an empty address leaves the recipient for the
     * user to enter. None of the strings may be null, since length() is called on each. The
     * chooser start is guarded, so having no mail app yields false instead of an exception.
     */
    public boolean JNI_SendMail(String address, String subject, String text, String attachment) {
        Log.e("twonav", "***** mailing: " + address + " " + subject + " " + text + attachment);
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("message/rfc822");
        if (address.length() > 0) {
            intent.putExtra("android.intent.extra.EMAIL", new String[]{address});
        }
        if (subject.length() > 0) {
            intent.putExtra("android.intent.extra.SUBJECT", subject);
        }
        if (text.length() > 0) {
            intent.putExtra("android.intent.extra.TEXT", text);
        }
        if (attachment.length() > 0) {
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(attachment)));
        }
        try {
            this.activity.startActivity(Intent.createChooser(intent, "Send mail..."));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The volume is in device steps on the music stream, from 0 to the stream maximum, not a
     * percentage.
     */
    public void JNI_SetMultimediaVolumeCallBack(int volume) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_SetMultimediaVolumeCallBack() { ");
        }
        // The flag keeps the system from playing a sound or vibrating for this change; any range
        // handling is left to AudioManager.
        this.activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void JNI_SetOpenGLViewCallBack(boolean enabled) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_SetOpenGLViewCallBack() {" + enabled);
        }
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_SetOpenGLViewCallBack() }");
        }
    }

    /**
     * Does nothing when screenKeepAwakeController is null.
     */
    public void JNI_SetScreenTimeToOffCallBack(int timeout) {
        ScreenKeepAwakeController controller = this.activity.screenKeepAwakeController;
        if (controller != null) {
            controller.setKeepScreenOn(timeout);
        }
    }

    /**
     * Shares the file as a generic binary stream through a file URI, with the title used for the
     * chooser. Unlike JNI_SendMail, a missing target app is not caught here.
     */
    public void JNI_ShareFileCallBack(String path, String title) {
        Uri fileUri = Uri.fromFile(new File(path));
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "JNI_ShareFileCallBack FilePath:" + path + " Title:" + title + " Uri:" + fileUri.toString());
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.STREAM", fileUri);
        intent.setType("application/octet-stream");
        this.activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Stores the text, position, size and input type on the activity, then posts the update
     * runnable that reads them. Width is right minus left, and height is bottom minus top.
     */
    public void JNI_ShowFloatingEditTextCallBack(String text, int x, int y, int left, int top, int right, int bottom, int inputType) {
        TwoNavActivity twoNavActivity = this.activity;
        twoNavActivity.editTextInputType = inputType;
        twoNavActivity.editTextContent = text;
        twoNavActivity.editTextX = x;
        twoNavActivity.editTextY = y;
        int width = twoNavActivity.editTextWidth = right - left;
        int height = bottom - top;
        twoNavActivity.editTextHeight = height;
        // Works out to left minus x, since width is right minus left; it is used only in the log
        // line.
        int freeWidth = right - width - x;
        // Keep at least 64 pixels below the edit text
        if (bottom - height - y < 64) {
            // The gap tested is bottom - height - y, which equals top - y. For example, top 40 and
            // y 0 give a gap of 40, so the stored height shrinks by 24.
            twoNavActivity.editTextHeight = height - (64 - (bottom - height - y));
        }
        Log.e("twonav", "***** edittext showing... " + x + " " + y + " " + left + " " + top + " W: " + freeWidth + " H: " + (bottom - this.activity.editTextHeight - y));
        // Flags are set before posting so the runnable sees the visible state;
        // JNI_HideFloatingEditTextCallBack clears them again.
        this.activity.ignoreBackKey = true;
        this.activity.keyboardVisible = true;
        (TwoNavActivity.appConfig.useGlView ? TwoNavActivity.glView : TwoNavActivity.rasterView).post(this.activity.editTextUpdateRunnable);
    }

    /**
     * Stores both flags on the activity, then runs the activity's sandClockRunnable on the UI
     * thread, which reads them.
     */
    public void JNI_ShowHideSandClock(boolean visible, boolean blocking) {
        TwoNavActivity twoNavActivity = this.activity;
        twoNavActivity.sandClockVisible = visible;
        twoNavActivity.sandClockBlocking = blocking;
        twoNavActivity.runOnUiThread(twoNavActivity.sandClockRunnable);
    }

    /**
     * Returns true once the dialog task is queued, not when the user closes the dialog.
     */
    public boolean JNI_ShowModalErrorMessageCallBack(String title, String message) {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_ShowModalErrorMessageCallBack() " + message);
        }
        this.errorMessage = message;
        this.errorTitle = title;
        this.activity.runOnUiThread(new ShowErrorDialogTask(this));
        return true;
    }

    public void JNI_ShowVirtualKeyboardCallBack() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "*****_________________JNI_ShowVirtualKeyboardCallBack() SHOW PRE");
        }
        this.activity.runOnUiThread(new ShowKeyboardTask(this));
    }

    /**
     * Sets destroying first, so repaint and GPS callbacks that arrive during shutdown return
     * false. It then cancels and drops the timer before finishing the activity.
     */
    public void JNI_ShutdownCallBack() {
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_ShutdownCallBack() {");
        }
        this.activity.destroying = true;
        Timer timer = this.activity.timer;
        if (timer != null) {
            timer.cancel();
            this.activity.timer = null;
        }
        this.activity.finish();
        if (TwoNavActivity.appConfig.debugLogging) {
            Log.v("twonav", "_________________JNI_ShutdownCallBack() }");
        }
    }

    /**
     * Dumps logcat to a new timestamped file in a data folder on external storage and returns the
     * file's path. Returns an empty string when storage is not mounted or the process cannot be
     * started.
     */
    public String JNI_StoreLogcat() {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File dataDir = new File(Environment.getExternalStorageDirectory().getPath() + "/TwoNavData");
            File logFile = new File(dataDir, "logcat_" + System.currentTimeMillis() + ".txt");
            if (!dataDir.exists()) {
                dataDir.mkdir();
            }
            boolean stored = true;
            try {
                // exec only starts logcat and does not wait for it, so the returned path can name
                // a file that is still being written. The filter keeps two tags at debug level and
                // silences every other tag.
                Runtime.getRuntime().exec("logcat -d -r 10000 -f " + logFile + " twonav:D  DEBUG:D *:S");
            } catch (IOException e) {
                e.printStackTrace();
                stored = false;
            }
            if (stored) {
                return logFile.toString();
            }
        }
        return "";
    }

    /**
     * Each call acquires a new wake lock, held for ten seconds, and disables the keyguard again.
     */
    public void JNI_WakeNUnlock() {
        Log.e("twonav", "***** JNI_WakeNUnlock Pre ");
        ((PowerManager) this.activity.getApplicationContext().getSystemService("power")).newWakeLock(268435482, "twonav").acquire(10000);
        ((KeyguardManager) this.activity.getApplicationContext().getSystemService("keyguard")).newKeyguardLock("twonav").disableKeyguard();
        Log.e("twonav", "***** JNI_WakeNUnlock Post ");
    }

    /**
     * Measured horizontal density of the default display in dots per inch; JNI_getScreenDPIY gives
     * the vertical value.
     */
    public float JNI_getScreenDPIX() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.e("twonav", "***** DENSITY X: " + displayMetrics.xdpi);
        return displayMetrics.xdpi;
    }

    public float JNI_getScreenDPIY() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Log.e("twonav", "***** DENSITY Y: " + displayMetrics.ydpi);
        return displayMetrics.ydpi;
    }

    /**
     * Builds a new dialog from the stored title and message each time and keeps it in errorDialog.
     * It must run on the UI thread, since it creates and shows a dialog; cancelling is handled by
     * ErrorDialogCancelListener, which receives this object.
     */
    public void showErrorDialog() {
        this.errorDialog = new AlertDialog.Builder(this.activity).create();
        this.errorDialog.setTitle(this.errorTitle);
        this.errorDialog.setMessage(this.errorMessage);
        this.errorDialog.setOnCancelListener(new ErrorDialogCancelListener(this));
        this.errorDialog.show();
    }
}
