/*
 * Empty type used only as the ignored second parameter of BluetoothEventReceiver's constructor.
 */
package com.calvitec.twonav.ble;

class ReceiverConstructorTag {
    ReceiverConstructorTag() {
    }
}
