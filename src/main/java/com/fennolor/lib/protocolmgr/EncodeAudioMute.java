package com.fennolor.lib.protocolmgr;

/**
 * Builds the audio mute requests (cmd 36): op (cmdID), then the control and mute state, or the port mask (16-bit).
 */
class EncodeAudioMute {
    private static final int COMMAND_ID = 36;

    static byte[] setAudioMute(int cmdID, int deviceID, int muteType) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(deviceID).u8(muteType).build();
    }

    static byte[] getAudioMute(int cmdID, int portMask) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le16(portMask).build();
    }
}
