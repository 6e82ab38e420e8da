package com.fennolor.lib.protocolmgr.definitions;

/**
 * Hardware button command (cmd 38). The button ids are the ones SbxRemoteManager maps. The values
 * are the bytes on the wire, shared by the encoders, the decoder and the stand-in device.
 */
public final class HardwareButton {

    private HardwareButton() {
    }

    public enum OPERATIONS {
        HW_SUPPORT(1),
        HW_BTN_GET(2),
        HW_BTN_SET(3),
        HW_BTN_GET_ENABLE_STATE(4),
        HW_BTN_SUPPORTED_STATE(5),
        HW_BTN_SUPPORTED_OPTION(6),
        HW_BTN_GET_ENABLE_STATE_OPTION(7),
        HW_BTN_SET_ENABLE_STATE_OPTION(8);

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

    public enum BUTTONS {
        MP3_PLAY_PAUSE(10),
        MP3_NEXT_TRACK(11),
        MP3_PREVIOUS_TRACK(12),
        ROAR(21),
        XFI_SUPERWIDE(26),
        NIGHT(27),
        SUPER_XFI(30);

        private final int mValue;

        BUTTONS(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static BUTTONS getEnum(int value) {
            for (BUTTONS e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
