package com.fennolor.lib.protocolmgr;

/**
 * Builds the speaker preset requests (cmd 43): op (cmdID), then the preset mask (32-bit).
 */
class EncodeSpeakerPresetSelectionCtrl {
    private static final int COMMAND_ID = 43;

    static byte[] getSpeakerPresetSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getSpeakerPreset(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] setSpeakerPreset(int cmdID, int presetMask) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le32(presetMask).build();
    }
}
