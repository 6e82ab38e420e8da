package com.fennolor.lib.protocolmgr.definitions;

/**
 * SXFI control command (cmd 111). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class SXFIControl {

    private SXFIControl() {
    }

    public enum OPERATION {
        QUERY_CAPABILITIES(1),
        GET_MULTI_RR_MODE_ENABLE(2),
        GET_SUPPORTED_MULTIMODE_RR_CHANNEL(3),
        SET_ACTIVE_MULTIMODE_RR(4),
        GET_ACTIVE_MULTIMODE_RR_CHANNEL(5),
        GET_SUPPORTED_FEATURE_MODE(6),
        SET_ACTIVE_FEATURE_MODE(7),
        GET_ACTIVE_FEATURE_MODE(8);

        private final int mValue;

        OPERATION(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static OPERATION getEnum(int value) {
            for (OPERATION e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum RR_CHANNEL_BITMASK {
        CHANNEL_2(1),
        CHANNEL_7_1(2),
        MULTI_MODE(4);

        private final int mValue;

        RR_CHANNEL_BITMASK(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static RR_CHANNEL_BITMASK getEnum(int value) {
            for (RR_CHANNEL_BITMASK e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
