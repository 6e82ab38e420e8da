package com.fennolor.lib.protocolmgr.definitions;

/**
 * Speaker output target command (cmd 44); the mask of an output is its bit. The values are the
 * bytes on the wire, shared by the encoders, the decoder and the stand-in device.
 */
public final class SpeakerOutputTarget {

    private SpeakerOutputTarget() {
    }

    public enum OPERATIONS {
        SUPPORT(1),
        STATUS_ONLY_SUPPORT(2),
        GET_OUTPUT(3),
        SET_OUTPUT(4);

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

    public enum OUTPUTMASK {
        HEADPHONE(0),
        LINE_OUT(1),
        RCA_OUT(2),
        BT_OUT(3),
        POWER_AMP_OUT(4);

        private final int mValue;

        OUTPUTMASK(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public long getMask() {
            return 1L << mValue;
        }

        /** The constant with this value; null if none has it. */
        public static OUTPUTMASK getEnum(int value) {
            for (OUTPUTMASK e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
