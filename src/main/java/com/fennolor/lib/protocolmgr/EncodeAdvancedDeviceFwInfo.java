/*
 * Returns a short frame whose one-byte payload is the crash-info op: 0x5A, 10, 1, op.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.AdvancedDeviceFwInfo;

/**
 * Builds the advanced firmware information request (cmd 10).
 */
class EncodeAdvancedDeviceFwInfo {
    private static final int COMMAND_ID = 10;

    static byte[] getFwCrashInfo() {
        return new EncodeFrame(COMMAND_ID).u8(AdvancedDeviceFwInfo.OPERATIONS.GET_FW_CRASH_INFO.getValue()).build();
    }
}
