/*
 * Matches each broadcast's action against two fixed strings and ignores any other action; it
 * reaches the link only through the client's fields and keeps no state of its own.
 */
package com.calvitec.twonav.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the two actions each BleDeviceClient registers: CLOSE_BLE_GATT_CLIENTS closes the
 * client's link, and BLE_DEVICE_IS_BONDED resumes service discovery on its open link.
 */
class GattStateReceiver extends BroadcastReceiver
{
    //region Members
    final BleDeviceClient client;
    //endregion

    //region Constructor
    GattStateReceiver(BleDeviceClient client)
    {
        this.client = client;
    }
    //endregion

    //region onReceive
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Calling equals on the constant tolerates an intent with a null action, which then
        // matches neither branch.
        if ("CLOSE_BLE_GATT_CLIENTS".equals(intent.getAction()))
        {
            client.disconnect();
        }
        else if ("BLE_DEVICE_IS_BONDED".equals(intent.getAction()) && client.gatt != null)
        {
            // Reached only with a non-null gatt, so a bond notice that arrives before a link
            // exists is dropped, not queued.
            Log.d(BleDeviceClient.BLE_TAG, "Device bonded, discovering services");
            client.gatt.discoverServices();
        }
    }
    //endregion
}
