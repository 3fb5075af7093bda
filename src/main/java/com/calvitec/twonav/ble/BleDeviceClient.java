/*
 * Base class for a Bluetooth LE GATT client bound to one service, with subclasses supplying the
 * service UUID, the GATT callback, the characteristic lookup and the notification switching.
 * connect opens the GATT link and reports STATE_CONNECTING. A connected state starts service
 * discovery, then discoverService finds the service, findCharacteristic finds the characteristic
 * and enableNotifications switches them on. Every state passed to onConnectionStateChanged is
 * forwarded to the activity as an "updateBleServiceStatus" command. The autoReconnect flag decides
 * whether a disconnect retries the link or closes the GATT object, and disconnect clears it first
 * so the close branch is taken.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.calvitec.common.EnumCodes;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.TwoNavCommand;

import java.util.UUID;
import java.util.concurrent.Semaphore;

public abstract class BleDeviceClient
{
    //region Members
    protected static final String BLE_TAG = "Ble Devices";
    /**
     * Supplies the adapter, the activity and the Bluetooth-enabled check used throughout.
     */
    public BluetoothController host;
    /**
     * Client Characteristic Configuration descriptor; writing it is what switches notifications on
     * or off at the remote device.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    protected UUID serviceUuid = null;
    protected BluetoothGatt gatt = null;
    protected BluetoothGattService service = null;
    /**
     * Starts with zero permits, so any acquire blocks until a release happens elsewhere.
     */
    protected Semaphore connectionLock = new Semaphore(0);
    /**
     * True only between a successful connect and the next disconnect; while true, a DISCONNECTED
     * state retries gatt.connect() instead of closing.
     */
    private boolean autoReconnect = false;
    /**
     * Sent with every status command and cleared by disconnect.
     */
    private String deviceAddress  = "";
    protected int serviceId;
    GattStateReceiver stateReceiver;
    //endregion

    //region Constructor
    protected BleDeviceClient(int serviceId, BluetoothController controller)
    {
        host = controller;
        this.serviceId = serviceId;
        // getServiceUuid runs before the subclass constructor body, so overrides must not depend
        // on subclass instance fields.
        serviceUuid = getServiceUuid();
        stateReceiver = new GattStateReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLOSE_BLE_GATT_CLIENTS");
        intentFilter.addAction("BLE_DEVICE_IS_BONDED");
        // The receiver stays registered on the activity for both actions from construction onward.
        getActivity().registerReceiver(stateReceiver, intentFilter);
    }
    //endregion

    //region Connect
    public boolean connect(String address)
    {
        Log.d(BLE_TAG, "Connecting BLE device to address" + address);
        if (host.isBluetoothEnabled() && getAdapter() != null)
        {
            Log.d(BLE_TAG, "Getting device");
            BluetoothDevice btDevice = getAdapter().getRemoteDevice(address);
            // An address that passes getRemoteDevice always yields a device object, whether or not
            // it is in range.
            if (btDevice != null)
            {
                Log.d(BLE_TAG, "Connecting gatt");
                try
                {
                    BluetoothGattCallback callback = createGattCallback();
                    Log.d(BLE_TAG, "Connecting to: " + btDevice.getAddress());
                    // autoConnect is true, so the platform completes the link when the device
                    // becomes available rather than failing straight away.
                    gatt = btDevice.connectGatt(getActivity(), true, callback);
                    if (gatt != null)
                    {
                        deviceAddress = address;
                        // Reported before autoReconnect is set, which does not matter here because
                        // only the DISCONNECTED branch reads the flag.
                        onConnectionStateChanged(BluetoothProfile.STATE_CONNECTING);
                        autoReconnect = true;
                        return true;
                    }
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
            // Reached when no device is returned, connectGatt returns null, or connectGatt throws.
            return false;
        }
        // Without Bluetooth or an adapter no connection is attempted
        return true;
    }
    //endregion

    //region Scan for Devices
    public boolean startScan()
    {
        if (host.isBluetoothEnabled())
        {
            // The list is static and shared, so each scan drops results from any earlier scan,
            // whichever client started it.
            BluetoothController.foundDevices.clear();
            Log.d(BLE_TAG, "Clearing devices list");
            // Filters the scan to devices advertising this client's service.
            UUID[] uuids = {serviceUuid};
            getAdapter().startLeScan(uuids, scanCallback);
            Log.d(BLE_TAG, "Scan for BLE Devices Started");
            Runnable stopScan = new StopScanTask(this);
            (host.getHandler()).postDelayed(stopScan, 3000L);
        }
        return true;
    }
    //endregion

    //region Create Gatt Callback
    protected abstract BluetoothGattCallback createGattCallback();
    //endregion

    //region Disconnect
    public boolean disconnect()
    {
        // Cleared before the state change so onConnectionStateChanged disconnects and closes the
        // GATT object instead of reconnecting.
        autoReconnect = false;
        Log.d(BLE_TAG, "Disconnecting BLE Device");
        disableNotifications();
        onConnectionStateChanged(BluetoothProfile.STATE_DISCONNECTED);
        // Cleared only after the status command is sent, so that command still carries the old
        // address.
        deviceAddress = "";
        return true;
    }
    //endregion

    //region Disable Notifications
    protected abstract void disableNotifications();
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected boolean disableNotification(BluetoothGattCharacteristic characteristic, String characteristicName)
    {
        if ((characteristic != null) && (gatt != null))
        {
            // Stops local delivery of notifications; the descriptor write below stops the remote
            // device from sending them.
            boolean enabled = gatt.setCharacteristicNotification(characteristic, false);
            Log.d(BLE_TAG, "Disabling +" + characteristicName + ": " + (enabled ? "OK" : "FAILED"));
            BluetoothGattDescriptor desc = characteristic.getDescriptor(clientConfigUuid);
            if (desc != null)
            {
                desc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(desc);
                Log.d(BLE_TAG, characteristicName + " notifications disabled");
            }
            else
            {
                Log.e(BLE_TAG, "Could not get descriptor " + characteristicName);
            }
        }
        // Returns true whether or not anything was disabled.
        return true;
    }
    //endregion

    //region Enable Notifications
    protected abstract void enableNotifications();
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected boolean enableNotification(BluetoothGattCharacteristic characteristic, String characteristicName)
    {
        // gatt is not checked here; the callers check it for null before calling.
        if (characteristic != null)
        {
            final boolean enabled = gatt.setCharacteristicNotification(characteristic, true);
            Log.d(BLE_TAG, "Enabling " + characteristicName + ": " + (enabled ? "OK" : "FAILED"));
            BluetoothGattDescriptor desc = characteristic.getDescriptor(clientConfigUuid);
            if (desc != null)
            {
                desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(desc);
                Log.d(BLE_TAG, "ANCS " + characteristicName + " enabled");
                // True means the descriptor write was issued, not that the remote device confirmed
                // it.
                return true;
            }
            else
            {
                Log.e(BLE_TAG, "Could not get descriptor " + characteristicName);
            }
        }
        return false;
    }
    //endregion

    //region Gatt Status Change
    public void onConnectionStateChanged(int state)
    {
        Log.e(BLE_TAG, "onConnectionStateChange newState=" + state);
        if (state == BluetoothProfile.STATE_CONNECTED)
        {
            Log.e(BLE_TAG, "Device connected");
            if (gatt != null)
            {
                Log.d(BLE_TAG, "Discovering services");
                // Service discovery completes asynchronously through the GATT callback.
                gatt.discoverServices();
            }
        }
        else if (state == BluetoothProfile.STATE_DISCONNECTED)
        {
            if (autoReconnect)
            {
                // gatt.connect() on the existing object retries the link, and on success the
                // reported state is rewritten to CONNECTING.
                if (gatt.connect())
                {
                    state = BluetoothProfile.STATE_CONNECTING;
                    Log.v(BLE_TAG, "Reconnection success");
                }
            }
            else if (gatt != null)
            {
                gatt.disconnect();
                Log.d(BLE_TAG, "Gatt Disconnected");
                gatt.close();
                Log.d(BLE_TAG, "Gatt Closed");
                // Set to null after close so later calls such as discoverService see that no link
                // exists.
                gatt = null;
                Log.d(BLE_TAG, "Gatt NULL");
            }
        }
        // For example, a connected device produces "/BLEService=<ordinal> /serviceStatus=2
        // /deviceAddress=<address>", since STATE_CONNECTED is 2, STATE_CONNECTING is 1 and
        // STATE_DISCONNECTED is 0.
        String commandData = "/BLEService=" + EnumCodes.ordinal(serviceId) + " /serviceStatus=" + state;
        commandData += " /deviceAddress=" + deviceAddress;
        TwoNavCommand twoNavCommand = new TwoNavCommand(getActivity(), "updateBleServiceStatus", commandData);
        Log.e(BLE_TAG, "Command status: " + commandData);
        twoNavCommand.execute();
    }
    //endregion

    //region Characteristic Discovery
    protected abstract boolean findCharacteristic();
    //endregion

    //region Service Discovery
    public void discoverService(UUID uuid)
    {
        if (gatt != null)
        {
            Log.d(BLE_TAG, "Getting Service from uuid " + uuid.toString());
            service = gatt.getService(uuid);
            if (service == null)
            {
                Log.e("LDU BLE", "Could not get Service");
                // A missing service ends the session: autoReconnect is cleared and the GATT object
                // is closed.
                disconnect();
            }
            else
            {
                Log.d(BLE_TAG, "Service successfully retrieved");
                // findCharacteristic may itself disconnect on failure, in which case notifications
                // are not attempted.
                if (findCharacteristic())
                {
                    enableNotifications();
                }
            }
        }
        else
        {
            Log.e(BLE_TAG, "Service not retrieved. Gatt is null");
        }
    }
    //endregion

    //region UUID
    protected abstract UUID getServiceUuid();
    //endregion

    //region Getters
    public BluetoothAdapter getAdapter()
    {
        return host.getAdapter();
    }
    public TwoNavActivity getActivity()
    {
        return host.getActivity();
    }
    //endregion

    //region Helpers
    public BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);
    //endregion
}
