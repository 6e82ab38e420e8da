package com.fennolor.lib.protocolmgr.definitions;

/**
 * Audio mute command (cmd 36). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class AudioMute {

    private AudioMute() {
    }

    public enum OPERATIONS {
        GET_AUDIO_MUTE(1),
        SET_AUDIO_MUTE(2);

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
