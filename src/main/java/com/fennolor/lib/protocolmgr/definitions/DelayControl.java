package com.fennolor.lib.protocolmgr.definitions;

/**
 * Delay control command (cmd 101). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class DelayControl {

    private DelayControl() {
    }

    public enum OPERATIONS {
        GET_DELAY_RANGE_SUPPORT(1),
        GET_DELAY(2),
        SET_DELAY(3);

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
