package com.fennolor.lib.protocolmgr.definitions;

/**
 * Audio prompt command (cmd 153). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class AudioPrompt {

    private AudioPrompt() {
    }

    public enum OPERATIONS {
        SUPPORT_AUDIO_PROMPT(1),
        GET_AUDIO_PROMPT(2),
        SET_AUDIO_PROMPT(3);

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
