package com.fennolor.lib.protocolmgr;

/**
 * Builds the Malcolm profile data requests (cmd 23).
 */
class EncodeMalcolmProfileData {
    private static final int COMMAND_ID = 23;

    /**
     * op, type, index, genre mask, size (16-bit), block index, the number of parameters, then per
     * parameter its module, command id and value (float, high byte first), as the GET reply
     * carries them.
     */
    static byte[] setProfileData(int op, int type, int index, int genreMask, int size, int blockIndex, int numOfParams,
                                 int[] moduleIDs, int[] commandIDs, float[] values) {
        EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(op).u8(type).u8(index).u8(genreMask).le16(size).u8(blockIndex)
                .u8(numOfParams);
        for (int i = 0; i < numOfParams; i++) {
            frame.u8(moduleIDs[i]).u8(commandIDs[i]).be32(Float.floatToIntBits(values[i]));
        }
        return frame.build();
    }

    static byte[] getProfileData(int ui_control, int drawerIdx, int drawerCount, int profileMask) {
        return new EncodeFrame(COMMAND_ID).u8(ui_control).u8(drawerIdx).u8(drawerCount).le32(profileMask).build();
    }
}
