package com.fennolor.lib.protocolmgr.definitions;

/**
 * DTS control command (cmd 105). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class DtsControl {

    private DtsControl() {
    }

    public enum OPERATIONS {
        GET_DTS_CONTROL_SUPPORT(1),
        GET_DIALOG_CONTROL(2),
        SET_DIALOG_CONTROL(3),
        GET_DIALOG_CONTROL_LEVEL_SUPPORT(4),
        GET_DIALOG_CONTROL_LEVEL(5),
        SET_DIALOG_CONTROL_LEVEL(6),
        GET_DYNAMIC_RANGE_CONTROL(7),
        SET_DYNAMIC_RANGE_CONTROL(8),
        GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT(9),
        GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(10),
        SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(11),
        GET_NEURAL_X(12),
        SET_NEURAL_X(13),
        GET_VIRTUALIZATION_MODE(14),
        SET_VIRTUALIZATION_MODE(15);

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

        /** Lookup under the name its callers use. */
        public static final Companion Companion = new Companion();

        public static final class Companion {
            private Companion() {
            }

            public OPERATIONS getEnum(int value) {
                return OPERATIONS.getEnum(value);
            }
        }
    }
}
