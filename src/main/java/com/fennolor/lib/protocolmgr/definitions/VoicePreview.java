package com.fennolor.lib.protocolmgr.definitions;

/**
 * Voice preview, part of the audio preset command (cmd 159): its operations follow those of
 * AudioPreset.OPERATIONS and its types are those of AudioPreset.TYPES. The values are the bytes on
 * the wire, shared by the encoders, the decoder and the stand-in device.
 */
public final class VoicePreview {

    private VoicePreview() {
    }

    public enum OPERATIONS {
        GET_VOICE_PREVIEW_ENABLE_STATE(5),
        SET_VOICE_PREVIEW_ENABLE_STATE(6),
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

    public enum STATE {
        DISABLED(0),
        ENABLED(1);

        private final int mValue;

        STATE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static STATE getEnum(int value) {
            for (STATE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum TYPE {
        VOICEFX_FOR_RECORDING(1),
        VOICEFX_FOR_MEGAPHONE(2);

        private final int mValue;

        TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static TYPE getEnum(int value) {
            for (TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
