/*
 * Each method returns a frame whose payload is only the op byte: 0x5A, 39, 1, op.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.BatteryLevel;

/**
 * Builds the battery level requests (cmd 39).
 */
class EncodeBatteryLevel {
    private static final int COMMAND_ID = 39;

    static byte[] getBatteryLevelSupport() {
        return new EncodeFrame(COMMAND_ID).u8(BatteryLevel.OPERATIONS.GET_BATTERY_LEVEL_SUPPORT.getValue()).build();
    }

    /**
     * Differs from getBatteryLevelSupport only in the op.
     */
    static byte[] getBatteryLevel() {
        return new EncodeFrame(COMMAND_ID).u8(BatteryLevel.OPERATIONS.GET_BATTERY_LEVEL.getValue()).build();
    }
}
