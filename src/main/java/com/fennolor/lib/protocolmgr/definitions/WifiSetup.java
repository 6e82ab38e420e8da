package com.fennolor.lib.protocolmgr.definitions;

/**
 * Wi-Fi setup command (cmd 97). The values are the bytes on the wire, shared by the encoders, the
 * decoder and the stand-in device.
 */
public final class WifiSetup {

    private WifiSetup() {
    }

    public enum OPERATIONS {
        SET_WIFI(1),
        GET_WIFI(2),
        GET_ADVANCE_SUPPORT(3),
        GET_STATIC_IP(4),
        SET_STATIC_IP(5),
        GET_WIFI_CONNECTION_STATE(6);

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

    public enum SECURITY_TYPE {
        AUTO(0),
        OPEN(1),
        WEP(2),
        WPA_WPA2(3);

        private final int mValue;

        SECURITY_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static SECURITY_TYPE getEnum(int value) {
            for (SECURITY_TYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public enum WIFITYPE {
        DHCP(0),
        STATIC(1);

        private final int mValue;

        WIFITYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static WIFITYPE getEnum(int value) {
            for (WIFITYPE e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
