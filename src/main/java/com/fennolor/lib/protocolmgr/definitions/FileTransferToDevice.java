package com.fennolor.lib.protocolmgr.definitions;

/**
 * File transfer command (cmd 152). The values are the bytes on the wire, shared by the encoders,
 * the decoder and the stand-in device.
 */
public final class FileTransferToDevice {

    private FileTransferToDevice() {
    }

    public enum STAGES {
        WITH_RESUME_SUPPORT(1),
        SETUP(2),
        DATA(3),
        SHIFT_WINDOW(4),
        INFORMATION(5),
        ADDITIONAL_INFO(6),
        TRIGGER(7),
        WITHOUT_ACK(8),
        UNKNOWN(255);

        private final int mValue;

        STAGES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; UNKNOWN if none has it. */
        public static STAGES getEnum(int value) {
            for (STAGES e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public enum STATUS {
        TRANSMITTING(0),
        COMPLETED(1),
        FAILED(2),
        RETRY(3),
        TIME_OUT(4),
        ALREADY_EXIST(5);

        private final int mValue;

        STATUS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static STATUS getEnum(int value) {
            for (STATUS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum TYPES {
        RR_PROFILE(1),
        RR_PROFILE_STORE(2),
        USER_PROFILE(3),
        UNKNOWN(255);

        private final int mValue;

        TYPES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; UNKNOWN if none has it. */
        public static TYPES getEnum(int value) {
            for (TYPES e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public enum CHECKSUM_TYPE {
        CRC32(1);

        private final int mValue;

        CHECKSUM_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static CHECKSUM_TYPE getEnum(int value) {
            for (CHECKSUM_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
