package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DeviceName;

/**
 * Builds the device name requests (cmd 151): op, then the name type.
 */
class EncodeDeviceName {
    private static final int COMMAND_ID = 151;

    static byte[] getDeviceNameSupport() {
        return new EncodeFrame(COMMAND_ID).u8(DeviceName.OPERATIONS.GET_DEVICE_NAME_SUPPORT.getValue()).build();
    }

    static byte[] getDeviceName(int deviceNameType) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceName.OPERATIONS.GET_DEVICE_NAME.getValue()).u8(deviceNameType).build();
    }

    /** op, type, additional info, name length, name bytes. */
    static byte[] setDeviceName(int deviceNameType, int additionalInfo, byte[] deviceName) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceName.OPERATIONS.SET_DEVICE_NAME.getValue()).u8(deviceNameType)
                .u8(additionalInfo).u8(deviceName.length).bytes(deviceName).build();
    }
}
