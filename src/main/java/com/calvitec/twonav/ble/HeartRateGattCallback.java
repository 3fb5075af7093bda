/*
 * Relays GATT events from a heart-rate connection to the owning HeartRateClient. New connection
 * states go to onConnectionStateChanged, and a successful discovery asks the client to look up the
 * heart-rate service by UUID. Notifications from its heart-rate characteristic call
 * updateHeartRate. Write, read and RSSI results are ignored.
 */
package com.calvitec.twonav.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

class HeartRateGattCallback extends BluetoothGattCallback {
    final HeartRateClient sensor;

    HeartRateGattCallback(final HeartRateClient sensor) {
        this.sensor = sensor;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt,
                                        final int status, final int newState) {
        // The status argument is not passed on, so a failed connection attempt reaches the client
        // only through the newState it reports.
        sensor.onConnectionStateChanged(newState);
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        // On failure only a log line is written, and the client is not asked to look up the
        // service.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            Log.e("Ble Devices", "Services discovered");
            sensor.discoverService(HeartRateClient.heartRateServiceUuid);
        } else {
            Log.e("Ble Devices",
                    "Unable to discover HR services");
        }
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt,
                                      final BluetoothGattCharacteristic characteristic, final int status) {
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt,
                                     final BluetoothGattCharacteristic characteristic, final int status) {
    }

    @Override
    public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi,
                                 final int status) {
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt,
                                        final BluetoothGattCharacteristic characteristic) {
        if (characteristic.equals(sensor.heartRateCharacteristic)) {
            HeartRateClient.updateHeartRate(sensor);
        }
    }
}
