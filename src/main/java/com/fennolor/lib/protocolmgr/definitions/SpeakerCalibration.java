package com.fennolor.lib.protocolmgr.definitions;

/**
 * Speaker calibration command (cmd 98). CHANNELMASK lists the channels in the order FL, FR, CC,
 * SUB, SL, SR, TL, TR; its mask is the channel bit. The values are the bytes on the wire, shared
 * by the encoders, the decoder and the stand-in device.
 */
public final class SpeakerCalibration {

    private SpeakerCalibration() {
    }

    public enum OPERATIONS {
        GET_CALIBRATION_SUPPORT(1),
        GET_TONE_SUPPORT(2),
        SET_CALIBRATION_TONE(3),
        GET_LEVEL(4),
        SET_LEVEL(5),
        GET_DELAY(6),
        SET_DELAY(7),
        GET_MODE(8),
        SET_MODE(9);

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

    public enum SUPPORTTYPE {
        CHANNELS(1),
        LEVEL(2),
        DELAY(3),
        TONE(4),
        DURATION(5),
        INTERVAL(6);

        private final int mValue;

        SUPPORTTYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static SUPPORTTYPE getEnum(int value) {
            for (SUPPORTTYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum CHANNELMASK {
        FRONT_LEFT(0),
        FRONT_RIGHT(1),
        CENTER(2),
        SUBWOOFER(3),
        SURROUND_LEFT(4),
        SURROUND_RIGHT(5),
        TOP_LEFT(6),
        TOP_RIGHT(7);

        private final int mValue;

        CHANNELMASK(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public long getMask() {
            return 1L << mValue;
        }

        /** The constant with this value; null if none has it. */
        public static CHANNELMASK getEnum(int value) {
            for (CHANNELMASK e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
