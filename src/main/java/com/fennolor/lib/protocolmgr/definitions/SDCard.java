package com.fennolor.lib.protocolmgr.definitions;

/**
 * SD card command (cmd 157 playback/record, cmd 158 memory). The values are the bytes on the wire,
 * shared by the encoders, the decoder and the stand-in device.
 */
public final class SDCard {

    private SDCard() {
    }

    public enum PLAYBACK_RECORD_OPERATIONS {
        GET_PLAYBACK_FOLDER_NAME(1),
        GET_PLAYBACK_FILE_INFO(2),
        GET_RECORD_PLAYBACK_FOLDER_NAME(3),
        GET_RECORD_PLAYBACK_FILE_INFO(4),
        GET_PLAYBACK_ELAPSE_TIME(5),
        GET_RECORD_ELAPSE_TIME(6),
        GET_RECORD_REMAINING_TIME(7),
        GET_PLAYBACK_MODE(8);

        private final int mValue;

        PLAYBACK_RECORD_OPERATIONS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static PLAYBACK_RECORD_OPERATIONS getEnum(int value) {
            for (PLAYBACK_RECORD_OPERATIONS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum MEMORY_OPERATIONS {
        GET_MEMORY_INFO(1);

        private final int mValue;

        MEMORY_OPERATIONS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static MEMORY_OPERATIONS getEnum(int value) {
            for (MEMORY_OPERATIONS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum PLAYBACK_MODES {
        NORMAL(0),
        REPEAT(1),
        SHUFFLE(2);

        private final int mValue;

        PLAYBACK_MODES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static PLAYBACK_MODES getEnum(int value) {
            for (PLAYBACK_MODES e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
