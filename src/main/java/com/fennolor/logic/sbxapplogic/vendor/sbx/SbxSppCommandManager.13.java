package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.os.Bundle;
import android.os.Handler;
import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.BluetoothHeadphoneControl;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone;
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphoneState;
import com.fennolor.lib.protocolmgr.definitions.SXFIControl;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.Managers.BluetoothHeadphoneManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.Utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Turns protocol replies from the speaker into manager updates and app callbacks. All of its state
 * is static and shared by every call.
 */
public class SbxSppCommandManager {
    /**
     * This flag is cleared here only once the last supported-channel reply has been handled.
     */
    static boolean multiPktHandlingInProgress = false;
    static int multiPktPacketID;
    static ByteArrayOutputStream[] multiPktBufListSend;
    private static boolean sIsWaitingForAck;
    /**
     * This starts null. The active ID, status, list, memory and single-addon replies dereference
     * it, so it must be assigned before those replies arrive.
     */
    private static SbxDevice mDevice = null;
    public static Handler mHandler;

    static int supportedModeChannelBitmask = 0;

    private static void processRemoveBluetoothHeadphone(CtProtocolMgrCallbackWrapper wrapper)
    {
        // Nothing changes when the device reports that the removal failed.
        boolean bRemoveSuccess = (boolean) wrapper.getParam(2);
        if (bRemoveSuccess){
            int nPDLIndex = (int) wrapper.getParam(3);
            // Index 0xFF clears the whole paired list. Any other index removes only the device
            // whose address is in param 4.
            if (nPDLIndex == 0xFF) {
                //remove all
                BluetoothHeadphoneManager.Companion.clearPairedBluetoothHeadphones();
            }
            else{
                byte[] btAddressStg;
                btAddressStg = (byte[]) wrapper.getParam(4);
                String btAddress = Utils.getBluetoothAddress(btAddressStg);
                BluetoothHeadphoneManager.Companion.clearPairedBluetoothHeadphones(btAddress);
            }
        }
    }

    private static void processAutoReconnectFeature(CtProtocolMgrCallbackWrapper wrapper)
    {
        int featureValue = (int) wrapper.getParam(3);
        int featureID = (int) wrapper.getParam(2);
        // Only feature 0 is handled. A value of 1 turns auto reconnect on, and any other value
        // turns it off.
        if (featureID == 0x00) {
            Log.d("SbxAppLogic.SbxSppCommandManager", "set bluetooth headphone auto reconnect is on  " + featureValue );
            BluetoothHeadphoneManager.Companion.setAutoReconnectOn(featureValue == 1);
        }
    }

