package com.fennolor.apps.xficonnect;

import android.content.Context;

import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 * Lighting of the connected device. LEDModes holds what the lighting page lists: the motions, in
 * the order of its positions (static, aurora, wave, pulsate, custom, colour cycle), and the
 * colour/speed presets. init asks a connected lighting device (AIR GAMER) for its LED information,
 * its supported modes and its current mode, so the lighting pages start from the device's state.
 */
public class SbxLEDManager {
    private static final String TAG = "XFIConnect.SbxLEDManager";

    public static class LEDModes {
        public static final int[] LIGHTING_MOTION = {
                R.string.led_motion_static, R.string.led_motion_aurora, R.string.led_motion_wave,
                R.string.led_motion_pulsate, R.string.led_motion_custom, R.string.led_motion_colour_cycle};
        public static final int[] PREDEFINED_ITEMS_STRID = {R.string.led_item_predefined, R.string.led_item_custom};
    }

    public static void init(Context context) {
        SbxDeviceManager deviceManager = SbxDeviceManager.getInstance();
        SbxDevice device = deviceManager.getDevice();
        if (!deviceManager.isDeviceConnected() || device == null || !DeviceUtils.isOptimusBT(device.NAME)) {
            Log.d(TAG, "[init] no lighting device connected");
            return;
        }
        Log.d(TAG, "[init] reading the lighting state of " + device.NAME);
        deviceManager.getRemoteManager().getLEDInfo(LEDControl.OPERATIONS.GET_LED_INFO.getValue());
        deviceManager.getRemoteManager().getLEDSupportedModes(LEDControl.OPERATIONS.GET_SUPPORTED_MODES.getValue());
        deviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), LEDControl.TARGET_TYPE.MODE.getValue());
    }
}
