package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;

/**
 * Builds the relayed command request (cmd 163): op, target, the relayed frame's length, then the frame.
 */
class EncodeRelayDevComm {
    private static final int COMMAND_ID = 163;

    static byte[] getRelayCommand(int headsetID, int sizeofRelayedCmd, byte[] relayedCommand) {
        return new EncodeFrame(COMMAND_ID).u8(RelayDevComm.OPERATIONS.RELAY_COMMAND.getValue()).u8(headsetID)
                .u8(sizeofRelayedCmd).bytes(relayedCommand, 0, sizeofRelayedCmd).build();
    }
}
