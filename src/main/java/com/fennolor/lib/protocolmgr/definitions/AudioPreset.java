package com.fennolor.lib.protocolmgr.definitions;

/**
 * Audio (voice FX) preset command (cmd 159). The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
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
        PRESET_0(0),
        PRESET_1(1),
        PRESET_2(2),
        PRESET_3(3),
        PRESET_4(4),
        PRESET_5(5),
        PRESET_6(6),
        PRESET_7(7),
        PRESET_8(8),
        PRESET_9(9),
        PRESET_10(10),
        PRESET_11(11),
        PRESET_12(12),
        PRESET_13(13),
        PRESET_14(14),
        PRESET_15(15),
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
