package com.fennolor.lib.protocolmgr.definitions;

/**
 * Device callback command (cmd 150): requests the device makes of the app. The values are the
 * bytes on the wire, shared by the encoders, the decoder and the stand-in device.
 */
public final class DeviceCallback {

    private DeviceCallback() {
    }

    public enum OPERATIONS {
        CALLBACK(1),
        ACK(2);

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

    public enum CALLBACKMASK {
        GET_TIME(0),
        GET_VERSION(1),
        FACTORY_RESET(2),
        ENTER_OTT(3),
        EXIT_OTT(4),
        SHOW_ABOUT_PAGE(5),
        SHOW_WIFI_SETUP_PAGE(6);

        private final int mValue;

        CALLBACKMASK(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        public long getMask() {
            return 1L << mValue;
        }

        /** The constant with this value; null if none has it. */
        public static CALLBACKMASK getEnum(int value) {
            for (CALLBACKMASK e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
