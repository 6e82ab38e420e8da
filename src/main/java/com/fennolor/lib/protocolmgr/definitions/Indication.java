package com.fennolor.lib.protocolmgr.definitions;

/**
 * Indication command (cmd 82). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class Indication {

    private Indication() {
    }

    public enum OPERATIONS {
        SUPPORT(1),
        SET(2);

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

    public enum INDICATIONTYPE {
        RGB_LED(1),
        VOICE_PROMPT(2),
        LED_VOICE_PROMPT(3);

        private final int mValue;

        INDICATIONTYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static INDICATIONTYPE getEnum(int value) {
            for (INDICATIONTYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
