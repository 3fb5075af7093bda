package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

/**
 * CSC sensor client for TwoNav. Connects to a Cycling Speed and Cadence sensor and provides access to it's measurements.
 */
public class CscSensor extends BleDeviceClient {

    /**
     * The measurement characteristic.
     * Use to enable notifications for sensor.
     */
    BluetoothGattCharacteristic measurementCharacteristic = null;

    /**
     * UUID of the CSC service to be used for service discovery.
     */
    static final UUID cscServiceUuid = UUID
            .fromString("00001816-0000-1000-8000-00805f9b34fb");
    /**
     * UUID of the CSC measurement characteristic.
     */
    private static final UUID cscMeasurementUuid = UUID
            .fromString("00002a5b-0000-1000-8000-00805f9b34fb");

    /**
     * This is in millimetres. The speed formula divides by 1000 to turn it into metres.
     */
    public float wheelCircumference = 2068.0F; // mm

    /**
     * -1 means no reading has been computed yet.
     */
    public float cadence = -1;
    public float speed = -1;

    /**
     * Previous event times are kept in seconds and the revolution counts as raw sensor values, to
     * form deltas with the next notification. A time of -1 means there is no earlier notification
     * since notifications were enabled.
     */
    private float lastWheelTime = -1;
    private float lastCrankTime = -1;
    private long lastWheelRevolutions = 0;
    private long lastCrankRevolutions = 0;

    /**
     * Reads data from the measurement characteristic.
     * <p/>
     * Requires enabling notifications and then running this method to update the speed and cadence values by reading the GATT characteristic.
     *
     * @param sensor {@link CscSensor} instance.
     */
    static void parseMeasurement(CscSensor sensor) {
        Log.e("Ble Devices", "Getting CSC Measurement");
        byte[] data = sensor.measurementCharacteristic.getValue();

        // Bit 0 of the flags byte marks wheel data and bit 1 marks crank data.
        final boolean wheelRevolutionDataPresent = (data[0] & 0x01) != 0;
        final boolean crankRevolutionDataPresent = (data[0] & 0x02) != 0;

        String values = "";
        long wheelRevolutionData = 0;
        float lastWheelEventTime = 0;
        if (wheelRevolutionDataPresent) {
            // The wheel count is read as a UINT32 from bytes 1-4 and the wheel event time as a
            // UINT16 from bytes 5-6.
            wheelRevolutionData = sensor.measurementCharacteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT32, 1);
            // Event times count in 1/1024 s, so 2048 becomes 2.0 seconds.
            lastWheelEventTime = sensor.measurementCharacteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, 5) / 1024f;

