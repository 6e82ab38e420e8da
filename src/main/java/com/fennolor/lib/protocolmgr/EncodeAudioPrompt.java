/*
 * Each method builds one short frame for cmd 153 (0x99). u8 keeps only the low 8 bits of the type
 * and the option.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;

/**
 * Builds the audio prompt requests (cmd 153): op, prompt type, option.
 */
class EncodeAudioPrompt {
    private static final int COMMAND_ID = 153;

    /**
     * Payload: op, type (2 bytes).
     */
    static byte[] supportAudioPromptControl(int type) {
        return new EncodeFrame(COMMAND_ID).u8(AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT.getValue()).u8(type).build();
    }

    static byte[] getAudioPromptControl(int type) {
        return new EncodeFrame(COMMAND_ID).u8(AudioPrompt.OPERATIONS.GET_AUDIO_PROMPT.getValue()).u8(type).build();
    }

    /**
     * Payload: op, type, option (3 bytes).
     */
    static byte[] setAudioPromptcontrol(int type, int option) {
        return new EncodeFrame(COMMAND_ID).u8(AudioPrompt.OPERATIONS.SET_AUDIO_PROMPT.getValue()).u8(type).u8(option).build();
    }
}
