package com.fennolor.lib.protocolmgr.definitions;

/**
 * Datastore command (cmd 81). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class DataStore {

    private DataStore() {
    }

    public enum OPERATIONS {
        SUPPORT(1),
        GET(2),
        SET(3);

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

    public enum DATA_INDEX_TABLE {
        DIST_UNIT(1),
        DIST_FROM_MAIN(2),
        DIST_FROM_SUB(3);

        private final int mValue;

        DATA_INDEX_TABLE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static DATA_INDEX_TABLE getEnum(int value) {
            for (DATA_INDEX_TABLE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
