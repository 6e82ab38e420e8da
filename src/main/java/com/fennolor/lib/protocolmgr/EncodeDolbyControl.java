/*
 * Every method takes its op from the caller as cmdID, then builds a cmd 99 (0x63) short frame.
 */
package com.fennolor.lib.protocolmgr;

/**
 * Builds the Dolby control requests (cmd 99): op (cmdID), then the value.
 */
class EncodeDolbyControl {
    private static final int COMMAND_ID = 99;

    /**
     * These three get methods build identical frames for the same cmdID.
     */
    static byte[] getDolbyControlSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getDolbyAudioProcessModeSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getDolby(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] setDolby(int cmdID, int mode) {
        // Payload: op, then mode (2 bytes).
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(mode).build();
    }
}
