package com.fennolor.lib.protocolmgr;

/**
 * Builds the maximum payload size query (cmd 3), which has no payload.
 */
class EncodeMaxPayloadSize {
    private static final int COMMAND_ID = 3;

    static byte[] getMaxPayloadSize() {
        return new EncodeFrame(COMMAND_ID).build();
    }
}
