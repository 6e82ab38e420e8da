package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileAssociation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;
import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;
import com.fennolor.lib.protocolmgr.definitions.SpeakerPresetSelectionCtrl;
import com.fennolor.logic.sbxapplogic.AudioInfoItem;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.PeripheralItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;
import java.util.ArrayList;

/**
 * Static handlers that turn protocol-manager replies into fields on the single static mDevice and
 * into app callbacks. All state is static, so only one device and one handler name and version are
 * tracked at a time.
 */
public class SbxSppCommandManager {

    private static Context mAppContext;
    private static SbxDevice mDevice = null;

    private static String mHandlerDeviceName;
    private static String mHandlerDeviceVer;

    /**
     * Handles the V2 profile-data reply. Only the GET operation is forwarded; any other operation
     * returns with no app callback.
     */
    private static void malcolmProfileDataV2CallBack(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            MalcolmProfileData.OPERATION operation = (MalcolmProfileData.OPERATION) wrapper.getParam(1);
            switch (operation) {
                case GET: {
                    int type = (int) wrapper.getParam(2);
                    int index = (int) wrapper.getParam(3);
                    int genreMask = (int) wrapper.getParam(4);
                    int size = (int) wrapper.getParam(5);
                    int blockIndex = (int) wrapper.getParam(6);
                    int numOfParams = (int) wrapper.getParam(7);
                    int[] moduleIds = null;
                    int[] commandIds = null;
                    float[] valueIds = null;
                    // The three arrays are read only when numOfParams > 0, so they stay null for
                    // an empty block.
                    if (numOfParams > 0) {
                        moduleIds = (int[]) wrapper.getParam(8);
                        commandIds = (int[]) wrapper.getParam(9);
                        valueIds = (float[]) wrapper.getParam(10);
                    }
                    Log.d("SbxAppLogic.SbxSppCommandManager", "malcolmProfileDataV2CallBack> type:" + type
                            + ", index:" + index
                            + ", genreMask:" + genreMask
                            + ", size:" + size
                            + ", blockIndex: " + blockIndex
                            + ", numOfParams: " + numOfParams
                            + ", moduleIDs: " + moduleIds
                            + ", commandIDs: " + commandIds
                            + ", values: " + valueIds);

                    // The callback carries six params when numOfParams is 0 and nine otherwise, so
                    // a consumer must check param 5 (numOfParams) before reading the arrays.
                    CallbackData data = new CallbackData()
                            .addParam(type)
                            .addParam(index)
                            .addParam(genreMask)
                            .addParam(size)
                            .addParam(blockIndex)
                            .addParam(numOfParams);
                    if (numOfParams > 0) {
                        data.addParam(moduleIds)
                                .addParam(commandIds)
                                .addParam(valueIds);
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileDataV2, data);
                }
                break;
            }
        } catch (Exception e) {
            // A bad cast or a missing param lands here and is only printed, so no app callback is
            // sent for that reply.
            e.printStackTrace();
        }
    }

    /**
     * GET and SHORTNAME_GET share one layout. The trailing boolean tells the consumer which kind
     * of name the bytes hold.
     */
    private static void malcolmProfileNameData(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            MalcolmProfileNameData.OPERATION operation = (MalcolmProfileNameData.OPERATION) wrapper.getParam(1);
            switch (operation) {
                case GET:
                case SHORTNAME_GET: {
                    int type = (int) wrapper.getParam(2);
                    int index = (int) wrapper.getParam(3);
                    int genreMask = (int) wrapper.getParam(4);
                    byte[] name = (byte[]) wrapper.getParam(5);

                    CallbackData data = new CallbackData()
                            .addParam(type)
                            .addParam(index)
                            .addParam(genreMask)
                            .addParam(name)
                            .addParam(operation == MalcolmProfileNameData.OPERATION.SHORTNAME_GET);

                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileNameData, data);
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the supported-profile list with the profileInfo array from a GET reply, then
     * notifies with no data so the app reads the list from mDevice.
     */
    private static void malcolmProfileInfoV2CallBack(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            MalcolmProfileInformation.OPERATION operation = (MalcolmProfileInformation.OPERATION) wrapper.getParam(1);

            switch (operation) {
                case GET: {
                    int gloabalProfileCount = (int) wrapper.getParam(2);
                    int profileCount = (int) wrapper.getParam(3);
                    int modeUseCount = (int) wrapper.getParam(4);
                    int supportTransientProfile = (int) wrapper.getParam(5);

                    int[] profileInfo = (int[]) wrapper.getParam(6);

                    Log.d("SbxAppLogic.SbxSppCommandManager", "profileInfo length : " + profileInfo.length);
                    synchronized (mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST) {
                        // Cleared before refilling, so the list holds only the latest reply and
                        // never keeps entries from an earlier one.
                        mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.clear();
                    }
                    if (mDevice != null) {
                        for (int i = 0; i < profileInfo.length; i++) {
                            synchronized (mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST) {
                                mDevice.MALCOLM_SUPPORTED_PROFILE_INFO_LIST.add(profileInfo[i]);
                                Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmProfileInfoV2CallBack] ArrayProfileInfo.get(i) " + profileInfo[i]);
                            }
                        }
                    }
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmProfileInfo, null);
                }
                break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }

    }

    private static void malcolmActiveProfileCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmActiveProfileCallback]");

            ActiveMalcolmProfile.OPERATION operation = (ActiveMalcolmProfile.OPERATION) wrapper.getParam(1);

            switch (operation) {
                case GET: {
                    // The active index is taken from param 3. Param 2 is not read by this handler.
                    mDevice.MALCOLM_ACTIVE_PROFILE_INDEX = (int) wrapper.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.MALCOLM_ACTIVE_PROFILE_INDEX : " + mDevice.MALCOLM_ACTIVE_PROFILE_INDEX);
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmActiveProfile, null);
                }
                break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static void malcolmProfileAssociationCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmProfileAssociationCallback]");

            MalcolmProfileAssociation.OPERATION operation = (MalcolmProfileAssociation.OPERATION) wrapper.getParam(1);

            switch (operation) {
                case GET: {
                    int type = (int) wrapper.getParam(2);
                    int index = (int) wrapper.getParam(3);
                    int genreMask = (int) wrapper.getParam(4);
                    int profile = (int) wrapper.getParam(5);

                    CallbackData data = new CallbackData()
                            .addParam(type)
                            .addParam(index)
                            .addParam(genreMask)
                            .addParam(profile);
                    runAppCallback(ConsoleCallbackMethod.onUpdateMalcolmAssociatedProfile, data);
                }
                break;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SUPPORT records the supported presets and may chain a GET request. Only the GET reply
     * notifies the app.
     */
    private static void speakerPresetSelectionCtrlCallback(CtProtocolMgrCallbackWrapper wrapper) {

        try {
            SpeakerPresetSelectionCtrl.OPERATIONS operation = (SpeakerPresetSelectionCtrl.OPERATIONS) wrapper.getParam(1);

            switch (operation) {
                case SUPPORT: {
                    int activePresetCtrl = (int) wrapper.getParam(2);
                    int[] presetList = (int[]) wrapper.getParam(3);
                    if (mDevice != null) {
                        for (int i = 0; i < presetList.length; i++) {
                            mDevice.SPEAKER_PRESET_SUPPORTED_LIST.add(presetList[i]);
                        }
                        Log.d("SbxAppLogic.SbxSppCommandManager", "SPEAKER_PRESET_SUPPORTED_LIST : " + mDevice.SPEAKER_PRESET_SUPPORTED_LIST);
                        // A nonzero activePresetCtrl asks the device for the active preset. The
                        // answer arrives as a GET operation and sets SPEAKER_ACTIVE_PRESET_CTRL.
                        if (activePresetCtrl != 0) {
                            getSpeakerPreset(SpeakerPresetSelectionCtrl.OPERATIONS.GET.getValue());
                        }
                    }
                }
                break;
                case GET: {
                    int activePreset = (int) wrapper.getParam(2);
                    if (mDevice != null) {
                        mDevice.SPEAKER_ACTIVE_PRESET_CTRL = activePreset;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "SPEAKER_ACTIVE_PRESET_CTRL : " + mDevice.SPEAKER_ACTIVE_PRESET_CTRL);
                        runAppCallback(ConsoleCallbackMethod.onUpdateSpeakerPresetSelection, null);
                    }
                }
                break;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void selfFirmwareUpdateCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[selfFirmwareUpdateCallback]");
            SelfFirmwareUpdate.OPERATIONS operation = (SelfFirmwareUpdate.OPERATIONS) wrapper.getParam(1);

            switch (operation) {
                case GET_SUPPORT:
                {
                    int fwFlag = (int) wrapper.getParam(2);
                    int fwFlagConstraint = (int) wrapper.getParam(3);
                    if (mDevice != null) {
                        // Receiving a GET_SUPPORT reply is itself taken as support, so the state
                        // request below is always sent on this path.
                        mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT = true;
                        mDevice.FIRMWARE_FLAG = fwFlag;
                        mDevice.FIRMWARE_FLAG_CONSTRAINTS = fwFlagConstraint;

                        // Bit 0 of the flag enables the last-check query. For example, flag 3
                        // gives true and flag 2 gives false.
                        mDevice.FIRMWARE_SUPPORT_LAST_CHECK = (mDevice.FIRMWARE_FLAG & 1) != 0;

                        // Cached under the handler's device name and version, so the values are
                        // keyed to that name and version pair.
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlag(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_FLAG);
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlagConstraint(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_FLAG_CONSTRAINTS);
                        BtProtocolCacheUtils.setFirmwareAutoUpdateSupport(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT ? 1 : 0);
                        // The last-check request is sent before the state request.
                        if (mDevice.FIRMWARE_SUPPORT_LAST_CHECK) {
                            getLastCheckFW(SelfFirmwareUpdate.OPERATIONS.GET_LAST_CHECK.getValue());
                        }
                        if (mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT) {
                            getFWUpdateState(SelfFirmwareUpdate.OPERATIONS.GET_STATE.getValue());
                        }
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_AUTO_UPDATE_SUPPORT " + mDevice.FIRMWARE_AUTO_UPDATE_SUPPORT);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG " + mDevice.FIRMWARE_FLAG);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_FLAG_CONSTRAINTS " + mDevice.FIRMWARE_FLAG_CONSTRAINTS);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_SUPPORT_LAST_CHECK " + mDevice.FIRMWARE_SUPPORT_LAST_CHECK);
                    }
                }
                break;
                case GET_STATE:
                {
                    int state = (int) wrapper.getParam(2);

                    if (mDevice != null) {
                        mDevice.FIRMWARE_STATE = state;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_STATE " + mDevice.FIRMWARE_STATE);
                    }
                }
                break;
                case GET_LAST_CHECK:
                {
                    int lastCheck = (int) wrapper.getParam(2);
                    if (mDevice != null) {
                        mDevice.FIRMWARE_LAST_CHECK_DATE = lastCheck;
                        Log.d("SbxAppLogic.SbxSppCommandManager", "FIRMWARE_LAST_CHECK_DATE " + mDevice.FIRMWARE_LAST_CHECK_DATE);
                        // Stores 0 when the last-check date is 0 and 1 for any other date.
                        BtProtocolCacheUtils.setFirmwareAutoUpdateFlag(mAppContext, mHandlerDeviceName, mHandlerDeviceVer, mDevice.FIRMWARE_LAST_CHECK_DATE == 0 ? 0 : 1);
                    }
                }
                break;
                case DISCOVER_PERIPHERAL:
                {
                    Log.d("SbxAppLogic.SbxSppCommandManager", "DISCOVER_PERIPHERAL");
                    int sizeOfMap = (int) wrapper.getParam(2);
                    int[] keys = (int[]) wrapper.getParam(3);
                    int[] values = (int[]) wrapper.getParam(4);
                    // Built from the same arrays as keys and values. sizeOfMap is stored as
                    // reported and is not derived from the array lengths.
                    ArrayList<Integer> peripheralList = Utils.intArrayToArrayList((int[]) wrapper.getParam(3));
                    ArrayList<Integer> peripheralTypeList = Utils.intArrayToArrayList((int[]) wrapper.getParam(4));

                    // Replaced on every discovery, so the item list reflects only the latest
                    // DISCOVER_PERIPHERAL reply.
                    mDevice.PERIPHERAL_ITEM_LIST = new ArrayList<>();

                    if (mDevice != null) {
                        mDevice.NUMBER_OF_PERIPHERAL_AVAILABLE = sizeOfMap;
                        mDevice.PERIPHERAL_TYPE_LIST = peripheralTypeList;
                        mDevice.PERIPHERAL_INDEX_LIST = peripheralList;

                    }
                    // Keys and values are paired by position. A values array shorter than keys
                    // throws ArrayIndexOutOfBoundsException, which the catch below swallows along
                    // with the app callback.
                    for (int i=0; i < keys.length; i++){
                        PeripheralItem item = new PeripheralItem();
                        item.id = keys[i];
                        item.type = values[i];
                        mDevice.PERIPHERAL_ITEM_LIST.add(item);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "item.id  " + item.id);
                        Log.d("SbxAppLogic.SbxSppCommandManager", "item.type  " + item.type);

                    }
                }
                break;
                case GET_PERIPHERAL_UPGRADE:
                {

                    Log.d("SbxAppLogic.SbxSppCommandManager", "GET_PERIPHERAL_UPGRADE");
                    int peripheralId = (int) wrapper.getParam(2);
                    int peripheralState = (int) wrapper.getParam(3);
                    int param = (int) wrapper.getParam(4);

                    // Items are matched by type only, and peripheralId is not compared with
                    // item.id. Every subwoofer entry takes this state and param, and with no
                    // discovered items nothing is stored.
                    for (int i=0; i < mDevice.PERIPHERAL_ITEM_LIST.size(); i++) {
                        if (mDevice.PERIPHERAL_ITEM_LIST.get(i).type == SelfFirmwareUpdate.PERIPHERAL_TYPE.SUBWOOFER.getValue()) {
                            mDevice.SUBWOOFER_FW_ID = peripheralId;
                            mDevice.SUBWOOFER_FW_UPDATE_STATE = peripheralState;
                            mDevice.SUBWOOFER_FW_UPDATE_PARAM = param;
                            mDevice.PERIPHERAL_ITEM_LIST.get(i).state = peripheralState;
                            mDevice.PERIPHERAL_ITEM_LIST.get(i).param = param;
                            Log.d("SbxAppLogic.SbxSppCommandManager", "peripheralState " + peripheralState);
                            Log.d("SbxAppLogic.SbxSppCommandManager", "peripheralId " + peripheralId);
                            Log.d("SbxAppLogic.SbxSppCommandManager", "param " + param);
                        }
                    }
                }
                break;
            }
            // Sent after every operation, including ones with no case above, and even when mDevice
            // is null. The operation lets the app tell which reply arrived.
            CallbackData data = new CallbackData().addParam(operation);
            runAppCallback(ConsoleCallbackMethod.onUpdateSelfFirmwareUpdate, data);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Appends each reported audio control word to mDevice and derives its type and dB flag. The
     * app is notified once after the whole array is processed.
     */
    private static void audioControlInformationCallback(CtProtocolMgrCallbackWrapper wrapper) {
        try {
            Log.d("SbxAppLogic.SbxSppCommandManager", "[audioControlInformationCallback]");
            // firstIndex, index and count are read but not used for positions. AudioInfoItem
            // positions come from the loop counter, which starts at 0 for each reply.
            int firstIndex = (int) wrapper.getParam(1);
            int index = (int) wrapper.getParam(2);
            int count = (int) wrapper.getParam(3);
            int[] audioControlInfoList = (int[]) wrapper.getParam(4);

            if (mDevice != null) {

                for (int i = 0; i < audioControlInfoList.length; i++) {
                    synchronized (mDevice.AUDIO_CONTROL_INFO) {
                        // AUDIO_CONTROL_INFO and AUDIO_CONTROL_INFO_LIST are appended to and never
                        // cleared here.
                        mDevice.AUDIO_CONTROL_INFO.add(audioControlInfoList[i]);
                        // Bit 11 flags a dB level, the low 6 bits hold the control type
                        boolean isDbLevel = ((audioControlInfoList[i] >> 11) & 1) != 0;
                        // For 0x0845 (bits 11, 6, 2 and 0 set), isDbLevel is true and the type is
                        // 5. Bit 6 falls outside the 0x3F mask.
                        int audioControlType = audioControlInfoList[i] & 0x3F;
                        // Called while the AUDIO_CONTROL_INFO lock is held, once per entry and
                        // before the item is added to the list.
                        audioCtrlWithTypeCallback(i, isDbLevel, audioControlType);

                        mDevice.AUDIO_CONTROL_INFO_LIST.add(new AudioInfoItem(i, audioControlType, isDbLevel));
                        Log.d("SbxAppLogic.SbxSppCommandManager", "index " + i + " isDbLevel " + isDbLevel + " audioControlType " + audioControlType + " audioControlInfo " + audioControlInfoList[i]);

                    }
                }
            }
            runAppCallback(ConsoleCallbackMethod.onUpdateAudioControlInfo, null);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
