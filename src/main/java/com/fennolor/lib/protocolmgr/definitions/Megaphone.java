package com.fennolor.lib.protocolmgr.definitions;

/**
 * Megaphone command (cmd 160). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class Megaphone {

    private Megaphone() {
    }

    public enum OPERATIONS {
        GET_SHORTCUT_PRESET(1),
        SET_SHORTCUT_PRESET(2),
        QUERY_FIRMWARE_VERSION(3),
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
}
