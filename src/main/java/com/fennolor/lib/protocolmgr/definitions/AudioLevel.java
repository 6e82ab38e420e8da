package com.fennolor.lib.protocolmgr.definitions;

/**
 * Audio level command (cmd 35). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class AudioLevel {

    private AudioLevel() {
    }

    public enum OPERATIONS {
        GET_AUDIO_LEVEL(1);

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
