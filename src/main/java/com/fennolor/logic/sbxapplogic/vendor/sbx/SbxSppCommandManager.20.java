package com.fennolor.logic.sbxapplogic.vendor.sbx;

import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.ActiveMalcolmProfile;
import com.fennolor.lib.protocolmgr.definitions.DelayControl;
import com.fennolor.lib.protocolmgr.definitions.KaraokeControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

/**
 * Static reply handlers. Each reads the values from a protocol manager result, copies them into
 * the fields of mDevice, then notifies the app through runAppCallback. All state is static, so
 * only one device is tracked at a time.
 */
public class SbxSppCommandManager {

	/**
	 * Shared by every callback. While it is null, each callback throws on first access, prints the
	 * trace and sends no app callback.
	 */
	private static SbxDevice mDevice = null;

    /* [KARAOKE]
- stores the karaoke support, levels and ranges reported by the device.
     */
    private static void karaokeControlCallback(CtProtocolMgrCallbackWrapper result) {
        // Any parsing failure lands in the catch, such as a param of the wrong type or a null
        // Integer being unboxed. Fields assigned before the failure keep their new values and the
        // app callback is skipped.
        try {
			/* ========= recieve data from device ========= */
            KaraokeControl.OPERATIONS operation = (KaraokeControl.OPERATIONS) result.getParam(1); // command operation

            // A null operation makes the switch throw, which the catch below absorbs.
            switch (operation) {
                case GET_KARAOKE_SUPPORT:
                    Log.d("SbxAppLogic.SbxSppCommandManager", "[karaokeControlCallback] GET_KARAOKE_SUPPORT");
                    // Only the low six bits are read and higher bits are ignored. For example
                    // supportMask 0x15 (binary 10101) sets echo, treble and reverb level support,
                    // and leaves bass, reverb preset and pitch shift support false.
                    int supportMask = (Integer) result.getParam(2);
                    mDevice.KARAOKE_ECHO_LEVEL_SUPPORT = (supportMask & 0x01) != 0; // 0 bit
                    mDevice.KARAOKE_BASS_LEVEL_SUPPORT = (supportMask & 0x02) != 0; // 1 bit
                    mDevice.KARAOKE_TREBLE_LEVEL_SUPPORT = (supportMask & 0x04) != 0; // 2 bit
                    mDevice.KARAOKE_REVERB_PRESET_SUPPORT = (supportMask & 0x08) != 0; // 3 bit
                    mDevice.KARAOKE_REVERB_LEVEL_SUPPORT = (supportMask & 0x10) != 0; // 4 bit
                    mDevice.KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT = (supportMask & 0x20) != 0; // 5 bit

                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL_SUPPORT " + mDevice.KARAOKE_ECHO_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL_SUPPORT " + mDevice.KARAOKE_BASS_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL_SUPPORT " + mDevice.KARAOKE_TREBLE_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_PRESET_SUPPORT " + mDevice.KARAOKE_REVERB_PRESET_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL_SUPPORT " + mDevice.KARAOKE_REVERB_LEVEL_SUPPORT);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT " + mDevice.KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT);
                    break;

                case GET_ECHO_LEVEL:
                    mDevice.KARAOKE_ECHO_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL " + mDevice.KARAOKE_ECHO_LEVEL);
                    break;

                case GET_ECHO_LEVEL_SUPPORT:
                    // Every level support reply has the same layout: format at param 2, minimum at
                    // 3, maximum at 4 and step size at 5.
                    mDevice.KARAOKE_ECHO_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_ECHO_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_ECHO_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_ECHO_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_BASS_LEVEL:
                    mDevice.KARAOKE_BASS_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL " + mDevice.KARAOKE_BASS_LEVEL);
                    break;

                case GET_BASS_LEVEL_SUPPORT:
                    mDevice.KARAOKE_BASS_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_BASS_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_BASS_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_BASS_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_TREBLE_LEVEL:
                    mDevice.KARAOKE_TREBLE_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL " + mDevice.KARAOKE_TREBLE_LEVEL);
                    break;

                case GET_TREBLE_LEVEL_SUPPORT:
                    mDevice.KARAOKE_TREBLE_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_TREBLE_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_TREBLE_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_TREBLE_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_REVERB_PRESET:
                    mDevice.KARAOKE_ACTIVE_REVERB_PRESET = (Integer) result.getParam(2);
                    break;

                case GET_REVERB_PRESET_SUPPORT: {
                    // The preset list is replaced, not merged, so a repeated reply leaves one copy
                    // of each preset.
                    synchronized (mDevice.KARAOKE_REVERB_PRESET_LIST) {
                        mDevice.KARAOKE_REVERB_PRESET_LIST.clear();
                    }
                    // The presets come from param 4; params 2 and 3 are not read here. An empty
                    // array leaves the list empty. A null one throws after the clear, so the list
                    // stays empty and no update callback is sent.
                    int[] presetList = (int[]) result.getParam(4);
                    for (int i = 0; i < presetList.length; i++) {
                        mDevice.KARAOKE_REVERB_PRESET_LIST.add(presetList[i]);
                    }
                }
                break;

                case GET_REVERB_LEVEL:
                    mDevice.KARAOKE_REVERB_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL " + mDevice.KARAOKE_REVERB_LEVEL);
                    break;

                case GET_REVERB_LEVEL_SUPPORT:
                    mDevice.KARAOKE_REVERB_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_REVERB_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_REVERB_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_REVERB_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                case GET_PITCH_SHIFT_LEVEL:
                    mDevice.KARAOKE_PITCH_SHIFT_LEVEL = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL " + mDevice.KARAOKE_PITCH_SHIFT_LEVEL);
                    break;

                case GET_PITCH_SHIFT_LEVEL_SUPPORT:
                    mDevice.KARAOKE_PITCH_FORMAT = (Integer) result.getParam(2);
                    mDevice.KARAOKE_PITCH_MIN_LVL = (Integer) result.getParam(3);
                    mDevice.KARAOKE_PITCH_MAX_LVL = (Integer) result.getParam(4);
                    mDevice.KARAOKE_PITCH_STEP_SIZE = (Integer) result.getParam(5);
                    break;

                default:
                    break;
            }

            // Sent after every operation, including unhandled ones that change nothing. Karaoke
            // replies are reported through onUpdateDolbyControl.
            runAppCallback(ConsoleCallbackMethod.onUpdateDolbyControl, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* [DELAY CONTROL]
- logs the delay value or delay range reported by the device.
     */
    private static void delayControlCallback(CtProtocolMgrCallbackWrapper result) {
        try {
			/* ========= recieve data from device ========= */
            DelayControl.OPERATIONS operation = (DelayControl.OPERATIONS) result.getParam(1);
            // Delay values are only logged, never stored on mDevice, so the callback below carries
            // no new state.
            switch (operation) {
                case GET_DELAY:
                    int delayValue = (Integer) result.getParam(2);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "delayValue=" + delayValue);
                    break;
                case GET_DELAY_RANGE_SUPPORT:
                    int value = (Integer) result.getParam(2);
                    int index = (Integer) result.getParam(3);
                    Log.d("SbxAppLogic.SbxSppCommandManager", "value=" + value + " index=" + index);
                    break;
                default:
                    break;
            }

            runAppCallback(ConsoleCallbackMethod.onUpdateDelayControl, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* [ADVANCE SUBFEATURE SUPPORT]
- receives which advanced subfeatures the device supports
- & updates the variable ADVANCED_SUBFEATURE_SUPPORT_MASK.
     */
    private static void advancedSubFeatureCallback(CtProtocolMgrCallbackWrapper result){
        try {
			/* ========= recieve data from device ========= */
            int supportMask = (Integer) result.getParam(1);
            // The whole mask is stored as received; no individual bits are decoded here.
            mDevice.ADVANCED_SUBFEATURE_SUPPORT_MASK = supportMask;
            Log.d("SbxAppLogic.SbxSppCommandManager", "supportMask " + supportMask);
            runAppCallback(ConsoleCallbackMethod.onAdvanceSubFeatureUpdate, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* [CONTROL MALCOLM SUBFEATURE/FUNCTION]
- receives which MALCOLM subfeatures (eg: SVM) the device supports,
 builds MALCOLM_SUBFEATURE_SUPPORT_LIST and MALCOLM_COMMANDID_LIST
 and then requests the active profile and the matching MalcolmParam values.
     */
    private static void malcolmSubFeatureSupportCallback(CtProtocolMgrCallbackWrapper result) {
        try {
			/* ========= recieve data from device ========= */
            long bitmaskMalcolm = (Long) result.getParam(1);
            mDevice.MALCOLM_SUBFEATURE_SUPPORT_BITMASK = bitmaskMalcolm;

            Log.d("SbxAppLogic.SbxSppCommandManager", "bitmaskMalcolm " + mDevice.MALCOLM_SUBFEATURE_SUPPORT_BITMASK);

            // The support list is rebuilt from scratch on each reply, in ascending bit order from
            // 0x1 to 0x400000, and bits above 0x400000 are ignored. That order fixes the order of
            // the command IDs built below. For example 0x100040 gives [TAG_GRAPHIC_EQ,
            // TAG_SVM_PLUS], which yields the twelve graphic EQ IDs followed by SVM_PLUS_MODE and
            // SVM_ENABLE, fourteen IDs in all.
            mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.clear(); // always clear list before only add (prevent duplicate add)

            if ((1 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SURROUND");
            }
            if ((2 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_CRYSTALIZER");
            }
            if ((4 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SVM");
            }
            if ((8 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_XBASS");
            }
            if ((0x10 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_BASS_MANAGEMENT");
            }
            if ((0x20 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DIALOG_PLUS");
            }
            if ((0x40 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_GRAPHIC_EQ");
            }
            if ((0x80 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_VOICE_FX");
            }
            if ((0x100 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_MIC_SVM");
            }
            if ((0x200 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_NOISE_CANCELLATION");
            }
            if ((0x400 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_AEC");
            }
            if ((0x800 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_VOICE_FOCUS");
            }
            if ((0x1000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_PROFILE");
            }
            if ((0x2000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DOLBY_DIGITAL_DECODING");
            }
            if ((0x4000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DOLBY_DYNAMIC_RANGE_COMP_CONTROL");
            }
            if ((0x8000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_LINE_NOISE_REDUCTION");
            }
            if ((0x10000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DUAL_MIC_END_FIRING");
            }
            if ((0x20000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SPEAKER_CALIBRATION_SUPPORT");
            }
            if ((0x40000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_MIC_EQ");
            }
            if ((0x80000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_OPTIONAL_SPEAKER_SUPPORT");
            }
            if ((0x100000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SVM_PLUS");
            }
            if ((0x200000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_SURROUND_V2");
            }
            if ((0x400000 & bitmaskMalcolm) != 0) {
                mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.add("TAG_DIALOG_PLUS_V2");
            }

            Log.d("SbxAppLogic.SbxSppCommandManager", "mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST : " + mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST);

            int subFeatureSize = mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.size();

            /* it will prepare the commandID according to the device support tag list
               [Source] TAG FROM TAG list, [Output] commandID list
            */
            synchronized (mDevice.MALCOLM_COMMANDID_LIST) {
                mDevice.MALCOLM_COMMANDID_LIST.clear(); // always clear list before only add (prevent duplicate add)
            }
            for (int i1 = 0; i1 < subFeatureSize; i1++) { // add the commandIDs that belong to each supported tag
                // List entries are turned into strings and matched ignoring case, so the tag names
                // below must match those added above apart from case.
                String tagList = (mDevice.MALCOLM_SUBFEATURE_SUPPORT_LIST.get(i1)).toString();

                // Only TAG_GRAPHIC_EQ, TAG_SVM_PLUS, TAG_SURROUND_V2 and TAG_DIALOG_PLUS_V2 add
                // command IDs. Every other tag lands in an empty branch or matches nothing, and
                // contributes no ID. A new tag added to the support list above must also get a
                // branch here to be requested.
                if (tagList.equalsIgnoreCase("TAG_SURROUND") ||
                        tagList.equalsIgnoreCase("TAG_CRYSTALIZER") ||
                        tagList.equalsIgnoreCase("TAG_SVM") ||
                        tagList.equalsIgnoreCase("TAG_XBASS") ||
                        tagList.equalsIgnoreCase("TAG_BASS_MANAGEMENT") ||
                        tagList.equalsIgnoreCase("TAG_DIALOG_PLUS")
                        ) { // no command ID is requested for these tags
                } else if (tagList.equalsIgnoreCase("TAG_GRAPHIC_EQ")) { // EQ enable, preamp gain and band gain command IDs
                    Log.d("SbxAppLogic.SbxSppCommandManager", "TAG_GRAPHIC_EQ");
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_PREAMP_GAIN.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9.getMask());
                } else if (tagList.equalsIgnoreCase("TAG_VOICE_FX") ||
                        tagList.equalsIgnoreCase("TAG_MIC_SVM") ||
                        tagList.equalsIgnoreCase("TAG_NOISE_CANCELLATION") ||
                        tagList.equalsIgnoreCase("TAG_AEC") ||
                        tagList.equalsIgnoreCase("TAG_VOICE_FOCUS") ||
                        tagList.equalsIgnoreCase("TAG_PROFILE") ||
                        tagList.equalsIgnoreCase("TAG_DOLBY_DIGITAL_DECODING") ||
                        tagList.equalsIgnoreCase("TAG_DOLBY_DYNAMIC_RANGE_COMP_CONTROL") ||
                        tagList.equalsIgnoreCase("TAG_LINE_NOISE_REDUCTION") ||
                        tagList.equalsIgnoreCase("TAG_DUAL_MIC_END_FIRING") ||
                        tagList.equalsIgnoreCase("TAG_SPEAKER_CALIBRATION_SUPPORT") ||
                        tagList.equalsIgnoreCase("TAG_MIC_EQ") ||
                        tagList.equalsIgnoreCase("TAG_OPTIONAL_SPEAKER_SUPPORT")
                        ) { // other tag is not support
                } else if (tagList.equalsIgnoreCase("TAG_SVM_PLUS")) {
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.SVM_PLUS_MODE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE.getMask());
                } else if (tagList.equalsIgnoreCase("TAG_SURROUND_V2")) {
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_MODE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE.getMask());
                } else if (tagList.equalsIgnoreCase("TAG_DIALOG_PLUS_V2")) {
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_MODE.getMask());
                    mDevice.MALCOLM_COMMANDID_LIST.add((int) MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE.getMask());
                }
            }

			/* prepare the command id & type for sending */
            int commandNumber = mDevice.MALCOLM_COMMANDID_LIST.size();
            // commandType and commandID are parallel arrays of commandNumber entries. Index i of
            // both describes the same parameter, in the order of MALCOLM_COMMANDID_LIST.
            int[] commandType = new int[mDevice.MALCOLM_COMMANDID_LIST.size()]; // dynamic change the length according to commandNumber
            int[] commandID = new int[mDevice.MALCOLM_COMMANDID_LIST.size()]; // dynamic change the length according to commandNumber

            for (int i2 = 0; i2 < mDevice.MALCOLM_COMMANDID_LIST.size(); i2++) {
                commandType[i2] = 150; // type of byte 0x96
                commandID[i2] = mDevice.MALCOLM_COMMANDID_LIST.get(i2);
                Log.d("SbxAppLogic.SbxSppCommandManager", "commandID " + String.valueOf(commandID[i2]));
            }

            // Both requests are sent on every support reply, even when no supported tag maps to a
            // command ID; commandNumber is then 0 and both arrays are empty. The profile request
            // always goes out before the parameter request.
            getActiveMalcolmProfile(ActiveMalcolmProfile.OPERATION.GET.getValue(), MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue()); // get the active profile of the device
            getMalcolmParam(120, commandNumber, commandType, commandID); // get the MalcolmParam values

            Log.d("SbxAppLogic.SbxSppCommandManager", "[malcolmSubFeatureSupportCallback] " + mDevice.MALCOLM_COMMANDID_LIST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
