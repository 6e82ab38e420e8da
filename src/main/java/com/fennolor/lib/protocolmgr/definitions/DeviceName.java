package com.fennolor.lib.protocolmgr.definitions;

/**
 * Device name command (cmd 151). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class DeviceName {

    private DeviceName() {
    }

    public enum OPERATIONS {
        GET_DEVICE_NAME_SUPPORT(1),
        GET_DEVICE_NAME(2),
        SET_DEVICE_NAME(3);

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

    public enum TYPE {
        PRODUCT_DISPLAY_NAME(1);

        private final int mValue;

        TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static TYPE getEnum(int value) {
            for (TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
