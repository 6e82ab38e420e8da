package com.fennolor.lib.protocolmgr.definitions;

/**
 * Connection mode command (cmd 12). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class ConnectionModeInfo {

    private ConnectionModeInfo() {
    }

    public enum OPERATIONS {
        GET(1);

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
