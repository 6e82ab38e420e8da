/*
 * Builds the single headset connection request: command 14 carrying only the connection-info
 * operation byte, with no parameters.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.HeadsetConnectionInfo;

/**
 * Builds the headset connection query (cmd 14).
 */
class EncodeHeadsetConnectionInfo {
    private static final int COMMAND_ID = 14;

    static byte[] getHeadsetConnectionInfo() {
        return new EncodeFrame(COMMAND_ID).u8(HeadsetConnectionInfo.OPERATIONS.HEADSET_CONNECTION_INFO.getValue()).build();
    }
}
