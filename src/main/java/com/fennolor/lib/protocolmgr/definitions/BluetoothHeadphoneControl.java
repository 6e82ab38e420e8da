package com.fennolor.lib.protocolmgr.definitions;

/**
 * Bluetooth headphone control command (cmd 107). The values are the bytes on the wire, shared by
 * the encoders, the decoder and the stand-in device.
 */
public final class BluetoothHeadphoneControl {

    private BluetoothHeadphoneControl() {
    }

    public enum OPERATIONS {
        GET_INQUIRY_MODE(1),
        SET_INQUIRY_MODE(2),
        GET_NUMBER_OF_PAIRED_DEVICE(3),
        GET_PAIRED_DEVICE_LIST(4),
        GET_DEVICE_STATE_INFO(5),
        SET_CONNECTION_ACTION(6),
        CLEAR_PAIRED_DEVICE_LIST(7),
        SET_FRIENDLY_NAME(8),
        GET_FEATURE(9),
        SET_FEATURE(10);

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

        /** Lookup under the name its callers use. */
        public static final Companion Companion = new Companion();

        public static final class Companion {
            private Companion() {
            }

            public OPERATIONS getEnum(int value) {
                return OPERATIONS.getEnum(value);
            }
        }
    }
}
