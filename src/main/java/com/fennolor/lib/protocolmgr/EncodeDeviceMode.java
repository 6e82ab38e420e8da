/*
 * Each method builds one short frame for cmd 156 (0x9C) from a fixed op plus the given values.
 * Parameters listed in the method appear in the same order on the wire.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DeviceMode;

/**
 * Builds the device mode requests (cmd 156): op, then the mode and peripheral where given.
 */
class EncodeDeviceMode {
    private static final int COMMAND_ID = 156;

    static byte[] getDeviceModeSupport() {
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.GET_DEVICE_MODE_SUPPORT.getValue()).build();
    }

    static byte[] getDeviceMode() {
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.GET_DEVICE_MODE.getValue()).build();
    }

    /**
     * The one-argument overload sends only the mode; the two-argument overload below adds the
     * peripheral byte.
     */
    static byte[] setDeviceMode(int activeMode) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.SET_DEVICE_MODE.getValue()).u8(activeMode).build();
    }

    static byte[] setDeviceMode(int modeType, int peripheralID) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.SET_DEVICE_MODE.getValue()).u8(modeType).u8(peripheralID).build();
    }

    static byte[] getDeviceModeAvailability() {
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.GET_DEVICE_MODE_AVAILABILITY.getValue()).build();
    }

    /**
     * getDeviceModeCustomNameSupport and getDeviceModeCustomName share the op, mode, peripheral
     * layout.
     */
    static byte[] getDeviceModeCustomNameSupport(int modeType, int peripheralID) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT.getValue())
                .u8(modeType).u8(peripheralID).build();
    }

    static byte[] getDeviceModeCustomName(int modeType, int peripheralID) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME.getValue())
                .u8(modeType).u8(peripheralID).build();
    }

    /** op, mode, peripheral, name length, UTF-8 name. */
    static byte[] setDeviceModeCustomName(int modeType, int peripheralID, String customName) {
        // The length byte counts UTF-8 bytes, not characters, so "é" counts as 2. Because the
        // payload is 4 + n bytes, the name may be at most 251 bytes before build throws.
        byte[] name = customName.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return new EncodeFrame(COMMAND_ID).u8(DeviceMode.OPERATIONS.SET_DEVICE_MODE_CUSTOM_NAME.getValue())
                .u8(modeType).u8(peripheralID).u8(name.length).bytes(name).build();
    }
}
