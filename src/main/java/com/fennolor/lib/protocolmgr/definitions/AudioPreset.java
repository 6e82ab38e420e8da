package com.fennolor.lib.protocolmgr.definitions;

/**
 * Audio (voice FX) preset command (cmd 159). The values are the bytes on the wire, shared by the encoders, the decoder and the
 * stand-in device.
 */
public final class AudioPreset {

    private AudioPreset() {
    }

    public enum OPERATIONS {
        GET_ACTIVE_PRESET(1),
        SET_ACTIVE_PRESET(2),
        GET_SUPPORTED_PRESETS(3),
        SET_ACTIVE_PRESET_WITH_VOICE_PREVIEW(4),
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

    public enum PRESETS {
        NONE(0),
        ROBOT(1),
        ALIEN(2),
        CHIPMUNK(3),
        MONSTER(4),
        ECHO(5),
        REVERB(6),
        MEGAPHONE(7),
        UNKNOWN(255);

        private final int mValue;

        PRESETS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; UNKNOWN if none has it. */
        public static PRESETS getEnum(int value) {
            for (PRESETS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public enum TYPES {
        VOICEFX_FOR_RECORDING(1),
        VOICEFX_FOR_MEGAPHONE(2),
        UNKNOWN(255);

        private final int mValue;

        TYPES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; UNKNOWN if none has it. */
        public static TYPES getEnum(int value) {
            for (TYPES e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }
}
