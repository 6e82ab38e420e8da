package com.fennolor.lib.protocolmgr;

/**
 * Builds the indication requests (cmd 82): op (cmdID), then the indication type (16-bit).
 */
class EncodeIndication {
    private static final int COMMAND_ID = 82;

    static byte[] indicationSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] setIndication(int cmdID, int indicationType) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le16(indicationType).build();
    }
}
