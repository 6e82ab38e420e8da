package com.fennolor.lib.protocolmgr.definitions;

/**
 * Dolby control command (cmd 99). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class DolbyControl {

    private DolbyControl() {
    }

    public enum OPERATIONS {
        GET_DOLBY_CONTROL_SUPPORT(1),
        GET_AUDIO_PROCESS_MODE_SUPPORT(2),
        GET_AUDIO_PROCESS_MODE(3),
        SET_AUDIO_PROCESS_MODE(4),
        GET_BASS_MANAGEMENT(5),
        SET_BASS_MANAGEMENT(6),
        GET_DYNAMIC_RANGE_CONTROL(7),
        SET_DYNAMIC_RANGE_CONTROL(8),
        GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT(9),
        GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(10),
        SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(11),
        GET_HEIGHT_CUE_FILTER(12),
        SET_HEIGHT_CUE_FILTER(13),
        GET_LOUDNESS_MANAGEMENT(14),
        SET_LOUDNESS_MANAGEMENT(15),
        GET_SURROUND_VIRTUALIZER(16),
        SET_SURROUND_VIRTUALIZER(17),
        GET_DOLBY_SURROUND_UPMIXING(18),
        SET_DOLBY_SURROUND_UPMIXING(19),
        GET_LEGACY_DECODING(20),
        SET_LEGACY_DECODING(21),
        GET_CONTENT_POSTPROCESSING(22),
        SET_CONTENT_POSTPROCESSING(23);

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

    public enum DAPMODE {
        MOVIE(1),
        MUSIC(2),
        NIGHT(3);

        private final int mValue;

        DAPMODE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static DAPMODE getEnum(int value) {
            for (DAPMODE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
