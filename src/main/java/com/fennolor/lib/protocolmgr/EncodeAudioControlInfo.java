package com.fennolor.lib.protocolmgr;

/**
 * Builds the audio control information query (cmd 33), which has no payload.
 */
class EncodeAudioControlInfo {
    private static final int COMMAND_ID = 33;

    static byte[] getAudioCtrlInfo() {
        return new EncodeFrame(COMMAND_ID).build();
    }
}
