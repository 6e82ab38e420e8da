package com.fennolor.lib.protocolmgr.definitions;

/**
 * Spotify control command (cmd 102). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class SpotifyControl {

    private SpotifyControl() {
    }

    public enum OPERATIONS {
        GET_SUPPORT(1),
        GET_NUM_PRESET(2),
        SAVE_PRESET(3),
        DELETE_PRESET(4),
        PLAY_PRESET(5),
        RESET_PRESETS(6),
        GET_PRESET_EMPTY_MASK(7),
        GET_STREAMING_STATE(8);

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
