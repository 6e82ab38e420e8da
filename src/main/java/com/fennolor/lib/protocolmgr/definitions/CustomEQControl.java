package com.fennolor.lib.protocolmgr.definitions;

/**
 * Custom EQ command (cmd 62). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class CustomEQControl {

    private CustomEQControl() {
    }

    public enum OPERATIONS {
        SUPPORT_CUSTOM_EQ(1),
        SET_CUSTOM_EQ(2),
        GET_CUSTOM_EQ(3),
        SET_PRESET_EQ(4),
        GET_PRESET_EQ(5),
        SET_PRESET_INDEX(6),
        GET_PRESET_INDEX(7),
        SET_EQ_STATE(8),
        GET_EQ_STATE(9),
        RESET_EQ(10),
        QUERY_ADDITIONAL_EQ_FEATURE(11),
        SET_BUILT_IN_EQ_PRESET(12),
        QUERY_BUILT_IN_PRESET(13),
        SET_EQ_BY_VALUE(14),
        GET_MULTIPLE_EQ_BANDS(15),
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
}
