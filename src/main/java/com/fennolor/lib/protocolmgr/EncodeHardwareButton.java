package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.HardwareButton;

/**
 * Builds the hardware button requests (cmd 38): op, the button type, then the button and state.
 */
class EncodeHardwareButton {
    private static final int COMMAND_ID = 38;

    static byte[] getSupportHardwareButton(int type) {
        return new EncodeFrame(COMMAND_ID).u8(HardwareButton.OPERATIONS.HW_SUPPORT.getValue()).u8(type).build();
    }

    static byte[] getHardwareButtonSupportedState(int type, int button) {
        return new EncodeFrame(COMMAND_ID).u8(HardwareButton.OPERATIONS.HW_BTN_SUPPORTED_STATE.getValue()).u8(type).u8(button).build();
    }

    static byte[] setHardwareButton(int type, int button, int state) {
        return new EncodeFrame(COMMAND_ID).u8(HardwareButton.OPERATIONS.HW_BTN_SET.getValue()).u8(type).u8(button).u8(state).build();
    }

    static byte[] getHardwareButton(int type, int button) {
        return new EncodeFrame(COMMAND_ID).u8(HardwareButton.OPERATIONS.HW_BTN_GET.getValue()).u8(type).u8(button).build();
    }

    static byte[] getEnableHardwareButtonState(int type) {
        return new EncodeFrame(COMMAND_ID).u8(HardwareButton.OPERATIONS.HW_BTN_GET_ENABLE_STATE.getValue()).u8(type).build();
    }

    /** type is the op here (HW_BTN_SUPPORTED_OPTION), option the button. */
    static byte[] getHardwareButtonSupportedOptions(int type, int option) {
        return new EncodeFrame(COMMAND_ID).u8(type).u8(option).build();
    }

    /** type is the op here (HW_BTN_SET_ENABLE_STATE_OPTION). */
    static byte[] setEnabledStateOptions(int type, int enableState, int support) {
        return new EncodeFrame(COMMAND_ID).u8(type).u8(enableState).u8(support).build();
    }

    /** type is the op here (HW_BTN_GET_ENABLE_STATE_OPTION), state the button. */
    static byte[] getEnabledStateOptions(int type, int state) {
        return new EncodeFrame(COMMAND_ID).u8(type).u8(state).build();
    }
}
