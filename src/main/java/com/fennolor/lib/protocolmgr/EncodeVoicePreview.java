package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.VoicePreview;

/**
 * Builds the voice preview requests (part of cmd 159): op, peripheral, then the state.
 */
class EncodeVoicePreview {
    private static final int COMMAND_ID = 159;

    static byte[] getEnableState(int peripheralID) {
        return new EncodeFrame(COMMAND_ID).u8(VoicePreview.OPERATIONS.GET_VOICE_PREVIEW_ENABLE_STATE.getValue()).u8(peripheralID).build();
    }

    static byte[] setEnableState(int peripheralID, int enableState) {
        return new EncodeFrame(COMMAND_ID).u8(VoicePreview.OPERATIONS.SET_VOICE_PREVIEW_ENABLE_STATE.getValue())
                .u8(peripheralID).u8(enableState).build();
    }
}
