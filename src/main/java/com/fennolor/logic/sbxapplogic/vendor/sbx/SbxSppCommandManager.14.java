package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Bundle;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import java.util.ArrayList;

/**
 * All state is static, so this class tracks one device, one handler and one previous mode at a
 * time, shared across every caller.
 */
public class SbxSppCommandManager {

    /* ***************************************************************
	 *      Device Mode Control Callback
	 * ***************************************************************
	 */

    private static int mPingTimeOutCount = 0;
    /**
     * Holds DeviceMode.MODES.getValue() of the last reported active mode. It starts at -1 until
     * the first GET_DEVICE_MODE response is processed.
     */
    private static int mLastDeviceMode = -1;
    private static SbxDevice mDevice = null;
    public static Handler mHandler = null;
    /**
     * Only used to decide whether the OTT rescheduling applies to the connected device.
     */
    private static String mHandlerDeviceName;
    /**
     * This class only ever sets this to true, after a GET_DEVICE_MODE response has been stored.
     */
    public static boolean sIsGetDeviceMode = false;

    /**
     * Handles device-mode responses by operation and writes the results into the shared SbxDevice.
     * Each handled operation except the support list then notifies the app.
     */
    private static void deviceModeCtrlCallback(CtProtocolMgrCallbackWrapper callbackWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback]");

        // Returning before any parameter is read leaves device state and the app untouched when
        // the connection check fails.
        if (!isValidConnection()) {
            return;
        }

        // parameter 0 is not read here; the operation is parameter 1
        int index = 1;
        Bundle bundle = new Bundle();
        // Parameters are read strictly in order with index++, so the read order in each case must
        // match the order in which the callback packs them. Inserting or skipping a read shifts
        // every later value. op must be non-null, because switching on a null enum throws
        // NullPointerException.
        DeviceMode.OPERATIONS op = (DeviceMode.OPERATIONS) callbackWrapper.getParam(index++);


        switch (op) {
            case GET_DEVICE_MODE: {
                DeviceMode.MODES activeDeviceMode = (DeviceMode.MODES) callbackWrapper.getParam(index++);

                int deviceModeListMask = (int) callbackWrapper.getParam(index++);
                int mode_index = (int) callbackWrapper.getParam(index++);
                Log.d("SbxAppLogic.SbxSppCommandManager", " activeDeviceMode " + activeDeviceMode + " index : " + mode_index);
                // map the protocol mode to the app's device mode code
                switch (activeDeviceMode) {
                    case BLUETOOTH:
                        // Each branch stores a fixed numeric code together with the instance
                        // index. For example, OTT_PLAYBACK with index 0 gives ACTIVE_DEVICE_MODE
                        // 26 and ACTIVE_DEVICE_MODE_INDEX 0.
                        mDevice.ACTIVE_DEVICE_MODE = 0;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case SD_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 1;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case SD_PLAYBACK_RECORDING:
                        mDevice.ACTIVE_DEVICE_MODE = 10;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case HDMI_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 23;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case RCA_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 24;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case OPTICAL_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 25;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case OTT_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 26;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case USB_FLASH_DRIVE_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 2;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case HDMI_ARC_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 27;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case AUX_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 3;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case COMPUTER_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 5;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case USB_MASS_STORAGE:
                        mDevice.ACTIVE_DEVICE_MODE = 29;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case BLUETOOTH_WITH_USB_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 30;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case SDCARD_WITH_USB_PLAYBACK:
                        mDevice.ACTIVE_DEVICE_MODE = 31;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                    case MUSICCALL:
                        mDevice.ACTIVE_DEVICE_MODE = 32;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;

                    case WIFI_PLAYBACK:
                    default:
                        // WIFI_PLAYBACK and any mode not listed above, including any added to
                        // DeviceMode.MODES later, all map to code 28.
                        mDevice.ACTIVE_DEVICE_MODE = 28;
                        mDevice.ACTIVE_DEVICE_MODE_INDEX = mode_index;
                        break;
                }
                // The mask is stored exactly as received; the app callback below gets the same raw
                // value.
                mDevice.DEVICE_MODE_LIST_MASK = deviceModeListMask;

                Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] active device mode - " + activeDeviceMode);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] device mode list mask - " + deviceModeListMask);

