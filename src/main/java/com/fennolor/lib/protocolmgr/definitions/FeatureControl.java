package com.fennolor.lib.protocolmgr.definitions;

/**
 * Feature control command (cmd 57). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class FeatureControl {

    private FeatureControl() {
    }

    public enum OPERATIONS {
        GET_FEATURE_CONTROL_SUPPORT(1),
        GET_FEATURE_CTL(2),
        SET_FEATURE_CTL(3),
        GET_FEATURE_CTL_STATUS_ONLY(4),
        GET_FEATURE_CTL_SET_ONLY(5),
        QUERY_FEATURE_CTL_INFO(6),
        GET_FEATURE_ADDITIONAL_PARAMETER(7);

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

    public enum FEATURE_ID {
        AUTO_SLEEP(1);

        private final int mValue;

        FEATURE_ID(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static FEATURE_ID getEnum(int value) {
            for (FEATURE_ID e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
