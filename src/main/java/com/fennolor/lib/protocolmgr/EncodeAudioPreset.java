/*
 * Each method starts a fresh EncodeFrame and returns build(), giving 0x5A, 0x9F (159 as an
 * unsigned byte), the payload length, and the payload.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.AudioPreset;

/**
 * Builds the audio preset requests (cmd 159): op, preset type (mode), then the preset id (16-bit).
 */
class EncodeAudioPreset {
    private static final int COMMAND_ID = 159;

    static byte[] getActivePreset(int mode) {
        return new EncodeFrame(COMMAND_ID).u8(AudioPreset.OPERATIONS.GET_ACTIVE_PRESET.getValue()).u8(mode).build();
    }

    /**
     * The preset id goes low byte first. Mode 2 with preset 300 gives the payload op, 02, 2C, 01,
     * so the length byte is 4.
     */
    static byte[] setActivePreset(int mode, int activePreset) {
        return new EncodeFrame(COMMAND_ID).u8(AudioPreset.OPERATIONS.SET_ACTIVE_PRESET.getValue()).u8(mode).le16(activePreset).build();
    }

    /**
     * Same bytes as setActivePreset apart from the op.
     */
    static byte[] setActivePresetWithVoicePreview(int mode, int activePreset) {
        return new EncodeFrame(COMMAND_ID).u8(AudioPreset.OPERATIONS.SET_ACTIVE_PRESET_WITH_VOICE_PREVIEW.getValue())
                .u8(mode).le16(activePreset).build();
    }

    static byte[] getSupportedPresets(int mode) {
        return new EncodeFrame(COMMAND_ID).u8(AudioPreset.OPERATIONS.GET_SUPPORTED_PRESETS.getValue()).u8(mode).build();
    }
}
