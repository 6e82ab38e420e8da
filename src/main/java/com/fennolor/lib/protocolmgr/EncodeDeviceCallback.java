package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;

/**
 * Builds the app's answers to device callbacks (cmd 150): ACK op, the reserved byte, then the answer: a status, or the callback answered and its value.
 */
class EncodeDeviceCallback {
    private static final int COMMAND_ID = 150;

    static byte[] sendAck(int reserved, int ack) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceCallback.OPERATIONS.ACK.getValue()).u8(reserved).u8(ack).build();
    }

    /** The app's version as UTF-8 after its length. */
    static byte[] sendVersion(int reserved, String version) {
        byte[] text = version.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return new EncodeFrame(COMMAND_ID).u8(DeviceCallback.OPERATIONS.ACK.getValue()).u8(reserved)
                .u8(DeviceCallback.CALLBACKMASK.GET_VERSION.getValue()).u8(text.length).bytes(text).build();
    }

    /** The time as seconds since the epoch (32-bit). */
    static byte[] sendTime(int reserved, long time) {
        return new EncodeFrame(COMMAND_ID).u8(DeviceCallback.OPERATIONS.ACK.getValue()).u8(reserved)
                .u8(DeviceCallback.CALLBACKMASK.GET_TIME.getValue()).le32(time).build();
    }
}
