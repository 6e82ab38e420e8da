/*
 * Builds karaoke request frames where the caller supplies the operation byte itself, so the
 * support and get requests produce identical bytes for the same cmdID.
 */
package com.fennolor.lib.protocolmgr;

/**
 * Builds the karaoke control requests (cmd 100): op (cmdID), then the value.
 */
class EncodeKaraokeControl {
    private static final int COMMAND_ID = 100;

    static byte[] getKaraokeSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    /**
     * The control value and the preset id each go out as one byte after the operation.
     */
    static byte[] setKaraoke(int cmdID, int control) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(control).build();
    }

    static byte[] getKaraoke(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] setReverbPreset(int cmdID, int presetID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(presetID).build();
    }
}
