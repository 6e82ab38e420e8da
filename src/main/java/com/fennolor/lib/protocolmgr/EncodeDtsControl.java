/*
 * Each method builds one short frame for cmd 105 (0x69): an op, which is the caller's featureMask
 * or a fixed DtsControl op, then at most one value byte.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DtsControl;

/**
 * Builds the DTS control requests (cmd 105): op, then the value.
 */
class EncodeDtsControl {
    private static final int COMMAND_ID = 105;

    /** featureMask is the get op (a DtsControl.OPERATIONS value). */
    static byte[] get(int featureMask) {
        // The payload is one byte, so the result is 0x5A, 0x69, 1, featureMask.
        return new EncodeFrame(COMMAND_ID).u8(featureMask).build();
    }

    /** featureMask is the set op. */
    static byte[] setEnableState(int featureMask, int enable) {
        return new EncodeFrame(COMMAND_ID).u8(featureMask).u8(enable).build();
    }

    /**
     * The percentage goes in one byte: 75 becomes 0x4B.
     */
    static byte[] setDynamicRangeControlScale(int scaleInPercentage) {
        return new EncodeFrame(COMMAND_ID).u8(DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue()).u8(scaleInPercentage).build();
    }

    static byte[] setDialogNormalizationLevel(int dialogNormalizationLevel) {
        return new EncodeFrame(COMMAND_ID).u8(DtsControl.OPERATIONS.SET_DIALOG_CONTROL_LEVEL.getValue()).u8(dialogNormalizationLevel).build();
    }

    static byte[] setVirtualizationMode(int mode) {
        return new EncodeFrame(COMMAND_ID).u8(DtsControl.OPERATIONS.SET_VIRTUALIZATION_MODE.getValue()).u8(mode).build();
    }

    /**
     * The only method here with a fixed op and no value byte.
     */
    static byte[] getVirtualizationMode() {
        return new EncodeFrame(COMMAND_ID).u8(DtsControl.OPERATIONS.GET_VIRTUALIZATION_MODE.getValue()).build();
    }
}
