/*
 * Builds the self firmware update requests under command 149. The first four methods take the
 * operation byte from the caller, so the support, last-check and state-get requests produce the
 * same bytes for the same cmdID. The peripheral methods instead fix the operation from the
 * SelfFirmwareUpdate enum.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;

/**
 * Builds the self firmware update requests (cmd 149): op, then the peripheral and action.
 */
class EncodeSelfFirmwareUpdate {
    private static final int COMMAND_ID = 149;

    static byte[] getFirmwareUpdateSupport(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getLastCheckFW(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] getFWUpdateState(int cmdID) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).build();
    }

    static byte[] setFWUpdateState(int cmdID, int action) {
        return new EncodeFrame(COMMAND_ID).u8(cmdID).u8(action).build();
    }

    static byte[] discoverPeripheral() {
        return new EncodeFrame(COMMAND_ID).u8(SelfFirmwareUpdate.OPERATIONS.DISCOVER_PERIPHERAL.getValue()).build();
    }

    /**
     * The peripheral id goes out as one byte; the set request adds the action byte after it.
     */
    static byte[] getPeripheralUpgradeState(int peripheralID) {
        return new EncodeFrame(COMMAND_ID).u8(SelfFirmwareUpdate.OPERATIONS.GET_PERIPHERAL_UPGRADE.getValue()).u8(peripheralID).build();
    }

    static byte[] setPeripheralUpgradeState(int peripheralID, int action) {
        return new EncodeFrame(COMMAND_ID).u8(SelfFirmwareUpdate.OPERATIONS.SET_PERIPHERAL_UPGRADE.getValue()).u8(peripheralID).u8(action).build();
    }
}
