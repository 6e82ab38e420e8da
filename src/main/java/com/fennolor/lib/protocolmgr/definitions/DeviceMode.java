package com.fennolor.lib.protocolmgr.definitions;

/**
 * Device mode (source) command (cmd 156). The values are the bytes on the wire, shared by the
 * encoders, the decoder and the stand-in device.
 */
public final class DeviceMode {

    private DeviceMode() {
    }

    public enum OPERATIONS {
        GET_DEVICE_MODE_SUPPORT(1),
        GET_DEVICE_MODE(2),
        SET_DEVICE_MODE(3),
        GET_DEVICE_MODE_AVAILABILITY(4),
        GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT(5),
        GET_DEVICE_MODE_CUSTOM_NAME(6),
        SET_DEVICE_MODE_CUSTOM_NAME(7);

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

    public enum MODES {
        BLUETOOTH(1),
        SD_PLAYBACK(2),
        SD_PLAYBACK_RECORDING(3),
        USB_FLASH_DRIVE_PLAYBACK(4),
        AUX_PLAYBACK(5),
        COMPUTER_PLAYBACK(6),
        HDMI_PLAYBACK(7),
        RCA_PLAYBACK(8),
        OPTICAL_PLAYBACK(9),
        OTT_PLAYBACK(10),
        HDMI_ARC_PLAYBACK(11),
        WIFI_PLAYBACK(12),
        USB_MASS_STORAGE(13),
        BLUETOOTH_WITH_USB_PLAYBACK(14),
        SDCARD_WITH_USB_PLAYBACK(15),
        MUSICCALL(16);

        private final int mValue;

        MODES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /** The constant with this value; null if none has it. */
        public static MODES getEnum(int value) {
            for (MODES e : values()) {
                if (e.mValue == value) {
                    return e;
                }
            }
            return null;
        }
    }
}
