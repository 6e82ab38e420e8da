package com.fennolor.logic.sbxapplogic;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.definitions.DeviceInfoV2;

/**
 * Builds a command for a device behind the connected one (relay, cmd 163), from the command id
 * and its parameters. Unknown commands give null.
 */
public class RelayDevCommManager {

    public static byte[] matchRelayCommand(int command, Object[] params, CtProtocolMgr protocolMgr) {
        switch (command) {
            case 9: {
                // device information V2: params[0] the operation, params[1] the firmware index
                int operation = ((Number) params[0]).intValue();
                if (operation == DeviceInfoV2.OPERATIONS.FIRMWARE_VER.getValue()) {
                    return protocolMgr.getDeviceFWVersionV2(((Number) params[1]).intValue());
                }
                return protocolMgr.getGeneralDeviceInformation();
            }
            case 35:
                // audio level: params[0] the level index
                return protocolMgr.getAudioLvl(0, ((Number) params[0]).intValue());
            case 39:
                return protocolMgr.getBatteryLevel();
            default:
                return null;
        }
    }
}
