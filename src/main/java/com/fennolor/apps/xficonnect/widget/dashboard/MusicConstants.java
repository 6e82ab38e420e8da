package com.fennolor.apps.xficonnect.widget.dashboard;

import com.fennolor.apps.xficonnect.R;

/**
 * Icons of the dashboard's cards.
 */
public class MusicConstants {

    /**
     * Sound experience cards: 0/1 SXFi on/off, 2/3 EQ on/off, 4/5 lighting on/off; on the SXFI AIR
     * GAMER the SXFi card shows 6 on, 7 off and 8 on in its battle (PCG) mode.
     */
    public static final int[] PREDEFINED_SOUNDXPRIENCE_ICONS = {
            R.drawable.svg_ic_superxfi,
            R.drawable.svg_ic_superxfi_off,
            R.drawable.svg_ic_eq_on,
            R.drawable.svg_ic_eq_off,
            R.drawable.svg_ic_lighting_on,
            R.drawable.svg_ic_lighting_off,
            R.drawable.svg_ic_superxfi,
            R.drawable.svg_ic_superxfi_off,
            R.drawable.svg_ic_superxfi_battle,
    };

    /**
     * Source cards, by the slot the dashboard reads: 2 Bluetooth, 4 USB audio, 17 SD card,
     * 19 game chat, 20 Bluetooth with USB, 21 SD card with USB (the icons the source bar shows for
     * those modes). The dashboard reads no other slot; they hold no icon (0).
     */
    public static final int[] PREDEFINED_SOURCE_ICONS = {
            0, 0,
            R.drawable.svg_ic_bluetooth,
            0,
            R.drawable.svg_ic_enable_usb_audio,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            R.drawable.svg_ic_sd_card,
            0,
            R.drawable.svg_ic_enable_gamerchat,
            R.drawable.svg_ic_enable_bt_and_usb,
            R.drawable.svg_ic_enable_sdcard_and_usb,
    };
}
