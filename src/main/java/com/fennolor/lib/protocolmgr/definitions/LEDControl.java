package com.fennolor.lib.protocolmgr.definitions;

/**
 * LED (lighting) control command (cmd 58). The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
 */
public final class LEDControl {

    private LEDControl() {
    }

    public enum OPERATIONS {
        GET_LED_INFO(1),
        GET_SUPPORTED_MODES(2),
        GET_SUPPORTED_MODE_CUSTOMIZATION(3),
        GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT(4),
        SET_LED_GROUPING(5),
        GET_LED_GROUPING(6),
        SET_ENABLED(7),
        GET_ENABLED(8),
        SET_LED_MODE(9),
        GET_LED_MODE(10),
        SET_LED_MODE_CUSTOMIZATION(11),
        GET_LED_MODE_CUSTOMIZATION(12),
        SET_RESTART(13),
        GET_LED_TRANSITION_COUNTER(14),
        GET_LED_SLOT_SUPPORT(15),
        SET_ACTIVE_LED_SLOT(16),
        GET_ACTIVE_LED_SLOT(17),
        SAVE_LED_PROFILE(18),
        GET_LED_PROFILE_NAME_SUPPORT(19),
        SET_LED_PROFILE_NAME(20),
        GET_LED_PROFILE_NAME(21),
        SET_LED_PROFILE_STATE(22),
        GET_LED_PROFILE_STATE(23),
        RESTORE_LED_PROFILE(24),
        COPY_LED_PROFILE(25),
        SWAP_LED_PROFILE(26);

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

    public enum CUSTOMIZATION {
        COLOUR(1),
        COLOUR2(2),
        GRADIENT(3),
        SPEED(4),
        DIRECTION(5),
        LEFT_RIGHT(6);

        private final int mValue;

        CUSTOMIZATION(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static CUSTOMIZATION getEnum(int value) {
            for (CUSTOMIZATION e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum MODES {
        STATIC(1),
        PULSATE(2),
        WAVE(3),
        AURORA(4),
        COLOUR_CYCLE(5);

        private final int mValue;

        MODES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static MODES getEnum(int value) {
            for (MODES e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum TARGET_TYPE {
        MODE(1),
        PROFILE(2);

        private final int mValue;

        TARGET_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static TARGET_TYPE getEnum(int value) {
            for (TARGET_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum SLOT_SUPPORT {
        GENERAL(1),
        SLOT_INFO(2);

        private final int mValue;

        SLOT_SUPPORT(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static SLOT_SUPPORT getEnum(int value) {
            for (SLOT_SUPPORT e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
