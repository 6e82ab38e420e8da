/*
 * Each method returns a frame whose payload is only the op byte: 0x5A, 40, 1, op.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.BatteryStatus;

/**
 * Builds the battery status requests (cmd 40).
 */
class EncodeBatteryStatus {
    private static final int COMMAND_ID = 40;

    static byte[] getBatteryStatusSupport() {
        return new EncodeFrame(COMMAND_ID).u8(BatteryStatus.OPERATIONS.GET_BATTERY_STATUS_SUPPORT.getValue()).build();
    }

    /**
     * Differs from getBatteryStatusSupport only in the op.
     */
    static byte[] getBatteryStatus() {
        return new EncodeFrame(COMMAND_ID).u8(BatteryStatus.OPERATIONS.GET_BATTERY_STATUS.getValue()).build();
    }
}
