package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DeviceInfo;

/**
 * Builds the device information requests, version 1 (cmd 7): op, then its values. The reply does not repeat the op.
 */
class EncodeDeviceInfo {
    private static final int COMMAND_ID = 7;

    /** op (a DeviceInfo.OPERATIONS value). */
    static byte[] getDeviceInformation(int deviceInfo) {
        return new EncodeFrame(COMMAND_ID).u8(deviceInfo).build();
    }

    /** op, firmware index, peripheral. */
    static byte[] getDeviceFWVersion(int subDeviceInfo, int peripheralID) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceInfo.OPERATIONS.FIRMWARE_VER.getValue()).u8(subDeviceInfo).u8(peripheralID).build();
    }

    static byte[] getDeviceFWVersionString(int subDeviceInfo) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceInfo.OPERATIONS.FIRMWARE_VER_STRING.getValue()).u8(subDeviceInfo).build();
    }

    static byte[] getDeviceSerialNumber(int aCount) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceInfo.OPERATIONS.SERIAL_NUMBER_STRING.getValue()).u8(aCount).build();
    }
}
