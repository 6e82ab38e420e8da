package com.fennolor.lib.protocolmgr.definitions;

/**
 * Malcolm profile information command (cmd 29). The values are the bytes on the wire, shared by
 * the encoders, the decoder and the stand-in device.
 */
public final class MalcolmProfileInformation {

    private MalcolmProfileInformation() {
    }

    public enum OPERATION {
        GET(1),
        SET(2);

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

    public enum PROFILE_TYPE {
        DEVICE(1);

        private final int mValue;

        PROFILE_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static PROFILE_TYPE getEnum(int value) {
            for (PROFILE_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum GENRE_OUTPUT_TYPE {
        CURRENT_ACTIVE(1);

        private final int mValue;

        GENRE_OUTPUT_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static GENRE_OUTPUT_TYPE getEnum(int value) {
            for (GENRE_OUTPUT_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
