package com.fennolor.lib.protocolmgr.definitions;

/**
 * Battery level command (cmd 39). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class BatteryLevel {

    private BatteryLevel() {
    }

    public enum OPERATIONS {
        GET_BATTERY_LEVEL_SUPPORT(1),
        GET_BATTERY_LEVEL(2);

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
