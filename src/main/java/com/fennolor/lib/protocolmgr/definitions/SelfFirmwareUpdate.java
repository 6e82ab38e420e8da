package com.fennolor.lib.protocolmgr.definitions;

/**
 * Self firmware update command (cmd 149). The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
 */
public final class SelfFirmwareUpdate {

    private SelfFirmwareUpdate() {
    }

    public enum OPERATIONS {
        GET_SUPPORT(1),
        GET_LAST_CHECK(2),
        GET_STATE(3),
        DISCOVER_PERIPHERAL(4),
        GET_PERIPHERAL_UPGRADE(5),
        SET_PERIPHERAL_UPGRADE(6);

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

    public enum PERIPHERAL_TYPE {
        SUBWOOFER(1);

        private final int mValue;

        PERIPHERAL_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static PERIPHERAL_TYPE getEnum(int value) {
            for (PERIPHERAL_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
