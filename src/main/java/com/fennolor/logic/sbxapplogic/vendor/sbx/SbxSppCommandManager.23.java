package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.os.Bundle;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DeviceCallback;
import com.fennolor.lib.protocolmgr.definitions.DeviceName;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.SpotifyControl;
import com.fennolor.lib.protocolmgr.definitions.WifiSetup;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * The basic SBX SPP command manager class.
 */
public class SbxSppCommandManager {

    /**
     * The SBX Protocol Manager instance.
     */
    private static CtProtocolMgr mProtocolMgr;

    private static Context mAppContext;

    /**
     * The SBX Device Manager instance.
     */
    private static SbxDeviceManager mDeviceManager = null;
    /**
     * Shared by all the static callbacks, which write reply data straight into this device.
     */
    private static SbxDevice mDevice = null;

    /**
     * The handler device name and version are used as the key for the cached Spotify values.
     */
    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;

    /**
     * Handles WifiSetup replies. Parameter 1 is the operation, and the parameters after it depend
     * on that operation. Replies are dropped when isValidConnection returns false.
     */
    private static void wifiSetupCallback(CtProtocolMgrCallbackWrapper cbkWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[wifiSetupCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle msgBundle = new Bundle();
        WifiSetup.OPERATIONS operationMask = (WifiSetup.OPERATIONS) cbkWrapper.getParam(1);
        switch (operationMask) {
            case GET_WIFI:
                String ssid = (String)cbkWrapper.getParam(2);
                String password = (String)cbkWrapper.getParam(3);
                int securityType = (Integer)cbkWrapper.getParam(4);
                // Security types other than open, WEP and WPA/WPA2 are stored as SECURITY_UNKNOWN.
                int convSecurityType = WifiUtils.SECURITY_UNKNOWN;
                if (securityType == WifiSetup.SECURITY_TYPE.OPEN.getValue()){
                    convSecurityType = WifiUtils.SECURITY_NONE;
                } else if (securityType == WifiSetup.SECURITY_TYPE.WEP.getValue()){
                    convSecurityType = WifiUtils.SECURITY_WEP;
                } else if (securityType == WifiSetup.SECURITY_TYPE.WPA_WPA2.getValue()){
                    convSecurityType = WifiUtils.SECURITY_PSK;
                }
                mDevice.WIFI_SSID = ssid;
                mDevice.WIFI_PASSWORD = password;
                mDevice.WIFI_SECURITY = convSecurityType;
                runAppCallback(ConsoleCallbackMethod.onUpdateWifi,null);
                break;
            case GET_STATIC_IP:
                try{
                    Log.d("SbxAppLogic.SbxSppCommandManager", "GET_STATIC_IP");
                    int[] ipaddr = (int[])cbkWrapper.getParam(2);
                    int[] gateway = (int[])cbkWrapper.getParam(3);
                    int prefixLen = (Integer)cbkWrapper.getParam(4);
                    int[] dns1 = (int[])cbkWrapper.getParam(5);
                    int[] dns2 = (int[])cbkWrapper.getParam(6);

                    // The address type is marked static before the strings are built. If a
                    // parameter is missing or of another type, the catch below stops the update
                    // midway, and onUpdateWifi is not sent.
                    mDevice.WIFI_ACTIVE_TYPE = WifiSetup.WIFITYPE.STATIC.getValue();
                    String Address ="";
                    for(int i =0; i<ipaddr.length;i++){
                        if(ipaddr.length-1 == i){
                            Address = Address + String.valueOf(ipaddr[ipaddr.length-1-i]);
                        }else{
                            Address = Address + String.valueOf(ipaddr[ipaddr.length-1-i])+".";
                        }
                    }
                    mDevice.STATIC_IP_ADDRESS_MAIN = Address;
                    String gateWayAddress ="";
                    for(int i=0; i<gateway.length;i++){
                        if(gateway.length-1 == i){
                            gateWayAddress = gateWayAddress + String.valueOf(gateway[gateway.length-1-i]);
                        } else {
                            gateWayAddress = gateWayAddress + String.valueOf(gateway[gateway.length-1-i])+".";
                        }
                    }
                    mDevice.WIFI_STATIC_IP_GATEWAY = gateWayAddress;
                    String dns1Address ="";
                    for(int i =0 ; i<dns1.length ; i++ ){
                        if(dns1.length-1 ==i){
                            dns1Address = dns1Address + String.valueOf(dns1[dns1.length-1-i]);
                        } else {
                            dns1Address = dns1Address + String.valueOf(dns1[dns1.length-1-i])+".";
                        }
                    }
                    mDevice.WIFI_STATIC_IP_DNS1 = dns1Address;

                    String dns2Address ="";
                    for(int i =0 ; i<dns2.length ; i++ ){
                        if(dns2.length-1 ==i){
                            dns2Address = dns2Address + String.valueOf(dns2[dns2.length-1-i]);
                        } else {
                            dns2Address = dns2Address + String.valueOf(dns2[dns2.length-1-i])+".";
                        }
                    }
                    mDevice.WIFI_STATIC_IP_DNS2 = dns2Address;
                    mDevice.WIFI_STATIC_IP_PREFIX_LENGTH = prefixLen;
                    runAppCallback(ConsoleCallbackMethod.onUpdateWifi,null);

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case GET_ADVANCE_SUPPORT:
                Log.d("SbxAppLogic.SbxSppCommandManager", "GET_ADVANCE_SUPPORT");
                int numOfNetworks = (Integer)cbkWrapper.getParam(2);
                int[] advanceNetworks = (int[]) cbkWrapper.getParam(3);
                if(mDevice!=null) {
                    mDevice.WIFI_ADVANCE_SUPPORT_NETWORK_ID.clear();
                    // The list is cleared first so that it holds only the network ids from the
                    // latest reply.
                    for (int i = 0; i < advanceNetworks.length; i++){
                        mDevice.WIFI_ADVANCE_SUPPORT_NETWORK_ID.add(advanceNetworks[i]);
                    }
                }
                break;
            case GET_WIFI_CONNECTION_STATE:
                Log.d("SbxAppLogic.SbxSppCommandManager", "GET_WIFI_CONNECTION_STATE");
                int connectionState = (Integer)cbkWrapper.getParam(2);
                if(mDevice!=null) {
                    mDevice.WIFI_CONNECTION_STATE = connectionState;
                }
                // The app is notified even when no device is set and the state was not stored.
                runAppCallback(ConsoleCallbackMethod.onUpdateWifi,null);
               break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[wifiSetupCallback] - Unknown Operation in callback: " + operationMask.name());
        }
    }

    /**
     * Handles device-initiated callbacks, which are dropped when isValidConnection returns false.
     */
    private static void deviceCallbackCallback(CtProtocolMgrCallbackWrapper cbkWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback]");

        if (!isValidConnection()) {
            return;
        }

        Bundle msgBundle = new Bundle();
        DeviceCallback.OPERATIONS operationMask = (DeviceCallback.OPERATIONS) cbkWrapper.getParam(1);
        switch (operationMask) {
            case CALLBACK:
                int callbackId = (Integer) cbkWrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] callbackId " + callbackId);
                // GET_TIME is answered here by sending the local time back to the device. Every
                // other callback id is passed to the app as the only parameter.
                if (callbackId == DeviceCallback.CALLBACKMASK.GET_TIME.getValue()){
                    try {
                        // local time in ms, shifted by the raw time zone offset
                        long accurateTimeInMs = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
                        Log.d("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] time " + accurateTimeInMs);
                        // A reply frame is sent only when the protocol manager returns a non-empty
                        // one. Any Throwable is caught so that a failed time reply does not escape
                        // this callback.
                        byte[] setDeviceTimeBytes = mProtocolMgr.sendDeviceCallbackTime(callbackId, accurateTimeInMs);
                        if (setDeviceTimeBytes != null && setDeviceTimeBytes.length > 0) {
                            send(setDeviceTimeBytes, setDeviceTimeBytes.length, true);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }else{
                    CallbackData callbackData = new CallbackData();
                    callbackData.addParam(callbackId);
                    runAppCallback(ConsoleCallbackMethod.onDeviceCallback, callbackData);
                }
                break;
            default:
                Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + operationMask.name());
        }
    }

    /**
     * Handles device name replies. Any exception from a missing or mistyped parameter is caught
     * and logged.
     */
    private static void deviceNameCallback(CtProtocolMgrCallbackWrapper cbkWrapper){
        try {
            DeviceName.OPERATIONS deviceName = (DeviceName.OPERATIONS) cbkWrapper.getParam(1);
            switch (deviceName){
                case GET_DEVICE_NAME_SUPPORT:
                    boolean[] deviceNameSupport = (boolean[])cbkWrapper.getParam(2);
                    // Two flags are appended without clearing, so each reply adds two more
                    // entries. A shorter array throws and is swallowed by the outer catch.
                    mDevice.DEVICE_NAME_SUPPORT.add(deviceNameSupport[0]);
                    mDevice.DEVICE_NAME_SUPPORT.add(deviceNameSupport[1]);
                    break;
                case GET_DEVICE_NAME:
                    int deviceType = (Integer) cbkWrapper.getParam(3);
                    String name = (String)cbkWrapper.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager"," name "+name);
                    // A null, empty or "DEVICE_NAME_EMPTY" name (case-insensitive) clears the
                    // stored name. The app callback still receives the raw value.
                    if (name == null || name.equalsIgnoreCase("") || name.equalsIgnoreCase("DEVICE_NAME_EMPTY")){
                        mDevice.DEVICE_NAME = null;
                        mDevice.DEVICE_NAME_TYPE = deviceType;
                        runAppCallback(ConsoleCallbackMethod.onUpdateDeviceName, new CallbackData().addParam(name));
                    }
                    else{
                        mDevice.DEVICE_NAME_TYPE = deviceType;
                        mDevice.DEVICE_NAME = name;
                        runAppCallback(ConsoleCallbackMethod.onUpdateDeviceName, new CallbackData().addParam(name));
                    }
                    break;
                default:
                    Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + deviceName.name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles Spotify control replies and chains the follow-up queries after a support reply.
     */
    private static void spotifyControlCallback(CtProtocolMgrCallbackWrapper cbkWrapper){
        Log.d("SbxAppLogic.SbxSppCommandManager", "[spotifyControlCallback]");
        SpotifyControl.OPERATIONS operationMask;
        try{
            operationMask = (SpotifyControl.OPERATIONS)cbkWrapper.getParam(1);
            switch (operationMask){
                case GET_SUPPORT:
                    int spotifySupport = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                        // Bit 0 of the support value sets the playback flag. The whole value is
                        // cached under the handler device name and version.
                        mDevice.SPOTIFY_PLAYBACK_SUPPORT = ((spotifySupport & 0x01) != 0);

                        BtProtocolCacheUtils.setSpotifySupport(mAppContext,mHandlerDeviceName,mHandlerDeviceVer,spotifySupport);
                        // to start next step which get_preset_empty_mask & get spotify streaming state here
                        getSpotifyPresetEmptyMask(SpotifyControl.OPERATIONS.GET_PRESET_EMPTY_MASK.getValue());
                        getSpotifyStreamingState(SpotifyControl.OPERATIONS.GET_STREAMING_STATE.getValue());
                    }
                    break;
                case GET_NUM_PRESET:
                    int spotifyNumOfPreset = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                        mDevice.SPOTIFY_PRESET_NUM = spotifyNumOfPreset;
                        BtProtocolCacheUtils.setSpotifyNoOfPreset(mAppContext,mHandlerDeviceName,mHandlerDeviceVer,spotifyNumOfPreset);
                    }
                    break;
                case GET_PRESET_EMPTY_MASK:
                	int spotifyPresetEmptyMask = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                            mDevice.SPOTIFY_PRESET_EMPTY_MASK = spotifyPresetEmptyMask;
                    }
                    break;
                case GET_STREAMING_STATE:
                    int streamingState = (Integer)cbkWrapper.getParam(2);
                    if(mDevice!=null) {
                        // Bit 0 is the preset streaming flag and bit 1 is the playback flag. For
                        // example, 3 sets both, 2 sets only SPOTIFY_PLAYBACK, and 1 sets only
                        // SPOTIFY_PRESET_STREAMING_STATE.
                        mDevice.SPOTIFY_PRESET_STREAMING_STATE = ((streamingState & 0x01) != 0);
                        mDevice.SPOTIFY_PLAYBACK = (((streamingState>>1) & 0x01) != 0);
                        Log.d("SbxAppLogic.SbxSppCommandManager"," streamingState " +streamingState);
                        Log.d("SbxAppLogic.SbxSppCommandManager"," mDevice.SPOTIFY_PRESET_STREAMING_STATE " +mDevice.SPOTIFY_PRESET_STREAMING_STATE);
                        Log.d("SbxAppLogic.SbxSppCommandManager"," mDevice.SPOTIFY_PLAYBACK " +mDevice.SPOTIFY_PLAYBACK);
                    }
                    break;
                default:
                    break;
            }
            // The app is notified for every operation, including unhandled ones, after the device
            // fields are updated. If a parameter cast throws, nothing is sent.
            runAppCallback(ConsoleCallbackMethod.onSpotifyControlUpdate, new CallbackData().addParam(operationMask));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles LED control replies. Parameter 0 decides where the operation is read from, and each
     * operation stores its own fields on the current device.
     */
    private static void ledControlCallback(CtProtocolMgrCallbackWrapper cbkWrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[ledControlCallback]");
        CallbackData cbkData = new CallbackData();
        LEDControl.OPERATIONS operationMask;
        try{
            // for type 2 the operation is carried in parameter 4
            if((Integer) cbkWrapper.getParam(0) == 2) {
                operationMask = LEDControl.OPERATIONS.getEnum((Integer) cbkWrapper.getParam(4));
            }
            else{
                operationMask = (LEDControl.OPERATIONS) cbkWrapper.getParam(1);
            }
            switch (operationMask) {
                case GET_LED_INFO:
                    boolean support = (Boolean) cbkWrapper.getParam(2);
                    int uiLedTarget = (Integer)cbkWrapper.getParam(3);
                    int uiInfoMask = (Integer) cbkWrapper.getParam(4);
                    int[] uiLedInfoIndex = (int[])cbkWrapper.getParam(5);
                    // LED lists here and below are appended to, never cleared, so repeated replies
                    // accumulate entries.
                    for(int i : uiLedInfoIndex) {
                        mDevice.LED_POSITION_INFO_MASK.add(i);
                    }
                    int[] ucIndex = (int[]) (int[])cbkWrapper.getParam(6);
                    for(int i : ucIndex) {
                        mDevice.LED_POSITION_INFO_INDEX.add(i);
                    }
                    break;
                case GET_LED_TRANSITION_COUNTER:
                    break;
                case GET_LED_GROUPING:
                    mDevice.LED_TAGET_TYPE = (Integer)cbkWrapper.getParam(2);
                    mDevice.LED_TAGET = (Integer)cbkWrapper.getParam(3);
                    mDevice.LED_GROUP_START_INDEX = (Integer)cbkWrapper.getParam(4);
                    mDevice.NUMBER_OF_LED_GROUPS = (Integer)cbkWrapper.getParam(5);
                    int[] uiNumberOfLedGroupIndex = (int[])cbkWrapper.getParam(6);
                    for(int i : uiNumberOfLedGroupIndex) {
                        mDevice.LED_GROUP_INDEX.add(i);
                    }
                    break;
                case GET_ACTIVE_LED_SLOT:
                    break;
                case GET_LED_SLOT_SUPPORT:
                    break;
                case GET_ENABLED:
                    mDevice.LED_ENABLE = (Integer)cbkWrapper.getParam(2);
                    break;
                case GET_LED_MODE:
                    int ucTargetType = (Integer) cbkWrapper.getParam(2);
                    mDevice.LED_CURRENT_MODE = (Integer) cbkWrapper.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager",String.valueOf(mDevice.LED_CURRENT_MODE));
                    break;
                case GET_SUPPORTED_MODES:
                    int[] modeSupport = (int[])cbkWrapper.getParam(5);
                    for(int i:modeSupport){
                        mDevice.LED_SUPPORTED_MODES.add(i);
                    }
                    break;
                case GET_SUPPORTED_MODE_CUSTOMIZATION:
                    int[] customizationSupport = (int[])cbkWrapper.getParam(3);
                    for(int i:customizationSupport){
                        mDevice.LED_SUPPORTED_MODE_CUSTOMIZATION.add(i);
                    }
                    break;
                case SET_LED_MODE_CUSTOMIZATION:
                    // The device state is updated only when parameter 2 is 0.
                    if ((Integer) cbkWrapper.getParam(2) == 0) {
                        byte[] ledModeData = (byte[]) cbkWrapper.getParam(3);
                        // Byte 1 selects the target type, byte 2 is the mode and byte 3 is the
                        // customization, so the payload needs at least four bytes. Java bytes are
                        // signed, so a stored value above 127 comes out negative.
                        switch (LEDControl.TARGET_TYPE.getEnum(ledModeData[1])) {
                            case MODE:
                                mDevice.LED_CURRENT_MODE = ledModeData[2];
                                mDevice.LED_CURRENT_CUSTOMIZATION = ledModeData[3];
                                // The listener reads these eight parameters by position: -1,
                                // enable, mode, -1 as start index, customization, then three
                                // nulls. Keep this order in step with the
                                // GET_LED_MODE_CUSTOMIZATION reply below.
                                cbkData.addParam(-1);
                                cbkData.addParam(mDevice.LED_ENABLE);
                                cbkData.addParam(mDevice.LED_CURRENT_MODE);
                                cbkData.addParam(-1);
                                cbkData.addParam(mDevice.LED_CURRENT_CUSTOMIZATION);
                                cbkData.addParam(null);
                                cbkData.addParam(null);
                                cbkData.addParam(null);
                                runAppCallback(ConsoleCallbackMethod.onLEDControlUpdate, cbkData);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case GET_LED_MODE_CUSTOMIZATION:
                    int[] customizationTmp = (int[]) cbkWrapper.getParam(5);
                    int ledModeTmp = (Integer)cbkWrapper.getParam(4);
                    ArrayList<Integer> customisationTmpList = new ArrayList<>();
                    int startIndexTmp = -1;
                    for (int i = 0; i < customizationTmp.length; i++){
                        // For COLOUR, element 0 is the start index and the rest are colour values.
                        // For any other customization, every element is a value and the start
                        // index stays -1.
                        if((i==0) && (ledModeTmp == LEDControl.CUSTOMIZATION.COLOUR.getValue())){
                            mDevice.LED_CUSTOMIZATION_START_INDEX = customizationTmp[i];
                            startIndexTmp = customizationTmp[i];
                        }else{
                            mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.clear();
                            mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.add(customizationTmp[i]);
                            customisationTmpList.add(customizationTmp[i]);
                        }
                    }
                    // For example, a COLOUR reply of {5, 0xFF0000, 0x00FF00} gives start index 5
                    // and parameters {0xFF0000, 0x00FF00}.
                    int[] parameters = new int[customisationTmpList.size()];
                    for (int i = 0; i < customisationTmpList.size(); i++) {
                        if(customisationTmpList.get(i) != null){
                            parameters[i] = (int)customisationTmpList.get(i);
                        }
                    }
                    cbkData.addParam(-1);
                    Log.d("SbxAppLogic.SbxSppCommandManager", String.valueOf(-1));
                    cbkData.addParam(mDevice.LED_ENABLE);
                    cbkData.addParam(mDevice.LED_CURRENT_MODE);
                    cbkData.addParam(startIndexTmp);
                    Log.d("SbxAppLogic.SbxSppCommandManager", String.valueOf(startIndexTmp));
                    cbkData.addParam(ledModeTmp);
                    cbkData.addParam(parameters);
                    // The commas, brackets and spaces are stripped, so [1, 2, 3] is logged as
                    // "123".
                    Log.d("SbxAppLogic.SbxSppCommandManager", Arrays.toString(parameters).replaceAll("[\\,\\[\\]\\ ]", ""));
                    for (int a : parameters) {
                        // Only the low 24 bits are printed, so 0x12FF8800 is logged as "#FF8800".
                        Log.d("SbxAppLogic.SbxSppCommandManager", "customization in hex: " + String.format("#%06X", (0xFFFFFF & a)));
                    }
                    cbkData.addParam(null);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "LED Name: " + null);
                    cbkData.addParam(null);
                    Log.d("SbxAppLogic.SbxSppCommandManager", Arrays.toString((int[]) null).replaceAll("[\\,\\[\\]\\ ]", ""));
                    runAppCallback(ConsoleCallbackMethod.onLEDControlUpdate, cbkData);
                    break;
                case GET_LED_PROFILE_NAME_SUPPORT:
                    break;
                case GET_LED_PROFILE_NAME:
                    mDevice.LED_PROFILE_NAME = (String) cbkWrapper.getParam(2);
                    String Name = (String) cbkWrapper.getParam(2);
                    break;
                case GET_LED_PROFILE_STATE:
                    break;
                case SET_ACTIVE_LED_SLOT:
                case SET_LED_GROUPING:
                case SET_ENABLED:
                case SET_LED_PROFILE_NAME:
                case SET_LED_PROFILE_STATE:
                case SET_LED_MODE:
                case SET_RESTART:
                case SAVE_LED_PROFILE:
                case RESTORE_LED_PROFILE:
                case COPY_LED_PROFILE:
                case SWAP_LED_PROFILE:
                case GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT:
                    break;
                default:
                    Log.e("SbxAppLogic.SbxSppCommandManager", "[deviceCallbackCallback] - Unknown Operation in callback: " + operationMask);

            }
            // The refresh broadcast goes out for every recognised operation, including the no-op
            // ones, with the operation value under "OPERATION". It is skipped if anything above
            // throws.
            mDeviceManager.sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL", "OPERATION", operationMask.getValue());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
