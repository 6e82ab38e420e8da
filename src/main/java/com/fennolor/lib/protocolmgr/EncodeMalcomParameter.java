package com.fennolor.lib.protocolmgr;

/**
 * Builds the Malcolm parameter requests: set (cmd 18) and get (cmd 17) with the layout of the get reply, and the sub-feature query (cmd 16).
 */
class EncodeMalcomParameter {
    private static final int SUB_FEATURE_SUPPORT_COMMAND_ID = 16;
    private static final int GET_PARAM_COMMAND_ID = 17;
    private static final int SET_PARAM_COMMAND_ID = 18;

    /** The number of parameters, then per parameter its module, command id and value (float bits, 32-bit). */
    static byte[] setParam(int[] moduleID, int[] paramID, float[] paramValue) {
        EncodeFrame frame = new EncodeFrame(SET_PARAM_COMMAND_ID).u8(moduleID.length);
        for (int i = 0; i < moduleID.length; i++) {
            frame.u8(moduleID[i]).u8(paramID[i]).le32(Float.floatToIntBits(paramValue[i]));
        }
        return frame.build();
    }

    /** The number of parameters, then per parameter its module and command id. */
    static byte[] getParam(int numOfBuffer, int[] moduleID, int[] paramID) {
        EncodeFrame frame = new EncodeFrame(GET_PARAM_COMMAND_ID).u8(numOfBuffer);
        for (int i = 0; i < numOfBuffer; i++) {
            frame.u8(moduleID[i]).u8(paramID[i]);
        }
        return frame.build();
    }

    static byte[] getMalcolmSubfeatureSupport() {
        return new EncodeFrame(SUB_FEATURE_SUPPORT_COMMAND_ID).build();
    }
}
