package com.fennolor.lib.protocolmgr.definitions;

/**
 * Audio control information command (cmd 33): the level controls a device has. The values are the
 * bytes on the wire, shared by the encoders, the decoder and the stand-in device.
 */
public final class AudioControlInformation {

    private AudioControlInformation() {
    }

    public enum AUDIO_CTRL_TYPE {
        SPEAKER_LEVEL(1),
        HEADPHONE_LEVEL(2),
        MIC_INPUT_LEVEL(3),
        SUBWOOFER_LEVEL(4);

        private final int mValue;

        AUDIO_CTRL_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static AUDIO_CTRL_TYPE getEnum(int value) {
            for (AUDIO_CTRL_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
