/*
 * Builds the megaphone requests under command 160: getting and setting the shortcut preset, and a
 * firmware version query; only the set request carries a parameter, the preset id in 16 bits.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.Megaphone;

/**
 * Builds the megaphone requests (cmd 160): op, then the preset id (16-bit).
 */
class EncodeMegaphone {
    private static final int COMMAND_ID = 160;

    static byte[] getShortcutPreset() {
        return new EncodeFrame(COMMAND_ID).u8(Megaphone.OPERATIONS.GET_SHORTCUT_PRESET.getValue()).build();
    }

    static byte[] setShortcutPreset(int activePresetID) {
        return new EncodeFrame(COMMAND_ID).u8(Megaphone.OPERATIONS.SET_SHORTCUT_PRESET.getValue()).le16(activePresetID).build();
    }

    static byte[] getMegaphoneFirmwareVersion() {
        return new EncodeFrame(COMMAND_ID).u8(Megaphone.OPERATIONS.QUERY_FIRMWARE_VERSION.getValue()).build();
    }
}
