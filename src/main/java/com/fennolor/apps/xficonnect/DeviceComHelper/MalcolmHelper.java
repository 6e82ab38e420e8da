/*
 * Sends EQ, LED lighting and Super X-Fi commands to the connected device through the
 * SbxDeviceManager remote manager, and listens for the device's broadcast replies so it can write
 * selected state into the device repository. Callers take the shared instance from getInstance and
 * call init before anything else; until init, and again after release, every command method
 * returns without sending. Commands do not return results: each reply arrives later as a broadcast
 * handled by mIntentActionReceiver. The receiver reads values from the public fields of the
 * SbxDevice object, may send follow-up requests through this same helper, and then rewrites the
 * current sound profile in the repository.
 */
package com.fennolor.apps.xficonnect.DeviceComHelper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.libs.database.Device.DeviceModel;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

/**
 * Helper class to handle comm with Malcolm protocol
 */

/***
 * MalcolmHelper is only responsible for
 * 1. Establish communication between device and db
 * 2. Handle incoming data
 * 3. Handle data from DB to GUI,
 * 4. Update database.
 *
 * DO NOT put GUI related logic here
 */
public class MalcolmHelper {

    private static final String TAG = "DeviceComHelper.MalcolmHelper";
    /**
     * Created lazily by getInstance, so one helper per process holds the receiver registration and
     * the device references for all callers.
     */
    private static MalcolmHelper INSTANCE;

    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once
     * and unregistered only while registered; Android throws IllegalArgumentException when an
     * unregistered receiver is unregistered.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    /**
     * Synchronized so two threads calling this at the same time cannot each create an instance.
     * The returned helper sends nothing until init has been called.
     */
    public static synchronized MalcolmHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MalcolmHelper();
            Log.v(TAG, "[MalcolmHelper] Instantiated.");
        }
        return INSTANCE;
    }

    private Application mApplication;
    private Context mContext;
    /**
     * Null before init and after release; every command method checks it first and returns
     * silently when it is null.
     */
    private SbxDeviceManager mDeviceManager;
    /**
     * Device state whose public fields (LED modes, colour values, EQ, lighting and Super X-Fi
     * flags) are read by the receiver and written by setSXFIOnOff.
     */
    private SbxDevice mDevice;
    private DeviceRepository mRepository;

    // mCurrentDevice is placeholder for current device used
    // .might need different type to hold multiple device
    private DeviceModel mCurrentDevice;

    /**
     * Must run before any command or broadcast handling. It fills the manager, device, context and
     * repository fields, and registerMainIntentReceiver needs mContext, so the context has to be
     * set before that call.
     */
    public void init(Application app, DeviceRepository repository) {
        // Singleton Objects.
        mDeviceManager = SbxDeviceManager.getInstance();
        mDevice = mDeviceManager.getDevice();
        mContext = app.getApplicationContext();
        mRepository = DeviceRepository.getInstance(app);

        registerMainIntentReceiver();

    }

    public void release() {
        // Only the manager and device are cleared, so later commands return early; mContext stays
        // set because the unregister call below still needs it.
        mDeviceManager = null;
        mDevice = null;

        unregisterMainIntentReceiver();
    }

    /*
     * **********************************************************
     * [EQ]
     * **********************************************************
     */

    public void setEQMalcolmParamOnOff(boolean enable) {
        if (mDeviceManager == null)
            return;

        // The three arrays are parallel: index 0 of each gives the module, the command and the
        // value of one entry, and the flag is sent as 1.0f or 0.0f.
        int[] mModuleIDs = new int[1];
        int[] mCommandIDs = new int[1];
        float[] mParamValues = new float[1];

        mModuleIDs[0] = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
        mCommandIDs[0] = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getValue();
        mParamValues[0] =  enable ? 1.0f : 0.0f;
        mDeviceManager.getRemoteManager().setMalcolmParam(mModuleIDs,mCommandIDs,mParamValues);

    }

    public void getEQMalcolmParamOnOff() {
        if (mDeviceManager == null)
            return;

        int[] mModuleIDs = new int[1];
        int[] mCommandIDs = new int[1];

        mModuleIDs[0] = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
        mCommandIDs[0] = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getValue();

        // The first argument is the number of entries in the parallel arrays; the device's answer
        // comes back as a broadcast, not as a return value.
        mDeviceManager.getRemoteManager().getMalcolmParam(1, mModuleIDs, mCommandIDs);

    }

    public void setEQTreble(EQModel dbProfile, float eqGains, int channel) {
        if (mDeviceManager == null)
            return;

        int[] mModuleIDs = new int[1];
        int[] mCommandIDs = new int[1];
        float[] mParamValues = new float[1];

        mModuleIDs[0] = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
        // The band is chosen only by channel through getEQMalcomCommandId, e.g. channel 2 sends
        // GRAPHIC_EQ_GAIN_2 with eqGains as its value.
        mCommandIDs[0] = getEQMalcomCommandId(channel);
        mParamValues[0] = eqGains;
        mDeviceManager.getRemoteManager().setMalcolmParam(mModuleIDs, mCommandIDs, mParamValues);

    }

    public void setEQBass(EQModel dbProfile, float eqGains, int channel) {
        if (mDeviceManager == null)
            return;

        int[] mModuleIDs = new int[1];
        int[] mCommandIDs = new int[1];
        float[] mParamValues = new float[1];

        mModuleIDs[0] = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
        // Builds the same one-entry message as setEQTreble, so which band changes depends only on
        // channel, not on which of the two methods is called.
        mCommandIDs[0] = getEQMalcomCommandId(channel);
        mParamValues[0] = eqGains;
        mDeviceManager.getRemoteManager().setMalcolmParam(mModuleIDs, mCommandIDs, mParamValues);

    }

    public void setEQMalcolmParam(ArrayList<Float> eqGains, EQModel dbProfile) {
        if (mDeviceManager == null)
            return;

        // Arrays are sized from the list, so an empty list sends a zero-length batch; a null list
        // or null element throws NullPointerException, which is not caught here.
        int[] mModuleIDs = new int[eqGains.size()];
        int[] mCommandIDs = new int[eqGains.size()];
        float[] mParamValues = new float[eqGains.size()];

        for (int i = 0; i < eqGains.size(); i++) {
            mModuleIDs[i] = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
            // The list index is the band number: for gains [2.0, -1.5] this sends
            // GRAPHIC_EQ_GAIN_0 = 2.0 and GRAPHIC_EQ_GAIN_1 = -1.5. Indices above 9 get command ID
            // 0.
            mCommandIDs[i] = getEQMalcomCommandId(i);
            mParamValues[i] = eqGains.get(i).floatValue();
                
            Log.d(TAG, "[setEQMalcolmParam]  commandIDs " + mCommandIDs[i] + " eqGains i " + mParamValues[i]);
        }

        Log.d(TAG, "list size " + eqGains.size());

        mDeviceManager.getRemoteManager().setMalcolmParam(mModuleIDs, mCommandIDs, mParamValues);

    }

    public void getEQMalcolmParam(int channelNum) {
        if (mDeviceManager == null)
            return;

        // Requests bands 0 to channelNum - 1; a channelNum of 0 sends an empty request and a
        // negative value throws NegativeArraySizeException at this allocation.
        int[] mModuleIDs = new int[channelNum];
        int[] mCommandIDs = new int[channelNum];
        for (int i = 0; i < channelNum; i++) {
            mModuleIDs[i] = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
            mCommandIDs[i] = getEQMalcomCommandId(i);

        }

        mDeviceManager.getRemoteManager().getMalcolmParam(channelNum, mModuleIDs, mCommandIDs);
    }

    /**
     * Maps band index 0 to 9 onto the matching GRAPHIC_EQ_GAIN_n command ID; any other index
     * matches no case and returns the initial 0.
     */
    private int getEQMalcomCommandId(int i) {

        int commandID = 0;

        //Todo: better solution
        switch (i) {
            case 0:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getValue();
                break;
            case 1:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1.getValue();
                break;
            case 2:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2.getValue();
                break;
            case 3:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3.getValue();
                break;
            case 4:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4.getValue();
                break;
            case 5:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5.getValue();
                break;
            case 6:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6.getValue();
                break;
            case 7:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7.getValue();
                break;
            case 8:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8.getValue();
                break;
            case 9:
                commandID = MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9.getValue();
                break;
        }

        return commandID;
    }


    /*
     * **********************************************************
     * [LIGHTING]
     * **********************************************************
     */

    public void setLightingMalcolmOnOff(boolean enable) {
        if (mDeviceManager == null)
            return;

        // Each lighting method passes its LEDControl operation code first, followed by the
        // caller's values; replies arrive as REFRESH_REFRESH_LEDCONTROL broadcasts. Here true is
        // sent as 1 and false as 0.
        mDeviceManager.getRemoteManager().setEnabled(LEDControl.OPERATIONS.SET_ENABLED.getValue(), enable == true ? 1 : 0);
    }

    public void getLightingMalcolmOnOff() {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getEnabled(LEDControl.OPERATIONS.GET_ENABLED.getValue());
    }

    public void getLightingMalcolmMode(int targetType) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getMode(LEDControl.OPERATIONS.GET_LED_MODE.getValue(), targetType);
    }

    public void getLightingMalcolmModeCustomization(int targetType, int mode, int customization, int startIndex, int count) {
        if (mDeviceManager == null)
            return;

        // startIndex and count pick a range of customization entries; the receiver calls this with
        // 0x0001 for both to read a single colour entry per mode.
        mDeviceManager.getRemoteManager().getModeCustomization(LEDControl.OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getValue(), targetType, mode, customization, startIndex, count);
    }

    public void setLightingMalcolmModeCustomization(int targetType, int mode, int customization, int[] value) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().setModeCustomization(LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getValue(), targetType, mode, customization, value);

    }

    public void getLightingMalcolmSupportedMode() {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getLEDSupportedModes(LEDControl.OPERATIONS.GET_SUPPORTED_MODES.getValue());
    }

    public void getLightingMalcolmSupportedModeCustomization(int mode) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getSupportedModeCustomization(LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION.getValue(), mode);
    }

    public void getLightingMalcolmSupportedModeCustomizationParamSupport(int mode, int customization) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getSupportedModeCustomizationParamSupport(LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT.getValue(), mode, customization);
    }

    public void getLightingMalcolmLedGrouping(int mode, int ledGroupId) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getLEDGrouping(LEDControl.OPERATIONS.GET_LED_GROUPING.getValue(), mode, ledGroupId);
    }

    public void getLightingMalcolmLedProfileName(int slot) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getLEDProfileName(LEDControl.OPERATIONS.GET_LED_PROFILE_NAME.getValue(), slot);
    }

    public void getLightingMalcolmLedProfileNameSupport() {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getLEDProfileNameSupport(LEDControl.OPERATIONS.GET_LED_PROFILE_NAME_SUPPORT.getValue());
    }

    public void getLightingMalcolmLedSlotSupport(int slot) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getLEDSlotSupport(LEDControl.OPERATIONS.GET_LED_SLOT_SUPPORT.getValue(), slot);
    }

    public void getLightingMalcolmActiveLedSlot() {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getActiveLEDSlot(LEDControl.OPERATIONS.GET_ACTIVE_LED_SLOT.getValue());
    }

    public void getLightingMalcolmLedProfileState(int slot) {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getLEDProfileSlotState(LEDControl.OPERATIONS.GET_LED_PROFILE_STATE.getValue(), slot);
    }

    public void getLightingMalcolmLedTransitionCounter() {
        if (mDeviceManager == null)
            return;

        mDeviceManager.getRemoteManager().getLEDTransitionCounter(LEDControl.OPERATIONS.GET_LED_TRANSITION_COUNTER.getValue());
    }

    /*
     * **********************************************************
     * Super XFi
     * **********************************************************
     */
    public void setSXFIOnOff(boolean enabled) {
        // Needs both the manager and the device object, because besides sending the button state
        // it also updates local device state.
        if (mDeviceManager == null || mDevice == null)
            return;

        mDeviceManager.getRemoteManager().setButtonState(HardwareButton.BUTTONS.SUPER_XFI.getValue(), enabled);
        // The local flag changes as soon as the command is sent, without waiting for any reply
        // from the device.
        mDevice.SUPER_XFI = enabled;

    }


    /*
     * **********************************************************
     * Broadcast Listeners for data from Device (Malcolm)
     * **********************************************************
     */
    /** Broadcast Receiver for Device responses for device commands (Set/Get)
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch handles one of the four actions added in registerMainIntentReceiver; the
            // acknowledgement and hardware-button branches only read extras or log.
            final String action = intent.getAction();

            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ACKNOWLEDGEMENT")) {
                // Set command acknowledgement is received here.
                intent.getExtras();
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
                Log.d(TAG, "ACTION_REFRESH_EFFECT_DATA");

                try {
                    Bundle bundle = intent.getExtras();
                    if(bundle != null)
                    {
                        // The payload sits in a nested bundle under BUNDLE_EXTRA; if that is
                        // missing, bundleData is null and the resulting NullPointerException is
                        // caught below.
                        Bundle bundleData = intent.getBundleExtra("BUNDLE_EXTRA");
                        ArrayList<Object> dataList = (ArrayList<Object>) bundleData.getSerializable("DATA");

                        // DATA is a positional list: [0] number of command IDs, [1] number of
                        // parameter sets, [2] command IDs, [3] parameter types, [4] parameter
                        // values. Entries 2 to 4 are read only when the count at 0 is positive, so
                        // a count of 0 leaves all three null and skips the rest; a wrong element
                        // type throws ClassCastException, caught below.
                        final int numOfCommandIDs           = (Integer) dataList.get(0);
                        final int numOfParamSets            = (Integer) dataList.get(1);
                        final int[] arrCommandIDs           = (numOfCommandIDs > 0)
                                ? (int[]) dataList.get(2) : null;
                        final int[] arrParamTypes           = (numOfCommandIDs > 0)
                                ? (int[]) dataList.get(3) : null;
                        final float[] arrParamValues        = (numOfCommandIDs > 0)
                                ? (float[]) dataList.get(4) : null;

                        if (null != arrParamValues) {
                            // Copies the values into a list in their received order, e.g. a
                            // float[] of {3.0, -2.0} becomes [3.0, -2.0].
                            ArrayList<Float> effectGains = new ArrayList<>();
                            for (int i = 0; i < arrParamValues.length; i++) {
                                effectGains.add(arrParamValues[i]);
                            }

                            // The value read here can be null when no current device is loaded, so
                            // the log below is guarded.
                            DeviceModel currentDevice = mRepository.getCurrentDevice(DeviceRepository.currentDeviceUUID).getValue();
                            if (null != currentDevice) {

                                Log.d(TAG, "currentDevice getUUID " + currentDevice.getUUID() +
                                        " selected profile " + currentDevice.getSelectedProfile());

                            }

                        }

                    }
                }
                catch (Exception ex) {
                    // Any failure while unpacking is printed and the broadcast is otherwise
                    // dropped.
                    ex.printStackTrace();
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL")) {
                Log.d(TAG, "ACTION_REFRESH_LEDCONTROL");

                try {
                    Bundle bundle = intent.getExtras();
                    // Without extras there is no OPERATION to dispatch on, so the broadcast is
                    // ignored.
                    if(bundle == null)return;

                    // getInt returns 0 when OPERATION is absent. If getEnum gives null for the
                    // code, switching on it throws NullPointerException, which the catch below
                    // handles.
                    Integer operation = intent.getExtras().getInt("OPERATION");
                    switch (LEDControl.OPERATIONS.getEnum(operation)) {
                        case GET_SUPPORTED_MODES:
                            // The mode list comes from mDevice, not from the intent. For each mode
                            // a one-entry colour read from index 1 is requested, and those replies
                            // come back through the GET_LED_MODE_CUSTOMIZATION case.
                            for (Integer item: mDevice.LED_SUPPORTED_MODES) {
                                Log.d(TAG, "GET_SUPPORTED_MODES: " + item);

                                // Request the colour customization of each supported mode
                                getLightingMalcolmModeCustomization(LEDControl.TARGET_TYPE.MODE.getValue(),
                                        item,
                                        LEDControl.CUSTOMIZATION.COLOUR.getValue(),
                                        0x0001,
                                        0x0001);
                            }

                            break;

                        // Set and get replies share this case; the current mode is read from
                        // mDevice rather than from the intent.
                        case SET_LED_MODE:
                        case GET_LED_MODE:
                            Log.d(TAG, "GET/SET_LED_MODE");
                            Integer currentLEDMode = mDevice.LED_CURRENT_MODE;

                            break;

                        case SET_LED_MODE_CUSTOMIZATION:
                        case GET_LED_MODE_CUSTOMIZATION:
                            Log.d(TAG, "GET/SET_LED_MODE_CUSTOMIZATION");
                            // Only the first colour entry is read, and only when the list is
                            // non-empty, so an empty list skips it without error.
                            if (mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.size() != 0) {
                                Integer color = (Integer) mDevice.LED_CUSTOMIZATION_COLOUR_VALUE.get(0);
                                Log.d(TAG, "GET/SET_LED_MODE_CUSTOMIZATION color: " + color);
                            }
                            Integer currentGradient = mDevice.LED_GRADIENT_FIELD_BITS;

                            break;

                        default:
                            Log.w(TAG, "LEDControl.OPERATIONS not handled: " + operation);
                            break;
                    }


                    // Runs after every LED operation, handled or not: the current device's
                    // selected sound profile is loaded and its EQ, lighting and Super X-Fi flags
                    // are overwritten from mDevice. A null current device throws at
                    // getSelectedProfile and the update is skipped through the catch.
                    DeviceModel currentDevice = mRepository.getCurrentDevice(DeviceRepository.currentDeviceUUID).getValue();
                    SoundExperienceModel soundProfileLiveData = mRepository.getLiveDataSoundExperienceWith(currentDevice.getSelectedProfile()).getValue();
                    if (null != soundProfileLiveData) {
                        // The profile's own eqId and lightingId are passed back in, so those links
                        // stay as they are and only the three flags change.
                        updateSoundProfileDatabase(soundProfileLiveData,
                                mDevice.EQ_ENABLED,
                                mDevice.LIGHTING_ENABLED,
                                mDevice.SUPER_XFI_ENABLE,
                                soundProfileLiveData.getEqId(),
                                soundProfileLiveData.getLightingId());
                    }

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
            }

        }
    };

    private void registerMainIntentReceiver() {

        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ACKNOWLEDGEMENT");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");

            mContext.registerReceiver(mIntentActionReceiver, filter);
        }

        // Set outside the if, so repeated calls leave it true; one registration serves every
        // caller of the singleton.
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            mContext.unregisterReceiver(mIntentActionReceiver);
        }
        // Cleared even when nothing was registered, so a later init registers the receiver again.
        mIsBroadcastListenerRegistered = false;
    }

    /*
     * **********************************************************
     * Private Methods used for Database operation
     * **********************************************************
     */
    private void updateEQDatabase(ArrayList<Float> gains, EQModel eqModel) {
        // Replaces the model's channel gains with the given list and writes it back; without a
        // repository nothing is saved, and exceptions are printed rather than rethrown.
        try {
            if (mRepository == null)
                return;

            eqModel.setChannels(gains);
            mRepository.update(eqModel);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateLightingDatabase(Integer mode, Integer gradient, LightingModel lightingModel) {

        try {
            if (mRepository == null)
                return;

            // A null mode or gradient leaves the stored value unchanged; the model is written back
            // either way.
            if (mode != null)
                lightingModel.setMode(mode);

            if (gradient != null)
                lightingModel.setGradient(gradient);

            mRepository.update(lightingModel);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateLightingGroupDatabase(Integer color, LightingGroupModel lightingGroupModel) {
        try {
            if (mRepository == null)
                return;

            if (color != null) {
                // The packed colour holds red in bits 0 to 7, green 8 to 15, blue 16 to 23 and
                // alpha 24 to 31. For 0x80FF4020 this gives red 0x20, green 0x40, blue 0xFF and
                // alpha 0x80; the & 0xFF mask removes the sign bits that >> copies in for negative
                // values.
                lightingGroupModel.setRed(color & 0xFF);
                lightingGroupModel.setGreen((color >> 8) & 0xFF); // >>8
                lightingGroupModel.setBlue((color >> 16) & 0xFF); // >>16
                lightingGroupModel.setAlpha((color >> 24) & 0xFF); // >>24
            }

            mRepository.update(lightingGroupModel);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateSoundProfileDatabase(SoundExperienceModel soundProfileLiveData,
                                            boolean eqFlag,
                                            boolean lightingFlag,
                                            boolean sxfiFlag,
                                            Integer eqId,
                                            Integer lightingId) {
        // The three flags are always written and the IDs only when non-null. Unlike the other
        // update helpers this calls insert rather than update and does not check mRepository, so a
        // null repository ends in the catch.
        try {
            soundProfileLiveData.setEQEnabled(eqFlag);
            soundProfileLiveData.setLightingEnabled(lightingFlag);
            soundProfileLiveData.setSXFIEnable(sxfiFlag);

            if (eqId != null)
                soundProfileLiveData.setEqId(eqId);
            if (lightingId != null)
                soundProfileLiveData.setLightingId(lightingId);

            mRepository.insert(soundProfileLiveData);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
