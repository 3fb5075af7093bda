/*
 * Collects LE scan results into the shared BluetoothController.foundDevices list, adding a device
 * only the first time it is reported, so repeated advertisements in one scan add no duplicates;
 * the client argument is not kept.
 */
package com.calvitec.twonav.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback
{
    //region Constructor
    DeviceScanCallback(BleDeviceClient client)
    {
    }
    //endregion

    //region onLeScan
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
    {
        if (!BluetoothController.foundDevices.contains(device))
        {
            BluetoothController.foundDevices.add(device);
            Log.d(BleDeviceClient.BLE_TAG, "New BLE device discovered. ADD: " + BluetoothController.describeDevice(device));
        }
    }
    //endregion
}
