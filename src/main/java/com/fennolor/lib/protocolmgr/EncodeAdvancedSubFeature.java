package com.fennolor.lib.protocolmgr;

/**
 * Builds the advanced sub-feature support query (cmd 48), which has no payload.
 */
class EncodeAdvancedSubFeature {
    private static final int COMMAND_ID = 48;

    static byte[] getAdvancedSubFeature() {
        return new EncodeFrame(COMMAND_ID).build();
    }
}
