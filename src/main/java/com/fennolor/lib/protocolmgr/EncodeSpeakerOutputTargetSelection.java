/*
 * Each method builds one command 44 request that starts with the caller's op byte. The setter adds
 * the target selection through le32.
 */
package com.fennolor.lib.protocolmgr;

/**
 * Builds the speaker output target requests (cmd 44): op (cmdID), then the output mask (32-bit).
 */
class EncodeSpeakerOutputTargetSelection {
    private static final int COMMAND_ID = 44;

    /**
     * The op byte comes only from cmdID and is not checked here, so the three getters build
     * identical bytes when given the same cmdID.
     */
    static byte[] getSpeakerOutputSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getSpeakerOutputStatusOnlySupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getSpeakerOutputTarget(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] setSpeakerOutputTarget(int cmdID, long targetSelection) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le32(targetSelection).build();
    }
}
