package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Handler;
import android.os.Message;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.DataStore;
import com.fennolor.lib.protocolmgr.definitions.DtsControl;
import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.logic.sbxapplogic.WifiUtils;

/*
 * Static helpers that queue device commands on a shared handler, covering DTS
 * control, Bluetooth headphone, Karaoke, Wi-Fi, data store, speaker preset,
 * firmware and device information requests.
 */
public class SbxSppCommandManager {

    /** The handler. */
    public static Handler mHandler;

    /** The largest payload size reported by the device. */
    public static int sMaxPayloadSize;
        
    
    /**
     * Gets the DTS control support.
     */
    public synchronized static void getDtsControlSupport() {
        // Every method here does nothing while mHandler is null; the request is dropped, not kept
        // for later. The DTS requests carry the operation value first and any setting after it.
        // None of them removes an earlier pending message, so repeated calls all stay queued.
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DTS_CONTROL_SUPPORT
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(224, args));
        }
    }

    /**
     * Gets the DTS dialog control.
     */
    public synchronized static void getDtsDialogControl() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DIALOG_CONTROL
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(226, args));
        }
    }

    /**
     * Gets the dialog control level.
     */
    public synchronized static void getDialogControlLevel() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(228, args));
        }
    }

    /**
     * Gets the dialog control level support.
     */
    public synchronized static void getDialogControlLevelSupport() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DIALOG_CONTROL_LEVEL_SUPPORT
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(229, args));
        }
    }

    /**
     * Gets the dynamic range control.
     */
    public synchronized static void getDynamicRangeControl() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(231, args));
        }
    }

    /**
     * Gets the dynamic range control scale factor.
     */
    public synchronized static void getDynamicRangeControlScaleFactor() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(233, args));
        }
    }

    public synchronized static void getNeuralX() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_NEURAL_X
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(235, args));
        }
    }

    public synchronized static void getVirutalizationMode() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_VIRTUALIZATION_MODE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(249, args));
        }
    }

    public synchronized static void setVirutalizationMode(int value) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_VIRTUALIZATION_MODE
                    .getValue();
            // The value is passed as given, with no range check.
            args[1] = value;
            mHandler.sendMessage(mHandler.obtainMessage(250, args));
        }
    }

    /**
     * Gets the dynamic range control scale factor support.
     */
    public synchronized static void getDynamicRangeControlScaleFactorSupport() {
        if (mHandler != null) {
            int size = 1;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(234, args));
        }
    }

    /**
     * Sets the dialog control.
     * 
     * @param param
     *            the new dialog control
     */
    public synchronized static void setDialogControl(boolean param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DIALOG_CONTROL
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(225, args));
        }
    }

    /**
     * Sets the dialog control level.
     * 
     * @param param
     *            the new dialog control level
     */
    public synchronized static void setDialogControlLevel(int param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DIALOG_CONTROL_LEVEL
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(227, args));
        }
    }

    /**
     * Sets the dynamic range control.
     * 
     * @param param
     *            the new dynamic range control
     */
    public synchronized static void setDynamicRangeControl(boolean param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(230, args));
        }
    }

    /**
     * Sets the dynamic rangecontrol scale factor.
     * 
     * @param param
     *            the new dynamic rangecontrol scale factor
     */
    public synchronized static void setDynamicRangecontrolScaleFactor(int param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(232, args));
        }
    }

    public synchronized static void setNeuralX(boolean param) {
        if (mHandler != null) {
            int size = 2;
            Object[] args = new Object[size];
            args[0] = DtsControl.OPERATIONS.SET_NEURAL_X
                    .getValue();
            args[1] = param;
            mHandler.sendMessage(mHandler.obtainMessage(236, args));
        }
    }

    /**
     * Bluetooth Headphone Related Commands.
     */
    public static void getBluetoothHeadphoneNumberOfPairedDevices() {
        // The Bluetooth headphone methods are not synchronized and do not remove earlier messages,
        // so each call adds its own request to the queue.
        if (mHandler != null) {
            Object[] args = new Object[1];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_NUMBER_OF_PAIRED_DEVICE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(237, args));
        }
    }

    public static void getBluetoothHeadphoneListOfPairedDevices(int index) {
        if (mHandler != null) {
            Object[] args = new Object[2];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_PAIRED_DEVICE_LIST
                    .getValue();
            args[1] = index;
            mHandler.sendMessage(mHandler.obtainMessage(238, args));
        }
    }

    public static void getBluetoothHeadphoneDeviceState() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            // This sends the same operation as getBluetoothHeadphoneCurrentState. The two requests
            // differ only in message code, 239 here and 245 there.
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(239, args));
        }
    }

    public static void setBluetoothHeadphoneInquiryMode() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_INQUIRY_MODE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(241, args));
        }
    }

    public static void getBluetoothHeadphoneCurrentState() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            // Same operation as getBluetoothHeadphoneDeviceState, sent under code 245.
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_DEVICE_STATE_INFO
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(245, args));
        }
    }

    public static void setConnectionAction(byte[] array, int action) {
        if (mHandler != null) {
            Object[] args = new Object[3];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_CONNECTION_ACTION
                    .getValue();
            // The action goes before the byte array in the arguments.
            args[1] = action;
            args[2] = array;

            mHandler.sendMessage(mHandler.obtainMessage(242, args));
        }
    }

    public static void removeBluetoothHeadphoneFromList(int action,
            byte[] array) {
        if (mHandler != null) {
            Object[] args = new Object[3];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.CLEAR_PAIRED_DEVICE_LIST
                    .getValue();
            // The parameters arrive as action then array, and the arguments use the same layout as
            // setConnectionAction: operation, action, array.
            args[1] = action;
            args[2] = array;

            mHandler.sendMessage(mHandler.obtainMessage(243, args));
        }
    }

    public static void setBluetoothHeadphoneFriendlyName(byte[] array,
            byte[] name) {
        if (mHandler != null) {
            Object[] args = new Object[3];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_FRIENDLY_NAME
                    .getValue();
            // The first byte array goes before the name bytes.
            args[1] = array;
            args[2] = name;
            mHandler.sendMessage(mHandler.obtainMessage(246, args));
        }
    }

    public static void setBluetoothHeadphoneAutoReconnect(boolean action) {
        if (mHandler != null) {
            Object[] args = new Object[2];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.SET_FEATURE.getValue();
            args[1] = action;
            mHandler.sendMessage(mHandler.obtainMessage(247, args));
        }
    }

    public static void getBluetoothHeadphoneAutoReconnectState() {
        if (mHandler != null) {
            Object[] args = new Object[1];
            args[0] = BluetoothHeadphoneControl.OPERATIONS.GET_FEATURE
                    .getValue();
            mHandler.sendMessage(mHandler.obtainMessage(248, args));
        }
    }

    /**
     * Karaoke Related Commands.
     * 
     * @param value
     *            a configuration value to be used
     */
    public synchronized static void getKaraokeControlSupport(int value) {
        if (mHandler != null) {
            Object[] args = { value };
            // The remove and the send run under the class lock, so no other synchronized caller
            // can slip a request in between them. After the call, at most one message with code
            // 116 is waiting.
            mHandler.removeMessages(116);
            mHandler.sendMessage(mHandler.obtainMessage(116, args));
        }
    }

    public synchronized static void setKaraoke(int module, int level) {
        if (mHandler != null) {
            Object[] args = { module, level };
            // Removing by code drops a pending set for every module, not just this one. For
            // example, setKaraoke(1, 5) followed quickly by setKaraoke(2, 3) can leave only the
            // module 2 request.
            mHandler.removeMessages(118);
            mHandler.sendMessage(mHandler.obtainMessage(118, args));
        }
    }

    public synchronized static void getKaraoke(int value) {
        if (mHandler != null) {
            Object[] args = { value };
            mHandler.removeMessages(117);
            mHandler.sendMessage(mHandler.obtainMessage(117, args));
        }
    }

    public synchronized static void setReverbPreset(int module, int preset) {
        if (mHandler != null) {
            Object[] args = { module, preset };
            mHandler.removeMessages(119);
            mHandler.sendMessage(mHandler.obtainMessage(119, args));
        }
    }

    // Advanced Panel Features
    public synchronized static void getDelayRangeSupport(int module) {
        if (mHandler != null) {
            Object[] args = { module };
            mHandler.removeMessages(144);
            mHandler.sendMessage(mHandler.obtainMessage(144, args));
        }
    }

    public synchronized static void setDelayControl(int module, int delay) {
        if (mHandler != null) {
            Object[] args = { module, delay };
            mHandler.removeMessages(145);
            mHandler.sendMessage(mHandler.obtainMessage(145, args));
        }
    }

    public synchronized static void getDelayControl(int value) {
        if (mHandler != null) {
            Object[] args = { value };
            mHandler.removeMessages(146);
            mHandler.sendMessage(mHandler.obtainMessage(146, args));
        }
    }

    public synchronized static void getAdvancedSubFeature() {
        if (mHandler != null) {
            mHandler.removeMessages(147);
            // Sends only the code, with no arguments. A pending request with the same code is
            // dropped first, so repeated calls leave one.
            mHandler.sendEmptyMessage(147);
        }
    }

    // wifi
    public synchronized static void setWifi(String ssid, String password,
            int security_type, int second) {
        if (mHandler != null) {
            int value = WifiSetup.SECURITY_TYPE.AUTO.getValue();
            // Only none, WEP, PSK and EAP are mapped, and any other security type stays AUTO. PSK
            // and EAP both become WPA_WPA2.
            if (security_type == WifiUtils.SECURITY_NONE)

                value = WifiSetup.SECURITY_TYPE.OPEN.getValue();

            else if (security_type == WifiUtils.SECURITY_WEP)

                value = WifiSetup.SECURITY_TYPE.WEP.getValue();

            else if (security_type == WifiUtils.SECURITY_PSK
                    || security_type == WifiUtils.SECURITY_EAP)

                value = WifiSetup.SECURITY_TYPE.WPA_WPA2.getValue();

            Object[] args = { ssid, password, value };
            mHandler.removeMessages(135);
            // sendMessageDelayed takes milliseconds, so the value passed as second is used as a
            // delay in milliseconds; for example, 3000 gives a three-second delay. The pending
            // request was removed just before, so calling again restarts the delay with the new
            // credentials.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(135, args),
                    second);
        }
    }

    public synchronized static void getWifi() {
        if (mHandler != null) {
            mHandler.removeMessages(136);
            mHandler.sendEmptyMessage(136);
        }
    }

    public synchronized static void getAdvanceSettingSupport() {
        if (mHandler != null) {
            mHandler.removeMessages(199);
            mHandler.sendEmptyMessage(199);
        }
    }

    public synchronized static void getStaticIP(int id) {
        if (mHandler != null) {
            Object[] args = { id };
            mHandler.removeMessages(200);
            mHandler.sendMessage(mHandler.obtainMessage(200, args));
        }
    }

    public synchronized static void setStaticIP(int id, int type, int[] ip,
            int[] subNetMask, int broadCastIP, int[] gateway, int[] dns) {
        if (mHandler != null) {
            // The address fields ip, subNetMask, gateway and dns are int arrays, while broadCastIP
            // is a single int. The handler receives them in this order.
            Object[] args = { id, type, ip, subNetMask, broadCastIP, gateway,
                    dns };
            mHandler.removeMessages(201);
            mHandler.sendMessage(mHandler.obtainMessage(201, args));
        }
    }

    public synchronized static void setWifiStaticIP(String ssid,
            String password, int security_type, int second, int[] ip,
            int[] subNetMask, int broadCastIP, int[] gateway, int[] dns) {
        if (mHandler != null) {
            int value = WifiSetup.SECURITY_TYPE.AUTO.getValue();
            // Same mapping as setWifi: none becomes OPEN, WEP stays WEP, PSK or EAP becomes
            // WPA_WPA2, and anything else stays AUTO.
            if (security_type == WifiUtils.SECURITY_NONE)

                value = WifiSetup.SECURITY_TYPE.OPEN.getValue();

            else if (security_type == WifiUtils.SECURITY_WEP)

                value = WifiSetup.SECURITY_TYPE.WEP.getValue();

            else if (security_type == WifiUtils.SECURITY_PSK
                    || security_type == WifiUtils.SECURITY_EAP)

                value = WifiSetup.SECURITY_TYPE.WPA_WPA2.getValue();

            // The static address values follow the three Wi-Fi values, in the same order
            // setStaticIP uses after its id and type.
            Object[] args = { ssid, password, value, ip, subNetMask,
                    broadCastIP, gateway, dns };
            mHandler.removeMessages(202);
            // The delay is in milliseconds, as in setWifi. A repeated call replaces the pending
            // request and restarts its timer.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(202, args),
                    second);
        }
    }

    public synchronized static void getWifiConnectionState() {
        if (mHandler != null) {
            mHandler.removeMessages(203);
            mHandler.sendEmptyMessage(203);
        }
    }

    // Data store
    public synchronized static void getDataStoreSupport() {
        if (mHandler != null) {
            mHandler.removeMessages(196);
            mHandler.sendEmptyMessage(196);
        }
    }

    public synchronized static void getDataStore(int idx) {
        if (mHandler != null) {
            Object[] args = { idx };
            // Only these three indices are sent, and any other idx is dropped without a message.
            // Each index has its own code, so a read of one index never removes a pending read of
            // another.
            if (idx == DataStore.DATA_INDEX_TABLE.DIST_UNIT.getValue()) {
                mHandler.removeMessages(212);
                mHandler.sendMessage(mHandler.obtainMessage(212, args));
            } else if (idx == DataStore.DATA_INDEX_TABLE.DIST_FROM_SUB
                    .getValue()) {
                mHandler.removeMessages(214);
                mHandler.sendMessage(mHandler.obtainMessage(214, args));
            } else if (idx == DataStore.DATA_INDEX_TABLE.DIST_FROM_MAIN
                    .getValue()) {
                mHandler.removeMessages(213);
                mHandler.sendMessage(mHandler.obtainMessage(213, args));
            }
        }
    }

    public synchronized static void setDataStore(int idx, int proc,
            int payLoadLength, int[] data) {
        if (mHandler != null) {
            Object[] args = { idx, proc, payLoadLength, data };
            // No earlier request is removed here, so every write is queued, even several for the
            // same index.
            mHandler.sendMessage(mHandler.obtainMessage(198, args));
        }
    }

    // Speaker Preset
    public synchronized static void supportSpeakerPreset(int opt) {
        if (mHandler != null) {
            Object[] args = { opt };
            mHandler.removeMessages(138);
            mHandler.sendMessage(mHandler.obtainMessage(138, args));
        }
    }

    public synchronized static void getSpeakerPreset(int idx) {
        if (mHandler != null) {
            Object[] args = { idx };
            mHandler.removeMessages(139);
            // Goes to the front of the queue, ahead of requests already waiting. Any earlier
            // preset read with this code was removed just before, so the newest index is the one
            // handled next.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(139,
                    args));

            // Asks for the payload size again when a message 7 is still queued or the stored size
            // is 16 or less. The field is a static int that defaults to 0, so every preset call
            // also makes this request until a size above 16 is stored.
            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16)
                getDeviceMaxPayloadSize();
        }
    }

    public synchronized static void setSpeakerPreset(int order, int mapIdx) {
        if (mHandler != null) {
            Object[] args = { order, mapIdx };
            mHandler.removeMessages(140);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(140,
                    args));

            // Same payload-size check as in getSpeakerPreset. The preset write is already at the
            // front of the queue before this check runs.
            if (mHandler.hasMessages(7) || sMaxPayloadSize <= 16)
                getDeviceMaxPayloadSize();
        }
    }

    // firmware update
    public synchronized static void getFirmwareUpdateSupport(int opt) {
        if (mHandler != null) {
            Object[] args = { opt };
            mHandler.removeMessages(148);
            mHandler.sendMessage(mHandler.obtainMessage(148, args));
        }
    }

    public synchronized static void getLastCheckFW(int option) {
        if (mHandler != null) {
            Object[] args = { option };
            mHandler.removeMessages(151);
            mHandler.sendMessage(mHandler.obtainMessage(151, args));
        }
    }

    public synchronized static void getFWUpdateState(int option) {
        if (mHandler != null) {
            Object[] args = { option };
            mHandler.removeMessages(149);
            // Placed at the front of the queue, so the firmware update state request is handled
            // before work already waiting.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(149,
                    args));
        }
    }

    public synchronized static void setFWUpdateState(int option, int stat) {
        if (mHandler != null) {
            Object[] args = { option, stat };
            mHandler.removeMessages(150);
            // Also sent at the front of the queue. A pending set with code 150 is removed first,
            // so only the latest state goes out.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(150,
                    args));
        }
    }

    public synchronized static void discoverPeripheral() {
        if (mHandler != null) {
            // Peripheral requests do not remove earlier ones, so each call is queued.
            mHandler.sendEmptyMessage(221);
        }
    }

    public synchronized static void getPeripheralUpgradeState(int option) {
        if (mHandler != null) {
            Object[] args = { option };
            // No earlier state request is removed, so every call is queued.
            mHandler.sendMessage(mHandler.obtainMessage(222, args));
        }
    }

    public synchronized static void setPeripheralUpgradeState(int option,
            int val) {
        if (mHandler != null) {
            Object[] args = { option, val };
            mHandler.sendMessage(mHandler.obtainMessage(223, args));
        }
    }

    // Spotify
    public synchronized static void getSpotifySupport(int opt) {
        if (mHandler != null) {
            Object[] args = { opt };
            mHandler.removeMessages(154);
            mHandler.sendMessage(mHandler.obtainMessage(154, args));
        }
    }

    public synchronized static void getSpotifyNumPreset(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(155);
            mHandler.sendMessage(mHandler.obtainMessage(155, args));
        }
    }

    public synchronized static void saveSpotifyPreset(int presetIndex,
            int priority) {
        if (mHandler != null) {
            Object[] args = { presetIndex, priority };
            mHandler.removeMessages(156);
            // Pending saves are removed whatever their preset index. Saving preset 1 and then
            // preset 2 before the first is handled sends only preset 2.
            mHandler.sendMessage(mHandler.obtainMessage(156, args));
        }
    }

    public synchronized static void playSpotifyPreset(int presetIndex,
            int priority) {
        if (mHandler != null) {
            Object[] args = { presetIndex, priority };
            mHandler.removeMessages(158);
            mHandler.sendMessage(mHandler.obtainMessage(158, args));
        }
    }

    public synchronized static void resetSpotifyPreset(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(159);
            mHandler.sendMessage(mHandler.obtainMessage(159, args));
        }
    }

    public synchronized static void deleteSpotifyPreset(int presetIndex,
            int priority) {
        if (mHandler != null) {
            Object[] args = { presetIndex, priority };
            mHandler.removeMessages(157);
            mHandler.sendMessage(mHandler.obtainMessage(157, args));
        }
    }

    public synchronized static void getSpotifyPresetEmptyMask(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(160);
            mHandler.sendMessage(mHandler.obtainMessage(160, args));
        }
    }

    public synchronized static void getSpotifyStreamingState(int priority) {
        if (mHandler != null) {
            Object[] args = { priority };
            mHandler.removeMessages(161);
            mHandler.sendMessage(mHandler.obtainMessage(161, args));
        }
    }

    // Additional device Information
    public synchronized static void getDeviceSerialNumber(int opt) {
        if (mHandler != null) {
            int option = opt;
            mHandler.removeMessages(195);
            // The option travels in arg1, with arg2 set to 0, instead of inside an Object[]. The
            // handler therefore reads it from the argument fields.
            mHandler.sendMessage(mHandler.obtainMessage(195, option, 0));
        }
    }

    public synchronized static void getDeviceFWVersion(int opt, int version) {
        if (mHandler != null) {
            mHandler.removeMessages(251);
            // opt goes in arg1 and version in arg2, not in an Object[].
            mHandler.sendMessage(mHandler.obtainMessage(251, opt, version));
        }
    }

    public synchronized static void getDeviceFWVersionString(int opt) {
        if (mHandler != null) {
            mHandler.removeMessages(252);
            mHandler.sendMessage(mHandler.obtainMessage(252, opt, 0));
        }
    }

    /**
     * Get Device FW Version String V2
     */
    public synchronized static void getDeviceFWVersionStringV2() {
        if (mHandler != null) {
            mHandler.removeMessages(255);
            mHandler.sendEmptyMessage(255);
        }
    }

    /**
     * Get General Device Information V2
     */
    public synchronized static void getGeneralDeviceInformationV2() {
        if (mHandler != null) {
            mHandler.removeMessages(253);
            // A message built from a code alone carries no arguments, the same as
            // sendEmptyMessage.
            mHandler.sendMessage(mHandler.obtainMessage(253));
        }
    }

    /**
     * Get Device FW Version V2
     */
    public synchronized static void getDeviceFWVersionV2(int infoType) {
        if (mHandler != null) {
            mHandler.removeMessages(254);
            mHandler.sendMessage(mHandler.obtainMessage(254, infoType, 0));
        }
    }

    /**
     * get Device Serial Number V2
     */
    public synchronized static void getDeviceSerialNumberV2() {
        if (mHandler != null) {
            mHandler.removeMessages(256);
            mHandler.sendEmptyMessage(256);
        }
    }

    /**
     * get Device Product Auth Id V2
     */
    public synchronized static void getDeviceProductAuthIdV2() {
        if (mHandler != null) {
            mHandler.removeMessages(257);
            mHandler.sendMessage(mHandler.obtainMessage(257));
        }
    }

    /**
     * get Firmware Crash Info
     */
    public synchronized static void getFwCrashInfo() {
        if (mHandler != null) {
            mHandler.removeMessages(269);
            mHandler.sendEmptyMessage(269);
        }
    }

    // Device Name
    public synchronized static void getDeviceName(int priority) {
        if (mHandler != null) {
            Object[] param = { priority };
            // Device name requests do not remove earlier ones, so each call is queued.
            mHandler.sendMessage(mHandler.obtainMessage(162, param));
        }
    }

    public synchronized static void getDeviceNameSupport() {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(164));
        }
    }

    public synchronized static void setDeviceName(int priority, int count,
            byte[] sztext) {
        if (mHandler != null) {
            // The byte array is the message object itself, not wrapped in an Object[]. priority
            // goes in arg1 and count in arg2.
            Message msg = mHandler.obtainMessage(163, sztext);
            msg.arg1 = priority;
            msg.arg2 = count;

            mHandler.sendMessage(msg);
        }
    }

    // LED Information
    public static synchronized void getLEDInfo(int index) {
        if (mHandler != null) {
            Object[] arguments = { index };
            mHandler.removeMessages(165);
            mHandler.sendMessage(mHandler.obtainMessage(165, arguments));
        }
    }

    public static synchronized void getLEDSupportedModes(int index) {
        if (mHandler != null) {
            Object[] arguments = { index };
            mHandler.removeMessages(166);
            mHandler.sendMessage(mHandler.obtainMessage(166, arguments));
        }
    }

    public static synchronized void getSupportedModeCustomization(int index,
            int mode) {
        if (mHandler != null) {
            Object[] arguments = { index, mode };
            // Unlike the two LED queries above, earlier requests are not removed, so calls for
            // different index and mode pairs all stay queued.
            mHandler.sendMessage(mHandler.obtainMessage(167, arguments));
        }

    }

}
