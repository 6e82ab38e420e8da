package com.fennolor.lib.protocolmgr.definitions;

/**
 * Battery status command (cmd 40). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class BatteryStatus {

    private BatteryStatus() {
    }

    public enum OPERATIONS {
        GET_BATTERY_STATUS_SUPPORT(1),
        GET_BATTERY_STATUS(2);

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
