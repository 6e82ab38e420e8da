/*
 * Each method builds one short frame for cmd 107 (0x6B). Byte arrays are appended as they are,
 * with no length prefix unless the method writes one.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;

/**
 * Builds the Bluetooth headphone control requests (cmd 107): op, then the device address (6 bytes) and values.
 */
class EncodeBluetoothHeadphoneControl {
    private static final int COMMAND_ID = 107;

    /**
     * get and set produce identical frames; only the op the caller passes differs.
     */
    static byte[] get(int operation) {
        return new EncodeFrame(COMMAND_ID).u8(operation).build();
    }

    static byte[] set(int operation) {
        return new EncodeFrame(COMMAND_ID).u8(operation).build();
    }

    static byte[] getPairedDeviceListWithIndex(int deviceIndex) {
        return new EncodeFrame(COMMAND_ID).u8(BluetoothHeadphoneControl.OPERATIONS.GET_PAIRED_DEVICE_LIST.getValue()).u8(deviceIndex).build();
    }

    /**
     * deviceID is copied whole with no length check, so the caller must pass exactly the address
     * length the device expects.
     */
    static byte[] setConnectionAction(int desiredAction, byte[] deviceID) {
        return new EncodeFrame(COMMAND_ID).u8(BluetoothHeadphoneControl.OPERATIONS.SET_CONNECTION_ACTION.getValue()).u8(desiredAction).bytes(deviceID).build();
    }

    /**
     * The count byte is not compared with deviceID's length; the caller keeps the two consistent.
     */
    static byte[] clearPairedDeviceList(int numberOfDevices, byte[] deviceID) {
        return new EncodeFrame(COMMAND_ID).u8(BluetoothHeadphoneControl.OPERATIONS.CLEAR_PAIRED_DEVICE_LIST.getValue()).u8(numberOfDevices).bytes(deviceID).build();
    }

    /**
     * The payload is op, address, one length byte, then the name, and it must stay within 255
     * bytes. With a 6-byte address the name can be at most 247 bytes, or build throws
     * IllegalArgumentException.
     */
    static byte[] setBluetoothHeadphoneFriendlyName(byte[] deviceID, byte[] friendlyName) {
        return new EncodeFrame(COMMAND_ID).u8(BluetoothHeadphoneControl.OPERATIONS.SET_FRIENDLY_NAME.getValue()).bytes(deviceID).u8(friendlyName.length).bytes(friendlyName).build();
    }

    /**
     * true goes out as 1 and false as 0.
     */
    static byte[] setAutoReconnect(boolean isEnable) {
        return new EncodeFrame(COMMAND_ID).u8(BluetoothHeadphoneControl.OPERATIONS.SET_FEATURE.getValue()).u8(isEnable ? 1 : 0).build();
    }

    static byte[] getAutoReconnect() {
        return new EncodeFrame(COMMAND_ID).u8(BluetoothHeadphoneControl.OPERATIONS.GET_FEATURE.getValue()).build();
    }
}