            values += "\n ------ Wheel Revoultion Data: ------\n";
            values += "\t\tCummulative Wheel revolutions: " + String.valueOf(wheelRevolutionData) + "\n";
            values += "\t\tLast Wheel Event Time:         " + String.valueOf(lastWheelEventTime) + " seconds\n";
        }

        long crankRevolutionData = 0;
        float lastCrankEventTime = 0;
        if (crankRevolutionDataPresent) {
            // The crank count and then the crank event time follow the wheel data (bytes 7-8 and
            // 9-10), or the flags byte when there is no wheel data (bytes 1-2 and 3-4).
            int crankOffset = wheelRevolutionDataPresent ? 7 : 1;
            crankRevolutionData = sensor.measurementCharacteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset);
            lastCrankEventTime = sensor.measurementCharacteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, crankOffset + 2) / 1024f;

            values += "\n ------ Crank Revoultion Data: ------\n";
        }

        if(wheelRevolutionDataPresent) {

            long wheelRevolutionDelta = wheelRevolutionData - sensor.lastWheelRevolutions;
            if (wheelRevolutionData < sensor.lastWheelRevolutions) { // UInt32 rolled over
                // For example, a last count of 4294967290 and a new count of 4 give -4294967286 +
                // 4294967296 = 10. The double from Math.pow narrows back to long.
                wheelRevolutionDelta += Math.pow(2, 32);
            }

            float wheelTimeDelta = lastWheelEventTime - sensor.lastWheelTime;
            if (lastWheelEventTime < sensor.lastWheelTime) { // UInt16 rolled over
                // The time field wraps at 65536 / 1024 = 64 seconds.
                wheelTimeDelta += 64;
            }

            if (sensor.lastWheelTime >= 0 && wheelRevolutionDelta >= 0 && wheelTimeDelta > 0) {
                // For example, 2 revolutions x 2068 mm over 0.5 s gives 4136 / 500 = 8.272 m/s.
                sensor.speed = wheelRevolutionDelta * sensor.wheelCircumference / (wheelTimeDelta * 1000);
                Log.e("Ble Devices", "Speed:" + sensor.speed + " m/s");
            }

            // The last values are stored even when speed was not updated.
            sensor.lastWheelRevolutions = wheelRevolutionData;
            sensor.lastWheelTime = lastWheelEventTime;
        }

        if(crankRevolutionDataPresent) {

            long crankRevolutionDelta = crankRevolutionData - sensor.lastCrankRevolutions;
            if (crankRevolutionData < sensor.lastCrankRevolutions) { // UInt16 rolled over
                // For example, a last count of 65530 and a new count of 5 give -65525 + 65536 =
                // 11.
                crankRevolutionDelta += Math.pow(2, 16);
            }

            float crankTimeDelta = lastCrankEventTime - sensor.lastCrankTime;
            if (lastCrankEventTime < sensor.lastCrankTime) { // UInt16 rolled over
                crankTimeDelta += 64;
            }

            if (sensor.lastCrankTime >= 0 && crankRevolutionDelta >= 0 && crankTimeDelta > 0) {
                // For example, 3 revolutions in 2.0 s gives 3 x 60 / 2 = 90 rpm.
                sensor.cadence = (crankRevolutionDelta * 60.0F) / crankTimeDelta;
                Log.e("Ble Devices", "Cadence:" + sensor.cadence + " rpm");
            }

            sensor.lastCrankRevolutions = crankRevolutionData;
            sensor.lastCrankTime = lastCrankEventTime;
        }
    }

    /**
     * Sets up the CSC client to connect to a cycling speed and cadence sensor.
     *
     * @param serviceId           Service id.
     * @param bluetoothController {@link BluetoothController} instance.
     */
    public CscSensor(final int serviceId,
                         final BluetoothController bluetoothController) {
        super(serviceId, bluetoothController);
    }

    @Override
    protected boolean findCharacteristic() {
        // A missing characteristic disconnects the sensor, while a null service only logs.
        if (service != null) {
            Log.e("Ble Devices", "Getting CSC Measurement characteristic");
            measurementCharacteristic = service
                    .getCharacteristic(cscMeasurementUuid);
            if (measurementCharacteristic != null) {
                Log.e("Ble Devices", "CSC Measurement characteristic retrieved properly");
                return true;
            }
            Log.e("Ble Devices", "Could not find CSC Characteristic");
            disconnect();
        } else {
            Log.e("Ble Devices", "CSC Characteristic failed. Service is null");
        }

        return false;
    }

    @Override
    protected BluetoothGattCallback createGattCallback() {
        return new CscGattCallback(this);
    }

    @Override
    protected UUID getServiceUuid() {
        return cscServiceUuid;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void enableNotifications() {
        lastWheelTime = -1;
        lastCrankTime = -1;
        if (gatt != null) {
            // If enabling fails, or there is no gatt, the sensor disconnects.
            if(enableNotification(measurementCharacteristic, "mCSCCharacteristic")) {
                Log.d("Ble Devices", "ANCS mCSCCharacteristic notifications enabled");
            } else {
                Log.e("Ble Devices", "Enabling mCSCCharacteristic notification failed!");
                disconnect();
            }
        } else {
            Log.e("Ble Devices", "Notifications not enabled. CSC Gatt is null");
            disconnect();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void disableNotifications() {
        if (gatt != null) {
            disableNotification(measurementCharacteristic, "mCSCCharacteristic");
        } else {
            Log.e("Ble Devices", "Disabling notification. CSC Gatt is null");
        }
    }

    /**
     * Metric 0 is cadence and 1 is speed. Values that are zero or below, and unknown metrics,
     * return -1, so a stopped wheel reads the same as no data.
     */
    public float getMetric(int metric) {
        switch (metric) {
            case 0: // cadence
                if (cadence > 0) {
                    return cadence;
                }
                break;
            case 1: // speed
                if (speed > 0) {
                    return speed;
                }
                break;
        }
        return -1;
    }
}
