package com.fennolor.lib.protocolmgr.definitions;

/**
 * Relay message command (cmd 161). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class RelayMsg {

    private RelayMsg() {
    }

    public enum OPERATIONS {
        ACKNOWLEDGE(1),
        GET_MEGAPHONE_REVERB_PROFILE(2),
        SET_MEGAPHONE_REVERB_PROFILE(3),
        UNKNOWN(255);

        private final int mValue;

        OPERATIONS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; UNKNOWN if none has it. */
        public static OPERATIONS getEnum(int value) {
            for (OPERATIONS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public enum RELAY_DEVICES_TYPE {
        SUBWOOFER(1);

        private final int mValue;

        RELAY_DEVICES_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static RELAY_DEVICES_TYPE getEnum(int value) {
            for (RELAY_DEVICES_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
