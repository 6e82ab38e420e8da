/*
 * Builds the command 102 requests. The op byte comes from SpotifyControl.OPERATIONS rather than
 * from the caller, and the headset id follows it. Save, delete and play also append a preset id,
 * while the queries and reset end after the headset id. Each call starts a new EncodeFrame, and no
 * state is kept between calls.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;

/**
 * Builds the Spotify control requests (cmd 102): op, the headset id, then the preset id.
 */
class EncodeSpotifyControl {
    private static final int COMMAND_ID = 102;

    /**
     * Id fills the same byte that headsetID fills in the other requests.
     */
    static byte[] getSpotifySupport(int Id) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.GET_SUPPORT.getValue()).u8(Id).build();
    }

    static byte[] getSpotifyNumPreset(int headsetID) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.GET_NUM_PRESET.getValue()).u8(headsetID).build();
    }

    /**
     * Save, delete and play share the same layout: op, headset byte, preset byte. Only the op
     * value tells them apart.
     */
    static byte[] saveSpotifyPreset(int headsetID, int presetId) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.SAVE_PRESET.getValue()).u8(headsetID).u8(presetId).build();
    }

    static byte[] deleteSpotifyPreset(int headsetID, int presetId) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.DELETE_PRESET.getValue()).u8(headsetID).u8(presetId).build();
    }

    static byte[] playSpotifyPreset(int headsetID, int presetId) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.PLAY_PRESET.getValue()).u8(headsetID).u8(presetId).build();
    }

    /**
     * The reset covers the headset as a whole, so no preset byte is sent.
     */
    static byte[] resetSpotifyPreset(int headsetID) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.RESET_PRESETS.getValue()).u8(headsetID).build();
    }

    static byte[] getSpotifyPresetEmptyMask(int headsetID) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK.getValue()).u8(headsetID).build();
    }

    static byte[] getSpotifyStreamingState(int headsetID) {
        return new EncodeFrame(COMMAND_ID).u8(SpotifyControl.OPERATIONS.GET_STREAMING_STATE.getValue()).u8(headsetID).build();
    }
}