                Log.d("SbxAppLogic.SbxSppCommandManager", "HmDevice.ACTIVE_DEVICE_MODE "+mDevice.ACTIVE_DEVICE_MODE+" mDevice.ACTIVE_DEVICE_MODE_INDEX "+mDevice.ACTIVE_DEVICE_MODE_INDEX);
                try
                {
                    // On this device type the block runs both when entering OTT_PLAYBACK and when
                    // leaving it, because mLastDeviceMode still holds the previous mode. Either
                    // way message 137 is pushed back by another 5000 ms and the ping timeout count
                    // starts again from zero.
                    if(DeviceUtils.isAVATAR(mHandlerDeviceName) &&
                            ((activeDeviceMode == DeviceMode.MODES.OTT_PLAYBACK) ||
                                    (mLastDeviceMode == DeviceMode.MODES.OTT_PLAYBACK.getValue())))
                    {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "active Mode " + activeDeviceMode + " mLastDeviceMode " + mLastDeviceMode);
                        // Without a handler the rescheduling is skipped, and the ping timeout
                        // count keeps its value.
                        if(mHandler != null)
                        {
                            // restart the delayed message 137
                            mHandler.removeMessages(137);
                            mHandler.sendEmptyMessageDelayed(137, 5000L);
                            mPingTimeOutCount = 0;
                        }
                    }
                }
                catch(Exception ex)
                {
                    // Exceptions from the handler work are printed and swallowed, so
                    // sIsGetDeviceMode is still set and the app callback below still fires.
                    ex.printStackTrace();
                }
                finally
                {
                    // This sits in finally so the previous-mode record is updated even if the
                    // handler work throws. The next GET_DEVICE_MODE response compares against it
                    // to detect leaving OTT_PLAYBACK.
                    mLastDeviceMode = activeDeviceMode.getValue();
                }
                // This is set before the app callback, so listeners reacting to onUpdateDeviceMode
                // already see it as true.
                sIsGetDeviceMode = true;
                // The listener receives the protocol enum, not the numeric code stored in
                // ACTIVE_DEVICE_MODE.
                runAppCallback(ConsoleCallbackMethod.onUpdateDeviceMode,
                        new CallbackData().addParam(activeDeviceMode)
                                .addParam(deviceModeListMask));
            }

            break;
            case GET_DEVICE_MODE_SUPPORT: {
                int deviceModeCount = (int) callbackWrapper.getParam(index++);
                int[] deviceModeList = (int[]) callbackWrapper.getParam(index++);
                int[] deviceModeProperty = (int[]) callbackWrapper.getParam(index++);
                int[] deviceModeTotalInstance = (int[]) callbackWrapper.getParam(index++);
                // The lists and totals are reset first, so a repeated support response replaces
                // the earlier result instead of appending to it.
                mDevice.SWAPABLE_DEVICE_MODE_LIST.clear();
                mDevice.SUPPORTED_DEVICE_MODE_LIST.clear();
                mDevice.SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE = 0;
                mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE = 0;
                // This loop runs to deviceModeList.length, not to deviceModeCount, so
                // deviceModeTotalInstance must be at least as long as deviceModeList. SD and USB
                // flash entries go into both the swappable and supported lists; every other known
                // mode goes only into the supported list. For example, an SD entry with 2
                // instances adds "card_sdcard_1" and "card_sdcard_2" to both lists and raises both
                // totals by 2.
                for (int xx = 0; xx < deviceModeList.length; xx++) {
                    if (deviceModeList[xx] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SWAPABLE_DEVICE_MODE_LIST.add("card_sdcard_"
                                    + (ii + 1));
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_sdcard_"
                                    + (ii + 1));
                            mDevice.SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE++;
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK
                            .getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SWAPABLE_DEVICE_MODE_LIST.add("card_usb_"
                                    + (ii + 1));
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_usb_"
                                    + (ii + 1));
                            mDevice.SWAPABLE_DEVICE_MODE_TOTAL_INSTANCE++;
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_HDMI_"
                                    + (ii + 1));
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_OPTICAL_"
                                    + (ii + 1));
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_AUX_"
                                    + (ii + 1));
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            // RCA, OTT, WIFI, HDMI ARC, Bluetooth and the remaining single-name
                            // modes add the same unsuffixed name once per instance. Two RCA
                            // instances give two "card_RCA" entries.
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_RCA");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_ANDROID_TV");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_WIFI_AUDIO");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_HDMI_ARC");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST.add("card_Bluetooth");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH_WITH_USB_PLAYBACK
                            .getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_BTwithUSB");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.SDCARD_WITH_USB_PLAYBACK
                            .getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_SDwithUSB");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_Computer");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_MASS_STORAGE.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_Mass_Storage");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else if (deviceModeList[xx] == DeviceMode.MODES.MUSICCALL.getValue()) {
                        for (int ii = 0; ii < deviceModeTotalInstance[xx]; ii++) {
                            mDevice.SUPPORTED_DEVICE_MODE_LIST
                                    .add("card_GamerChat");
                            mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                        }
                    } else {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "else ??? ");
                        // An unrecognised mode adds one to ALL_DEVICE_MODE_TOTAL_INSTANCE whatever
                        // its instance count, but adds no list entry.
                        // ALL_DEVICE_MODE_TOTAL_INSTANCE can therefore exceed
                        // SUPPORTED_DEVICE_MODE_LIST.size().
                        mDevice.ALL_DEVICE_MODE_TOTAL_INSTANCE++;
                    }
                }

                // These loops only log; no app callback is sent for the support list.
                for (int xx = 0; xx < mDevice.SUPPORTED_DEVICE_MODE_LIST.size(); xx++) {
                    Log.d("SbxAppLogic.SbxSppCommandManager", "device mode list " + mDevice.SUPPORTED_DEVICE_MODE_LIST.get(xx));
                }
                for (int xx = 0; xx < mDevice.SWAPABLE_DEVICE_MODE_LIST.size(); xx++) {
                    Log.d("SbxAppLogic.SbxSppCommandManager", "swapable device mode list " + mDevice.SWAPABLE_DEVICE_MODE_LIST.get(xx));
                }
            }
            break;
            case GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT: {
                boolean[] customnameSupport = (boolean[]) callbackWrapper.getParam(index++);
                int customnamelength = (int) callbackWrapper.getParam(index++);

                int device_mode = (int) callbackWrapper.getParam(index++);
                int device_mode_instance = (int) callbackWrapper.getParam(index++);
                int device_custom_name_index = (int) callbackWrapper.getParam(index++);

                // customnameSupport needs at least two entries: index 0 goes to the get-support
                // list and index 1 to the set-support list. These lists, and the length list, are
                // never cleared here. Each response appends one entry in arrival order, so their
                // positions line up only if responses arrive in a consistent order.
                mDevice.DEVICE_MODE_GET_CUSTOM_SUPPORT.add(customnameSupport[0]);
                mDevice.DEVICE_MODE_SET_CUSTOM_SUPPORT.add(customnameSupport[1]);
                mDevice.DEVICE_MODE_CUSTOM_LENGTH.add(customnamelength);
                Log.d("SbxAppLogic.SbxSppCommandManager", "customNamelength : " + customnamelength);

            }
            break;
            case GET_DEVICE_MODE_CUSTOM_NAME: {
                int device_mode = (int) callbackWrapper.getParam(index++);
                int device_mode_instance = (int) callbackWrapper.getParam(index++);
                int device_custom_index = (int) callbackWrapper.getParam(index++);

                String name = (String) callbackWrapper.getParam(index++);
                int mode = (int) callbackWrapper.getParam(index++);
                int instance = (int) callbackWrapper.getParam(index++);

                // Every name received is appended here as well as stored in a per-mode field
                // below, so this list grows by one for each response.
                mDevice.DEVICE_MODE_CUSTOM_NAME.add(name);

                Log.d("SbxAppLogic.SbxSppCommandManager", "result of Custom Name : " + name);

                if (mDevice != null) {
                    if (mode == DeviceMode.MODES.BLUETOOTH.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_BLUETOOTH = name;
                    } else if (mode == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                        // Instances are zero-based. SD and HDMI store instances 0 to 3, optical
                        // and USB store 0 to 1, and a name for any other instance is dropped. The
                        // app callback below still fires with that mode and instance.
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_2_PLAYBACK = name;
                                break;
                            case 2:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_3_PLAYBACK = name;
                                break;
                            case 3:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_SDCARD_4_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_AUX_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_2_PLAYBACK = name;
                                break;
                            case 2:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_3_PLAYBACK = name;
                                break;
                            case 3:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_4_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_RCA_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_OPTICAL_2_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_OTT_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                        switch (instance) {
                            case 0:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_USB_1_PLAYBACK = name;
                                break;
                            case 1:
                                mDevice.DEVICE_MODE_CUSTOM_NAME_USB_2_PLAYBACK = name;
                                break;
                        }
                    } else if (mode == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_HDMI_ARC_PLAYBACK = name;
                    } else if (mode == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                        mDevice.DEVICE_MODE_CUSTOM_NAME_WIFI_PLAYBACK = name;
                    }
                }
                // The callback passes only mode and instance; receivers read the name from the
                // device fields above.
                runAppCallback(ConsoleCallbackMethod.onUpdateDeviceModeCustomName,
                        new CallbackData().addParam(mode).addParam(instance));
            }
            break;
            case GET_DEVICE_MODE_AVAILABILITY: {
                int deviceModeCount = (int) callbackWrapper.getParam(index++);
                int storage = (int) callbackWrapper.getParam(index++);
                int[] deviceModeList = (int[]) callbackWrapper.getParam(index++);
                int[] deviceModeValue = (int[]) callbackWrapper.getParam(index++);
                // The loop is bounded by deviceModeCount, so both arrays must hold at least that
                // many entries. Bit n of a value enables instance n+1. For example, an SD value of
                // 0x05 enables SD cards 1 and 3 and disables 2 and 4. Modes that do not appear in
                // the list keep their earlier flags.
                for (int xx = 0; xx < deviceModeCount; xx++) {
                    if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH.getValue()) {
                        // Single-instance modes look only at bit 0 and ignore any higher bits.
                        mDevice.ENABLE_DEVICE_MODE_BLUETOOTH = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.SD_PLAYBACK.getValue()) {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK);
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK = (deviceModeValue[xx] & 0x04) != 0;
                        mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK = (deviceModeValue[xx] & 0x08) != 0;

                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_2_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_3_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_4_PLAYBACK);

                    }
                    else if (deviceModeList[xx] == DeviceMode.MODES.SD_PLAYBACK_RECORDING.getValue()) {

                        mDevice.ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", " ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SDCARD_RECORD_PLAYBACK);
                    }
                    else if (deviceModeList[xx] == DeviceMode.MODES.AUX_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_AUX_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_HDMI_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_HDMI_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                        mDevice.ENABLE_DEVICE_MODE_HDMI_3_PLAYBACK = (deviceModeValue[xx] & 0x04) != 0;
                        mDevice.ENABLE_DEVICE_MODE_HDMI_4_PLAYBACK = (deviceModeValue[xx] & 0x08) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.RCA_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_RCA_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OPTICAL_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_OPTICAL_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_OPTICAL_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.OTT_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_OTT_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue()) {
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "BEFORE ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK);
                        mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK = (deviceModeValue[xx] & 0x02) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_1_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_1_PLAYBACK);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_USB_2_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_USB_2_PLAYBACK);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_HDMI_ARC_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.WIFI_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_WIFI_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                    } else if (deviceModeList[xx] == DeviceMode.MODES.COMPUTER_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_COMPUTER_PLAYBACK);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.USB_MASS_STORAGE.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_MASS_STORAGE = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_MASS_STORAGE : " + mDevice.ENABLE_DEVICE_MODE_MASS_STORAGE);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.BLUETOOTH_WITH_USB_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_BT_WITH_USB_PLAYBACK);
                    } else if (deviceModeList[xx] == DeviceMode.MODES.SDCARD_WITH_USB_PLAYBACK.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK : " + mDevice.ENABLE_DEVICE_MODE_SD_WITH_USB_PLAYBACK);
                    }else if (deviceModeList[xx] == DeviceMode.MODES.MUSICCALL.getValue()) {
                        mDevice.ENABLE_DEVICE_MODE_MUSICCALL = (deviceModeValue[xx] & 0x01) != 0;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "AFTER ENABLE_DEVICE_MODE_MUSICCALL : " + mDevice.ENABLE_DEVICE_MODE_MUSICCALL);
                    }
                }
                // No parameters are sent; listeners read the ENABLE_DEVICE_MODE_* flags from the
                // device.
                runAppCallback(ConsoleCallbackMethod.onUpdateDeviceModeAvailability, new CallbackData());
            }
            break;
            // Unhandled operations are only logged and return without any app callback.
            default:

                Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceModeCtrlCallback] - Unknown Device Mode Operation in callback: " + op.name());
            return;
        }
    }

}
