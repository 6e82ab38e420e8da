package com.fennolor.lib.protocolmgr.definitions;

import com.fennolor.lib.protocolmgr.Utility;

/**
 * A speaker add-on and the speaker add-ons command (cmd 154). An add-on file (manifest or packed
 * file) starts with the add-on's id and version, each 32-bit little-endian.
 */
public class SpeakerAddons {

    /** Progress of the running add-on download, in percent and as the file's size in bytes. */
    public static float PROGRESS_PERCENT = 0.0f;
    public static int PROGRESS_FILESIZE = 0;

    public int mID = -1;
    public int mVersion = -1;
    public int mIndex = -1;
    public String mFileName = null;
    public byte[] mManifest = null;
    public byte[] mPackedFile = null;

    /** An add-on as the device lists it. */
    public SpeakerAddons(int id, int version) {
        mID = id;
        mVersion = version;
    }

    /** An add-on read from a downloaded file of the given type (TYPES value). */
    public SpeakerAddons(int type, byte[] buf) {
        if (buf.length >= 8) {
            mID = Utility.formIntLE(buf[0], buf[1], buf[2], buf[3]);
            mVersion = Utility.formIntLE(buf[4], buf[5], buf[6], buf[7]);
        }
        if (type == TYPES.MANIFEST.getValue()) {
            mManifest = buf;
        } else if (type == TYPES.PACKED_FILE.getValue()) {
            mPackedFile = buf;
        }
    }

    /** An add-on to install from a file, at the given index of the device's list. */
    public SpeakerAddons(int index, String fileName) {
        mIndex = index;
        mFileName = fileName;
    }

    public enum OPERATIONS {
        GET_SPEAKER_ADDONS_LIST(1),
        GET_SPEAKER_ADDONS(2),
        INSTALL_SPEAKER_ADDONS(3),
        UNINSTALL_SPEAKER_ADDONS(4),
        REORDER_SPEAKER_ADDONS(5),
        GET_SPEAKER_ADDONS_MEM_INFO(6),
        POST_SPEAKER_ADDONS_DATA(7),
        GET_ACTIVE_SPEAKER_ADDONS(8),
        SET_ACTIVE_SPEAKER_ADDONS(9),
        GET_SPEAKER_ADDONS_STATUS(10),
        UNKNOWN(255);

        private final int mValue;

        OPERATIONS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; UNKNOWN if none has it. */
        public static OPERATIONS getEnum(int value) {
            for (OPERATIONS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return UNKNOWN;
        }
    }

    public enum STATUS {
        CANCELLED(128),
        EXPECTING_NEXT_BLOCK(129),
        LAST_BLOCK(130);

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
        MANIFEST(1),
        PACKED_FILE(2);

        private final int mValue;

        TYPES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static TYPES getEnum(int value) {
            for (TYPES e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum ADDONS_DATA_STATUS {
        FIRST_BLOCK_AND_EXPECTING_NEXT_BLOCK(1),
        FIRST_BLOCK_AND_LAST_BLOCK(2),
        SUBSEQUENT_BLOCK_AND_EXPECTING_NEXT_BLOCK(3),
        SUBSEQUENT_BLOCK_AND_LAST_BLOCK(4);

        private final int mValue;

        ADDONS_DATA_STATUS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static ADDONS_DATA_STATUS getEnum(int value) {
            for (ADDONS_DATA_STATUS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
