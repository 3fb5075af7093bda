/*
 * Holds the app's single Bluetooth controller, built on the first getInstance call, which keeps
 * the default adapter, a Handler and the owning activity. When the device reports Bluetooth LE
 * support, it also creates the heart-rate and CSC clients. The constructor registers a
 * BluetoothEventReceiver for adapter, device and app notification broadcasts. close undoes those
 * registrations and clears the singleton, so the next getInstance starts over, and getSensor hands
 * callers one of the two clients by number.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.calvitec.common.EnumCodes;
import com.calvitec.twonav.app.TwoNavActivity;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class BluetoothController {

    /**
     * Raw, unsynchronized list that BluetoothEventReceiver fills with each discovered device once.
     * It is static, so close does not clear it and it outlives controller instances.
     */
    public static ArrayList foundDevices = new ArrayList();

    private static BluetoothController instance;

    private TwoNavActivity activity;

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothEventReceiver eventReceiver;

    /**
     * new Handler() binds to the Looper of the thread that runs the constructor, so work posted to
     * it runs on that thread.
     */
    private Handler handler = null;

    private boolean receiverRegistered = false;

    public HeartRateClient heartRateSensor = null;
    public CscSensor cscSensor = null;

    /**
     * When false, both sensor fields stay null and getSensor returns null for every argument.
     */
    public boolean hasBleFeature = false;

    /**
     * Starts with zero permits, so an acquire blocks until some release is made.
     */
    public Semaphore semaphore = new Semaphore(0);


    private BluetoothController(TwoNavActivity activity) {
        // The static instance is assigned before the rest of the setup, so a getInstance call made
        // during construction returns this object rather than building a second one.
        BluetoothController.instance = this;
        this.activity = activity;

        bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();

        handler = new Handler();

        hasBleFeature = activity.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
        if (hasBleFeature) {
            final BluetoothManager bluetoothManager = (BluetoothManager) activity
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            heartRateSensor = new HeartRateClient(1, this);
            cscSensor = new CscSensor(2, this);
        }

        if (!receiverRegistered) {

            eventReceiver = new BluetoothEventReceiver(this, null);

            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction("TN_NOTIFICATIONS_EVENTS");
            // RECEIVER_NOT_EXPORTED limits delivery to the system and this app's own UID, so the
            // custom TN_NOTIFICATIONS_EVENTS action is only received when sent from inside the
            // app.
            ContextCompat.registerReceiver(activity, eventReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
    }

    /**
     * Each field is nulled after release, so a second call does nothing. The next getInstance
     * makes a new controller.
     */
    public void close() {
        // Each sensor is disconnected before its stateReceiver is unregistered. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered on this activity.
        if (heartRateSensor != null) {
            heartRateSensor.disconnect();
            activity.unregisterReceiver(heartRateSensor.stateReceiver);
            heartRateSensor = null;
        }
        if(cscSensor != null) {
            cscSensor.disconnect();
            activity.unregisterReceiver(cscSensor.stateReceiver);
            cscSensor = null;
        }

        if(eventReceiver != null) {
            activity.unregisterReceiver(eventReceiver);
            eventReceiver = null;
        }
        BluetoothController.instance = null;
    }

    /**
     * Caller values 1, 2 and 3 map to 2, 3 and 4, and anything else maps to 1. An ordinal of 0
     * returns the heart-rate client, 1 to 3 return the CSC sensor, and other results return null.
     */
    public BleDeviceClient getSensor(int sensor) {
        // Map the requested sensor to its internal type
        int internalSensor;
        switch (sensor) {
            case 1:
                internalSensor = 2;
                break;
            case 2:
                internalSensor = 3;
                break;
            case 3:
                internalSensor = 4;
                break;
            default:
                internalSensor = 1;
                break;
        }
        switch (EnumCodes.ordinal(internalSensor)) {
            case 0:
                return heartRateSensor;
            case 1:
            case 2:
            case 3:
                return cscSensor;
            default:
                return null;
        }
    }

    public static String describeDevice(final BluetoothDevice device) {
        // Null yields an empty string, otherwise the result has the form name|address; and a null
        // name appears as the text null.
        if (device != null) {
            return device.getName() + "|" + device.getAddress() + ";";
        }
        return "";
    }

    /**
     * Later calls, until close, return the existing instance and ignore their activity argument.
     */
    public static BluetoothController getInstance(TwoNavActivity activity) {
        if (BluetoothController.instance == null) {
            BluetoothController.instance = new BluetoothController(activity);
        }
        return BluetoothController.instance;
    }

    public BluetoothAdapter getAdapter() {
        return bluetoothAdapter;
    }

    public TwoNavActivity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean isBluetoothEnabled() {
        Log.e("LDU BT", "Checking if BT is enabled");
        // When Bluetooth is disabled, the system enable prompt is started for result with request
        // code 300 and false is returned at once. The user's answer arrives later in the
        // activity's onActivityResult with that code.
        boolean enabled = bluetoothAdapter.isEnabled();

        if (enabled) {
            Log.e("LDU BT", "BT is enabled");
            return true;
        } else {
            Intent intent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(
                    intent, 300);
            return false;
        }
    }

}