    private static void processBluetoothHeadphoneGetRSSI (CtProtocolMgrCallbackWrapper wrapper)
    {
        int rssiValue = (int) wrapper.getParam(2);
        BluetoothHeadphoneManager.Companion.updateRSSI(rssiValue);
    }
    private static void processBluetoothHeadphoneGetDeviceStateInfo(CtProtocolMgrCallbackWrapper wrapper)
    {
        byte[] btAddressStg;

        btAddressStg = (byte[]) wrapper.getParam(3);

        String btAddress = Utils.getBluetoothAddress(btAddressStg);


        Log.d("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + btAddress);

        byte[] bytesText;

        bytesText = (byte[]) wrapper.getParam(4);

        String strDeviceName ="";

        // UTF-8 is always supported on the platform, so this catch is not expected to run. If it
        // did, the name would stay empty.
        try {
            strDeviceName = new String(bytesText, 0, bytesText.length, "UTF-8");
            CtUtilityLogger.d("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + strDeviceName);
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        BluetoothHeadphoneState state = BluetoothHeadphoneState.Companion.getEnum((int) wrapper.getParam(2));

        // Only the connecting and connected states record the address and update the paired entry.
        // Every other state clears the current address to an empty string.
        if (state == BluetoothHeadphoneState.connecting || state == BluetoothHeadphoneState.connected)
        {
            BluetoothHeadphoneManager.Companion.updateCurrentConnectionStatus(state, btAddress);
            BluetoothHeadphoneManager.Companion.changePairedDeviceStateInfo(btAddress, strDeviceName, state);
        }
        else{
            BluetoothHeadphoneManager.Companion.updateCurrentConnectionStatus(state, "");
        }



    }

    private static void processBluetoothHeadphoneGetInquiry(CtProtocolMgrCallbackWrapper wrapper)
    {
        byte[] btAddressStg;

        btAddressStg = (byte[]) wrapper.getParam(2);

        String btAddress = Utils.getBluetoothAddress(btAddressStg);

        Log.d("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + btAddress);


        byte[] bytesText;

        bytesText = (byte[]) wrapper.getParam(3);

        String strDeviceName ="";

        try {
            strDeviceName = new String(bytesText, 0, bytesText.length, "UTF-8");
            CtUtilityLogger.d("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + strDeviceName);
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        // The discovered entry is keyed by its address, and param 4 becomes its path loss.
        BluetoothHeadphone info = new BluetoothHeadphone(btAddress, strDeviceName);
        info.setPathLoss((int) wrapper.getParam(4));
        BluetoothHeadphoneManager.Companion.addDiscoveredBluetoothHeadphones(btAddress, info);

        Log.d("SbxAppLogic.SbxSppCommandManager", "[processBluetoothHeadphoneGetInquiry] bluetooth name "
                + strDeviceName + " address " + btAddress);
    }

    private static void processBluetoothHeadphonePairedDeviceList(CtProtocolMgrCallbackWrapper wrapper)
    {
        int deviceIndex = (int) wrapper.getParam(2);
        boolean mostRecentlyUsed = (boolean) wrapper.getParam(3);

        byte[] btAddressStg;

        btAddressStg = (byte[]) wrapper.getParam(4);

        String btAddress = Utils.getBluetoothAddress(btAddressStg);

        Log.d("SbxAppLogic.SbxSppCommandManager", "bluetooth address " + btAddress);


        byte[] bytesText;

        bytesText = (byte[]) wrapper.getParam(5);

        String strDeviceName ="";

        try {
            strDeviceName = new String(bytesText, 0, bytesText.length, "UTF-8");
            CtUtilityLogger.d("SbxAppLogic.SbxSppCommandManager", "CUSTOM name String result : " + strDeviceName);
        }catch(UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }


        // The PDL index from param 2 is kept on the entry so a later single-device removal can
        // refer to it.
        BluetoothHeadphone pairedInfo = new BluetoothHeadphone(btAddress, strDeviceName);

        pairedInfo.setPDLIndex(deviceIndex);

        BluetoothHeadphoneManager.Companion.addPairedBluetoothHeadphones(btAddress, pairedInfo);

        Log.d("SbxAppLogic.SbxSppCommandManager", "[processBluetoothHeadphonePairedDeviceList] index "
                + (int) wrapper.getParam(2) + " bluetooth name "
                + strDeviceName + " address " + btAddress);

    }

    private static void processNumberBluetoothHeadphonePairedDevice(CtProtocolMgrCallbackWrapper wrapper)
    {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[processNumberBluetoothHeadphonePairedDevice] number of paired device " + (int)wrapper.getParam(2));
        BluetoothHeadphoneManager.Companion.setNumberOfBluetoothHeadphonePaired((int)wrapper.getParam(2));

    }

    /**
     * Param 1 holds the operation and data starts at param 2. A null operation throws at the
     * switch, and nothing in this method catches it.
     */
    private static void getSXFIControlCallback(CtProtocolMgrCallbackWrapper wrapper){

        SXFIControl.OPERATION operation = null;

        operation = (SXFIControl.OPERATION) wrapper.getParam(1);

        switch(operation){

            case GET_MULTI_RR_MODE_ENABLE : {
                ArrayList<String> list = (ArrayList<String>) wrapper.getParam(2);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlMultiModeRREnabled,
                        new CallbackData()
                                .addParam(list));

                break;
            }

            case GET_ACTIVE_MULTIMODE_RR_CHANNEL: {

                String channel = (String) wrapper.getParam(2);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlActiveMultimodeRRChannel,
                        new CallbackData()
                                .addParam(channel));

                break;
            }
            case GET_ACTIVE_FEATURE_MODE: {
                String feature = (String) wrapper.getParam(2);
                int mode = (int) wrapper.getParam(3);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlActiveFeatureMode,
                        new CallbackData()
                                .addParam(feature)
                                .addParam(mode));

                break;
            }

            case GET_SUPPORTED_FEATURE_MODE: {
                ArrayList<String> features = (ArrayList<String>) wrapper.getParam(2);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlSupportedFeatureMode,
                        new CallbackData()
                                .addParam(features));

                break;
            }

            case GET_SUPPORTED_MULTIMODE_RR_CHANNEL: {

                int channelBitmask = (int) wrapper.getParam(2);
                // Each reply packet's bits are OR-ed into the static mask, so a channel reported
                // in any packet stays set. This method never clears the field.
                supportedModeChannelBitmask |= channelBitmask;

                // The ID now points at the next outgoing buffer. After the first reply it goes
                // from 0 to 1, and slot 1 is checked for more data to send.
                multiPktPacketID++;

                //check if any more packets coming for multi mode channel. If not ,run app callback.
                if (null != multiPktBufListSend)
                {
                    // A non-empty next buffer means more packets remain. Message 275 asks the
                    // handler to send it, and the app callback is held back until the last reply.
                    if (null != multiPktBufListSend[multiPktPacketID]
                            && 0 != multiPktBufListSend[multiPktPacketID].size())
                    {
                        Object object[] = new Object[1];
                        // Removing pending 275 messages first leaves at most one queued send
                        // request for the next packet.
                        mHandler.removeMessages(275);
                        mHandler.sendMessage(mHandler.obtainMessage(275, object));
                        return;
                    }
                }

                // This is the last packet, so the index and the in-progress flag are reset and the
                // next multi-packet exchange starts again from slot 0.
                multiPktPacketID = 0;
                multiPktHandlingInProgress = false;

                // Only this packet's channelBitmask goes to the app. The value accumulated over
                // all packets stays in supportedModeChannelBitmask.
                runAppCallback(ConsoleCallbackMethod.onSXFIControlSupportedModeChannel,
                        new CallbackData()
                                .addParam(channelBitmask));

                break;
            }

            case QUERY_CAPABILITIES : {
                int supported = (int) wrapper.getParam(2);
                int supportedBit1 = (int) wrapper.getParam(3);
                int supportedBit2 = (int) wrapper.getParam(4);
                int supportedBit3 = (int) wrapper.getParam(5);
                int supportedBit4 = (int) wrapper.getParam(6);
                int supportedBit5 = (int) wrapper.getParam(7);

                runAppCallback(ConsoleCallbackMethod.onSXFIControlCapabilitiesUpdate,
                        new CallbackData()
                                .addParam(supported)
                                .addParam(supportedBit1)
                                .addParam(supportedBit2)
                                .addParam(supportedBit3)
                                .addParam(supportedBit4)
                                .addParam(supportedBit5));

                break;
            }

            default :
                break;
        }
    }

    /**
     * Every operation, handled or not, ends with an onUpdateBluetoothHeadphone callback carrying a
     * null argument. An exception from a cast or a handler is printed, and that callback is then
     * skipped.
     */
    private static void getBluetoothHeadphoneControlDevCommCallback(CtProtocolMgrCallbackWrapper wrapper) {
        BluetoothHeadphoneControl.OPERATIONS operation = null;
        try {
            operation = (BluetoothHeadphoneControl.OPERATIONS) wrapper.getParam(1);

            switch(operation) {
                case GET_NUMBER_OF_PAIRED_DEVICE :
                    processNumberBluetoothHeadphonePairedDevice(wrapper);
                    break;
                case GET_PAIRED_DEVICE_LIST:
                    processBluetoothHeadphonePairedDeviceList(wrapper);
                    break;
                case SET_CONNECTION_ACTION:
                    processBluetoothHeadphoneSetConnection(wrapper);
                    break;
                case GET_INQUIRY_MODE:
                    processBluetoothHeadphoneGetInquiry(wrapper);
                    break;
                case GET_DEVICE_STATE_INFO:
                    processBluetoothHeadphoneGetDeviceStateInfo(wrapper);
                    break;
                case CLEAR_PAIRED_DEVICE_LIST:
                    processRemoveBluetoothHeadphone(wrapper);
                    break;
                case GET_FEATURE:
                    processAutoReconnectFeature(wrapper);
                    break;

                default:
                    break;
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateBluetoothHeadphone,
                    new CallbackData().addParam(null));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first argument of onUpdateAddons tells the app what changed: 0 list, 1 manifest, 2
     * packed file, 3 memory info, 4 active ID, 5 status mask, 6 to 8 install results.
     */
    private static void speakerAddonsCtrlCallback(CtProtocolMgrCallbackWrapper wrapper) {
        Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]");

        SpeakerAddons.OPERATIONS operation = null;
        SpeakerAddons.TYPES type = null;

        Bundle arg = new Bundle();

        // Without a valid connection the reply is dropped before its operation is read, so no
        // state changes and no callback runs.
        if (!isValidConnection()) {
            return;
        }

        operation = (SpeakerAddons.OPERATIONS)wrapper.getParam(1);

        switch(operation){
            case INSTALL_SPEAKER_ADDONS :
                // Any install reply ends the wait for an acknowledgement, whatever its status
                // code.
                sIsWaitingForAck = false;
                int errorcode = (int)wrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback] INSTALL_SPEAKER_ADDONS" +
                        " status - " + String.format("0x%02X",errorcode));

                // map the device status code to the addon update result reported to the app
                switch (errorcode){
                    case 0x9A :
                    case 0x9D :
                        runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData()
                                        .addParam(6)
                                        .addParam(errorcode)
                                        .addParam(0)
                                        .addParam(null));
                        break;
                    case 0x9B :
                    case 0x9C :
                    case 0x94 :
                        runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData()
                                        .addParam(7)
                                        .addParam(errorcode)
                                        .addParam(0)
                                        .addParam(null));
                        break;
                    case 0x95 :
                    case 0x96 :
                        runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                new CallbackData()
                                        .addParam(8)
                                        .addParam(errorcode)
                                        .addParam(0)
                                        .addParam(null));
                        break;
                    default:
                        // Any other code above 0x90 is reported as result 8, the same as 0x95 and
                        // 0x96. For example, 0x97 gives 8, while 0x90 or lower sends no callback
                        // at all.
                        if(errorcode > 0x90)
                        {
                            runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                    new CallbackData()
                                            .addParam(8)
                                            .addParam(errorcode)
                                            .addParam(0)
                                            .addParam(null));

                        }
                        break;
                }
                break;

            case POST_SPEAKER_ADDONS_DATA :
                // Chunk details pass straight to the app in reply order. Nothing is stored here.
                int size = (int) wrapper.getParam(2);
                int currentChunk = (int) wrapper.getParam(3);
                int totalChunks = (int) wrapper.getParam(4);
                int fileid = (int) wrapper.getParam(5);

                byte[] offset = (byte[]) wrapper.getParam(6);
                runAppCallback(ConsoleCallbackMethod.onUpdateAddonsPostData,
                        new CallbackData()
                                .addParam(size)
                                .addParam(currentChunk)
                                .addParam(totalChunks)
                                .addParam(fileid)
                                .addParam(offset));

                break;

            case GET_ACTIVE_SPEAKER_ADDONS :
                int activeId = (int) wrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]"
                        + " active addon id - " + activeId);

                // The value is stored on the device before the callback runs, so a listener that
                // reads the device sees the new ID.
                mDevice.SPEAKER_ADDONS_ACTIVE_ID = activeId;

                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(4)
                                .addParam(activeId)
                                .addParam(0)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS_STATUS :
                int mask = (int) wrapper.getParam(2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "[speakerAddonsCtrlCallback]"
                        + " active addon statusMask - " + mask);

                mDevice.SPEAKER_ADDONS_STATUS_MASK = mask;

                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(5)
                                .addParam(mask)
                                .addParam(0)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS_LIST :
                ArrayList<SpeakerAddons> addonsList = (ArrayList<SpeakerAddons>) wrapper.getParam(2);
                // The list is cleared and refilled while holding its lock, so readers synchronized
                // on it never see it half built. Null entries from the reply are dropped.
                synchronized (mDevice.SPEAKER_ADDONS_LIST) {
                    mDevice.SPEAKER_ADDONS_LIST.clear();
                    for (int i=0; i < addonsList.size(); i++) {
                        SpeakerAddons addon_in_list = addonsList.get(i);

                        if (addon_in_list != null){
                            mDevice.SPEAKER_ADDONS_LIST.add(addon_in_list);
                        }
                    }
                }
                // The app callback runs only after the lock is released.
                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(0)
                                .addParam(0)
                                .addParam(0)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS_MEM_INFO :
                int mem_total = (int) wrapper.getParam(2);
                int mem_used = (int) wrapper.getParam(3);
                mDevice.SPEAKER_ADDONS_SPACE_TOTAL = mem_total;
                mDevice.SPEAKER_ADDONS_SPACE_USED = mem_used;

                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                        new CallbackData()
                                .addParam(3)
                                .addParam(mem_total)
                                .addParam(mem_used)
                                .addParam(null));

                break;

            case GET_SPEAKER_ADDONS :
                type = (SpeakerAddons.TYPES) wrapper.getParam(2);
                SpeakerAddons addon_in = (SpeakerAddons) wrapper.getParam(3);
                synchronized (mDevice.SPEAKER_ADDONS_LIST) {
                    for (int i=0; i < mDevice.SPEAKER_ADDONS_LIST.size(); i++) {
                        SpeakerAddons addon = mDevice.SPEAKER_ADDONS_LIST.get(i);
                        if (addon == null){
                            continue;
                        }

                        // Addons are matched by mID, and the break stops after the first match. If
                        // nothing matches, no callback is sent.
                        if (addon.mID == addon_in.mID){
                            // Types other than MANIFEST and PACKED_FILE leave the stored addon
                            // unchanged and send no callback.
                            if (type == SpeakerAddons.TYPES.MANIFEST) {
                                addon.mManifest = addon_in.mManifest;
                                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                        new CallbackData()
                                                .addParam(1)
                                                .addParam(0)
                                                .addParam(0)
                                                .addParam(null));
                            }else if (type == SpeakerAddons.TYPES.PACKED_FILE) {
                                // A packed-file reply also replaces the stored manifest, not just
                                // the packed file.
                                addon.mPackedFile = addon_in.mPackedFile;
                                addon.mManifest = addon_in.mManifest;
                                runAppCallback(ConsoleCallbackMethod.onUpdateAddons,
                                        new CallbackData()
                                                .addParam(2)
                                                .addParam(0)
                                                .addParam(0)
                                                .addParam(null));
                            }
                            break;
                        }
                    }
                }
                break;

            default:
                Log.e("SbxAppLogic.SbxSppCommandManager",
                        "[speakerAddonsCtrlCallback] - Unknown Speaker Addons Operation in callback: " + operation.name());
                break;
        }

    }

}
