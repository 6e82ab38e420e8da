package com.fennolor.logic.sbxapplogic.MusicLibrary;

/**
 * Where a track of the music library or the music history lives on the device: one value per
 * storage slot (SD card 1-4, USB drive 1-2), the Wi-Fi audio source and the radio. A track's
 * source is kept as this value (MusicHistory's source mode, MusicPlaylistItem.source).
 */
public final class DeviceSourceDefinition {

    private DeviceSourceDefinition() {
    }

    public enum MODES {
        SD_1(1),
        SD_2(2),
        SD_3(3),
        SD_4(4),
        USB_1(5),
        USB_2(6),
        WIFI_AUDIO_1(7),
        RADIO(8);

        private final int mValue;

        MODES(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
