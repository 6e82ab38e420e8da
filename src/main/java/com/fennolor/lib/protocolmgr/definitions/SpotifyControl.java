package com.fennolor.lib.protocolmgr.definitions;

/**
 * Spotify control command (cmd 102). The values are the bytes on the wire, shared by the encoders, the decoder and the
 * stand-in device.
 */
public final class SpotifyControl {

    private SpotifyControl() {
    }

    public enum OPERATIONS {
        GET_SUPPORT(1),
        GET_NUM_PRESET(2),
        GET_PRESET_EMPTY_MASK(3),
        GET_STREAMING_STATE(4);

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
