package com.fennolor.lib.protocolmgr.definitions;

/**
 * Device information command, version 2 (cmd 9). The values are the bytes on the wire, shared by
 * the encoders, the decoder and the stand-in device.
 */
public final class DeviceInfoV2 {

    private DeviceInfoV2() {
    }

    public enum OPERATIONS {
        GENERAL(1),
        FIRMWARE_VER(2),
        FIRMWARE_VER_STRING(3),
        SERIAL_NUMBER_STRING(4),
        PRODUCT_AUTH_ID_STRING(5);

        private final int mValue;

        OPERATIONS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static OPERATIONS getEnum(int value) {
            for (OPERATIONS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
