/*
 * Builds the subwoofer/satellite requests. Each request is told apart by its own command id rather
 * than by an op byte. All but toggleLinkOffMode send the command id alone; that one adds the mode
 * as a single byte.
 */
package com.fennolor.lib.protocolmgr;

/**
 * Builds the subwoofer/satellite system requests: one command each, no op; queries carry no payload.
 */
class EncodeSubwooferSetup {
    /**
     * The ids are not contiguous (65, 66, 69, 73, 74, 76), and each method uses exactly one of
     * them, so a new request needs its own constant.
     */
    private static final int DEVICE_STATUS_COMMAND_ID = 65;
    private static final int SUB_FEATURE_SUPPORT_COMMAND_ID = 66;
    private static final int START_APPS_LINKING_COMMAND_ID = 69;
    private static final int STOP_APPS_LINKING_COMMAND_ID = 73;
    private static final int TOGGLE_LINK_OFF_MODE_COMMAND_ID = 74;
    private static final int RESET_CONFIGURATION_COMMAND_ID = 76;

    static byte[] deviceStatus() {
        return new EncodeFrame(DEVICE_STATUS_COMMAND_ID).build();
    }

    /**
     * mode goes through u8 unchecked, so the caller must keep it within one byte.
     */
    static byte[] toggleLinkOffMode(int mode) {
        return new EncodeFrame(TOGGLE_LINK_OFF_MODE_COMMAND_ID).u8(mode).build();
    }

    static byte[] startAppsLinking() {
        return new EncodeFrame(START_APPS_LINKING_COMMAND_ID).build();
    }

    static byte[] stopAppsLinking() {
        return new EncodeFrame(STOP_APPS_LINKING_COMMAND_ID).build();
    }

    static byte[] systemSubFeatureSupportQuery() {
        return new EncodeFrame(SUB_FEATURE_SUPPORT_COMMAND_ID).build();
    }

    static byte[] resetSystemConfiguration() {
        return new EncodeFrame(RESET_CONFIGURATION_COMMAND_ID).build();
    }
}
