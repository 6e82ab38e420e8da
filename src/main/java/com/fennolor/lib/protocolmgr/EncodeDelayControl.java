package com.fennolor.lib.protocolmgr;

/**
 * Builds the delay control requests (cmd 101): op (cmdID), then the delay (16-bit).
 */
class EncodeDelayControl {
    private static final int COMMAND_ID = 101;

    static byte[] getDelayRangeSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] setDelayControl(int cmdID, int control) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le16(control).build();
    }

    static byte[] getDelayControl(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }
}
