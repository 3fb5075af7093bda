/*
 * Receives the Bluetooth broadcasts registered by BluetoothController and turns them into app
 * broadcasts sent through the controller's activity, or into TwoNavCommand calls. Discovered
 * devices go to the shared foundDevices list. Bond changes close system dialogs and announce LE
 * bonding or classic unpairing, link loss asks for sockets to close, and adapter on/off is
 * reported as "1" or "0". App notification events are serialized to bytes and passed on as a
 * Notification_Event command.
 */
package com.calvitec.twonav.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.calvitec.twonav.TwoNavCommand;
import com.calvitec.twonav.TwoNavNotificationEvent;

class BluetoothEventReceiver extends BroadcastReceiver {
    final BluetoothController controller;

    /**
     * The second parameter is ignored, and the controller passes null for it.
     */
    BluetoothEventReceiver(BluetoothController controller, ReceiverConstructorTag ignored) {
        this.controller = controller;
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Null for actions without a device extra, such as adapter state changes and
        // TN_NOTIFICATIONS_EVENTS; only the device branches use it.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        switch (action) {
            case BluetoothDevice.ACTION_FOUND:
                // contains checks with equals, so a device reported several times during a scan is
                // stored once.
                if (!BluetoothController.foundDevices.contains(device)) {
                    BluetoothController.foundDevices.add(device);
                }
                Log.e("LDU BT", " Device Found: " + device.getName() + " | " + device.getAddress() + ";");
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                // Sent for every bond change before the state is examined, so system dialogs such
                // as the pairing prompt are dismissed whether bonding succeeded, failed or is
                // still in progress.
                Intent intentClose = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                controller.getActivity().sendBroadcast(intentClose);

                int bondState = device.getBondState();
                switch (bondState) {
                    case BluetoothDevice.BOND_BONDED:
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            Log.d("Ble Devices", "Device " + device.getName() + " is BONDED");
                            Intent bonded = new Intent("BLE_DEVICE_IS_BONDED");
                            controller.getActivity().sendBroadcast(bonded);
                        }
                        break;

                    // Case order does not affect matching: BOND_NONE still reaches its own case
                    // below, and this default ends with break, so nothing falls through into it.
                    case BluetoothDevice.BOND_BONDING:
                    default:
                        Log.e("LDU BTS", "Device " + device.getName() + " is BONDING");
                        break;

                    // Losing the bond of a classic device asks other app components to forget the
                    // paired phone; for an LE device the loss is only logged.
                    case BluetoothDevice.BOND_NONE:
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                            Intent forgetPaired = new Intent("VELO_SERVER_FORGET_PAIRED_SMARTPHONE");
                            controller.getActivity().sendBroadcast(forgetPaired);
                        }
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            Log.e("Ble Devices", "Device " + device.getName() + " is NOT BONDED");
                        }
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                Intent closeSockets = new Intent("CLOSE_BLUETOOTH_SOCKETS");
                closeSockets.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
                controller.getActivity().sendBroadcast(closeSockets);

                break;
            // This literal is the value of BluetoothAdapter.ACTION_STATE_CHANGED, which the
            // controller registers. A missing EXTRA_STATE reads as -1 and matches no case.
            case "android.bluetooth.adapter.action.STATE_CHANGED":
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        TwoNavCommand command = new TwoNavCommand(controller.getActivity(), "BluetoothAdapterStateChanged", "0");
                        command.execute();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // GATT clients are asked to close while the adapter is still turning off,
                        // before STATE_OFF arrives, and the turning-off broadcast follows.
                        Intent closeGattClients = new Intent("CLOSE_BLE_GATT_CLIENTS");
                        controller.getActivity().sendBroadcast(closeGattClients);

                        Intent bluetoothTurningOff = new Intent("BLUETOOTH_TURNING_OFF");
                        controller.getActivity().sendBroadcast(bluetoothTurningOff);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // command is assigned, not declared; it reuses the declaration from the
                        // STATE_OFF case, which shares this inner switch block's scope.
                        command = new TwoNavCommand(controller.getActivity(), "BluetoothAdapterStateChanged", "1");
                        command.execute();

                        Intent bluetoothOn = new Intent("BLUETOOTH_ON");
                        controller.getActivity().sendBroadcast(bluetoothOn);
                        break;
                }
                break;
            case "android.bluetooth.device.action.PAIRING_REQUEST":
                // Pairing request: the user confirms it in the system's pairing dialog, and the
                // popup below shows the passkey.
                final int pin = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_KEY", 0);
                // A missing passkey extra reads as 0, and the popup then shows 0.
                String deviceLog = "Passkey to be used in phone " + pin;
                Log.d("Bonded", device.getName());
                TwoNavCommand command = new TwoNavCommand(controller.getActivity(), "openModalPopup", deviceLog);
                command.execute();

                break;
            case "TN_NOTIFICATIONS_EVENTS":
                TwoNavNotificationEvent event = intent.getParcelableExtra("TwoNavNotificationEvent");
                if (event != null && controller.getActivity() != null) {
                    try {
                        // Send event to TN
                        final byte[] webCommandToBeSend = event.toByteArray();
                        // command reuses the declaration from the PAIRING_REQUEST case in the same
                        // switch block, and the array's length is passed alongside the bytes.
                        command = new TwoNavCommand(controller.getActivity(), "Notification_Event", webCommandToBeSend, webCommandToBeSend.length);
                        command.execute();
                    } catch (Exception e) {
                        // Only the message is logged, without the stack trace, and the event is
                        // dropped.
                        Log.e("LDU BT", "Exception on BROADCAST_ACTION_NAME: " + e.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }
}
