package com.fennolor.lib.protocolmgr;

/**
 * Builds the audio level ranges query (cmd 34): the number of controls, then each control id.
 */
class EncodeAudioLevelRanges {
    private static final int COMMAND_ID = 34;

    static byte[] getAudioLevelRanges(int[] context) {
        EncodeFrame frame = new EncodeFrame(COMMAND_ID).u8(context.length);
        for (int id : context) {
            frame.u8(id);
        }
        return frame.build();
    }
}
