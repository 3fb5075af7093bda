/*
 * Binds the base client to the standard Heart Rate service (0x180D) and its Heart Rate Measurement
 * characteristic (0x2A37). Each connect creates a HeartRateGattCallback for this client, and
 * updateHeartRate decodes the characteristic's latest value into heartRate. If the characteristic
 * is missing or enabling its notifications fails, the client calls disconnect, which closes the
 * link instead of retrying. getHeartRate reports -1 until a positive reading has been stored.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public class HeartRateClient extends BleDeviceClient
{
    //region Members
    static final UUID heartRateServiceUuid = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID heartRateMeasurementUuid = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    BluetoothGattCharacteristic heartRateCharacteristic = null;
    /**
     * Starts at 0, which getHeartRate reports as -1.
     */
    private float heartRate;
    //endregion

    //region Constructor
    public HeartRateClient(int serviceId, BluetoothController controller)
    {
        super(serviceId, controller);
    }
    //endregion

    //region Gatt Callback
    @Override
    protected BluetoothGattCallback createGattCallback()
    {
        return new HeartRateGattCallback(this);
    }
    //endregion

    //region Disable Notifications
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void disableNotifications()
    {
        if (gatt != null)
        {
            // Runs with a null characteristic before discovery; disableNotification then does
            // nothing and still returns true.
            disableNotification(heartRateCharacteristic, "mHRCharacteristic");
        }
        else
        {
            Log.e(BLE_TAG, "Notifications disabled. HR Gatt is null");
        }
    }
    //endregion

    //region Enable Notifications
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void enableNotifications()
    {
        if (gatt != null)
        {
            if (enableNotification(heartRateCharacteristic, "mHRCharacteristic"))
            {
                Log.d(BLE_TAG, "ANCS mHRCharacteristic notifications enabled");
                return;
            }
            else
            {
                Log.e(BLE_TAG, "Enabling HR notification failed!");
                // The descriptor was missing or the characteristic was null, so the session is
                // ended rather than left connected without notifications.
                disconnect();
            }
        }
        else
        {
            Log.e(BLE_TAG, "Notifications not enabled. HR Gatt is null");
            disconnect();
        }
    }
    //endregion

    //region Find Characteristic
    @Override
    protected boolean findCharacteristic()
    {
        if (service != null)
        {
            Log.e(BLE_TAG, "Getting Heart Rate Measurement characteristic");
            // Stored for enable and disable and for updateHeartRate, which reads the value cached
            // on this object.
            heartRateCharacteristic = service.getCharacteristic(heartRateMeasurementUuid);
            if (heartRateCharacteristic != null)
            {
                Log.e(BLE_TAG, "Heart Rate Measurement characteristic retrieved properly");
                return true;
            }
            else
            {
                Log.e(BLE_TAG, "Could not find Heart Rate Measurement Characteristic");
                disconnect();
                return false;
            }
        }
        else
        {
            Log.e(BLE_TAG, "HR Characteristic failed. Service is null");
        }
        return false;
    }
    //endregion

    //region Service UUID
    @Override
    protected UUID getServiceUuid() { return heartRateServiceUuid; }
    //endregion

    //region HR Getters
    public float getHeartRate()
    {
        // Zero or negative readings, including the initial 0, become -1.
        return (heartRate > 0) ? heartRate : -1;
    }
    //endregion

    //region HR Measurement
    static void updateHeartRate(HeartRateClient client)
    {
        // Bit 0 of the flags byte selects the value width; the byte is sign-extended to an int,
        // but the mask below tests only bit 0.
        int flag = client.heartRateCharacteristic.getValue()[0];
        int format = -1;
        int offset = 1;
        if ((flag & 0x01) == 1)
        {
            format = BluetoothGattCharacteristic.FORMAT_UINT16;
        }
        else
        {
            format = BluetoothGattCharacteristic.FORMAT_UINT8;
        }
        // For example, bytes [0x00, 0x48] give a UINT8 of 72 at offset 1, and [0x01, 0x48, 0x00]
        // give a little-endian UINT16 of 72.
        int heartRateVal = client.heartRateCharacteristic.getIntValue(format,offset);
        client.heartRate = heartRateVal;
        Log.e("HR Values", "HR Measurement: " + client.heartRate + " bpm");
    }
    //endregion
}
