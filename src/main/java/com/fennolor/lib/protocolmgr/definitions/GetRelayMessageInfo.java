package com.fennolor.lib.protocolmgr.definitions;

/**
 * Relay message information command (cmd 162). The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
 */
public final class GetRelayMessageInfo {

    private GetRelayMessageInfo() {
    }

    public enum OPERATIONS {
        DISCOVER_CONNECTED_DEVICE(1),
        GET_DEVICE_B_CONNECTION_STATE(2);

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
