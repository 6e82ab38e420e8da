package com.fennolor.lib.protocolmgr;

/**
 * Builds the factory reset request (cmd 13): the device type to reset.
 */
class EncodeFactoryReset {
    private static final int COMMAND_ID = 13;

    static byte[] generalFactoryReset(int deviceType) {
        return new EncodeFrame(COMMAND_ID).u8(deviceType).build();
    }
}
