package com.fennolor.lib.protocolmgr.definitions;

/**
 * Karaoke control command (cmd 100). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class KaraokeControl {

    private KaraokeControl() {
    }

    public enum OPERATIONS {
        GET_KARAOKE_SUPPORT(1),
        GET_BASS_LEVEL_SUPPORT(2),
        GET_BASS_LEVEL(3),
        SET_BASS_LEVEL(4),
        GET_ECHO_LEVEL_SUPPORT(5),
        GET_ECHO_LEVEL(6),
        SET_ECHO_LEVEL(7),
        GET_PITCH_SHIFT_LEVEL_SUPPORT(8),
        GET_PITCH_SHIFT_LEVEL(9),
        SET_PITCH_SHIFT_LEVEL(10),
        GET_REVERB_LEVEL_SUPPORT(11),
        GET_REVERB_LEVEL(12),
        SET_REVERB_LEVEL(13),
        GET_TREBLE_LEVEL_SUPPORT(14),
        GET_TREBLE_LEVEL(15),
        SET_TREBLE_LEVEL(16),
        GET_REVERB_PRESET_SUPPORT(17),
        GET_REVERB_PRESET(18),
        SET_REVERB_PRESET(19);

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
