/*
 * Every method takes the op from the caller as cmdID. Each builds a cmd 57 (0x39) short frame with
 * the mask and values written as 32-bit little-endian.
 */
package com.fennolor.lib.protocolmgr;

/**
 * Builds the feature control requests (cmd 57): the op (cmdID, a FeatureControl.OPERATIONS value), the feature mask and state (32-bit).
 */
class EncodeFeatureControl {
    private static final int COMMAND_ID = 57;

    /**
     * These five get methods produce identical op-only frames; only the cmdID passed differs.
     */
    static byte[] getFeatureControlSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getFeatureControlStatusOnly(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getFeatureControlSetOnly(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getFeatureControl(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] queryfeatureControlInfo(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    /**
     * The payload is 9 bytes and the frame 12. A mask of 4 goes out as 04 00 00 00; le32 keeps
     * only the low 32 bits of the int widened to long.
     */
    static byte[] setFeatureControl(int cmdID, int mask, int state) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le32(mask).le32(state).build();
    }

    /**
     * Payload: op, then mask (5 bytes).
     */
    static byte[] getAdditionalParameter(int cmdID, int mask) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le32(mask).build();
    }

    static byte[] setAdditionalParameter(int cmdID, int mask, int param) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).le32(mask).le32(param).build();
    }
}
