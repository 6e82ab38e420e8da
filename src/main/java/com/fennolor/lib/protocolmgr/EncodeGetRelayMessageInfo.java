/*
 * Builds the two relay-info request frames under one command id; each starts with an operation
 * byte from the GetRelayMessageInfo enum, and only the device-B connection state query adds the
 * headset id.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.GetRelayMessageInfo;

/**
 * Builds the relay information requests (cmd 162).
 */
class EncodeGetRelayMessageInfo {
    private static final int COMMAND_ID = 162;

    static byte[] getDeviceBConnectionState(int headsetID) {
        return new EncodeFrame(COMMAND_ID).u8(GetRelayMessageInfo.OPERATIONS.GET_DEVICE_B_CONNECTION_STATE.getValue()).u8(headsetID).build();
    }

    static byte[] discoverConnectedDevice() {
        return new EncodeFrame(COMMAND_ID).u8(GetRelayMessageInfo.OPERATIONS.DISCOVER_CONNECTED_DEVICE.getValue()).build();
    }
}
