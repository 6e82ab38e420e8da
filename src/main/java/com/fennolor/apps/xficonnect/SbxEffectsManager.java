package com.fennolor.apps.xficonnect;

import android.content.Context;

import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The sound effects of the connected device: its sound profiles' effect data (kept in the
 * preferences by PreferencesUtils.getCustom/setCustom, per device name) and the EQ presets, and
 * sending a profile's effects to the device.
 */
public class SbxEffectsManager {

    private static final String TAG = "XFIConnect.SbxEffectsManager";

    /** Set while the device restarts after a factory reset; no effect is sent until it is back. */
    public static boolean mIsWaitingForReboot = false;

    public static synchronized void init(Context context) {
        SpeakerSoundProfileEffects.loadEffects(context);
    }

    /** Reloads every effect table, for the device that is connected now. */
    public static synchronized void loadAllEffects(Context context) {
        mIsWaitingForReboot = false;
        SpeakerSoundProfileEffects.loadEffects(context);
    }

    /** Sends the EQ, surround, Dialog+ and smart volume settings of a profile to the device. */
    static void sendEffect(SbxDeviceManager deviceManager, SoundProfileEffectData data) {
        if (mIsWaitingForReboot) {
            Log.d(TAG, "[sendEffect] device is restarting");
            return;
        }
        List<MalcolmParam.MALCOLMCOMMANDID> ids = new ArrayList<MalcolmParam.MALCOLMCOMMANDID>();
        List<Float> values = new ArrayList<Float>();
        ids.add(MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE);
        values.add(data.mEqEnable ? 1.0f : 0.0f);
        MalcolmParam.MALCOLMCOMMANDID[] gains = {
                MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0, MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1,
                MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2, MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3,
                MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4, MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5,
                MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6, MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7,
                MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8, MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9};
        for (int i = 0; i < gains.length && i < data.mGraphEqGains.length; i++) {
            ids.add(gains[i]);
            values.add(data.mGraphEqGains[i]);
        }
        ids.add(MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_ENABLE);
        values.add(data.mIsSurroundEnabled ? 1.0f : 0.0f);
        ids.add(MalcolmParam.MALCOLMCOMMANDID.CMSS_3D_IMMERSION);
        values.add(data.mSurroundStrength);
        ids.add(MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_ENABLE);
        values.add(data.mIsDialogPlusEnabled ? 1.0f : 0.0f);
        ids.add(MalcolmParam.MALCOLMCOMMANDID.DIALOG_PLUS_STRENGTH);
        values.add(data.mDialogPlusStrength);
        ids.add(MalcolmParam.MALCOLMCOMMANDID.SVM_ENABLE);
        values.add(data.mIsSvmEnabled ? 1.0f : 0.0f);
        ids.add(MalcolmParam.MALCOLMCOMMANDID.SVM_STRENGTH);
        values.add(data.mSvmStrength);

        int[] moduleIds = new int[ids.size()];
        int[] commandIds = new int[ids.size()];
        float[] paramValues = new float[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            moduleIds[i] = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getValue();
            commandIds[i] = ids.get(i).getValue();
            paramValues[i] = values.get(i);
        }
        deviceManager.getRemoteManager().setMalcolmParam(moduleIds, commandIds, paramValues);
    }

    private static String deviceName() {
        SbxDevice device = AppServices.getInstance().getDeviceManager().getDevice();
        return device != null ? device.NAME : null;
    }

    /**
     * The EQ presets: "Flat" (every band at 0) and "CustomEQ", whose gains are the ones Pro Studio
     * last stored for the device (PreferencesUtils.getLastUsedCustomEQ by device name).
     */
    public static class SbxEqualizer {
        public static final List<String> VALUES_TAG = Arrays.asList("Flat", "CustomEQ");
        public static final ArrayList<String> VALUES_STR = new ArrayList<String>(Arrays.asList("Flat", "Custom"));

        public static int getPosition(Context context, String tag) {
            int position = VALUES_TAG.indexOf(tag);
            return position < 0 ? 0 : position;
        }

        public static String getTagFromPosition(Context context, int position) {
            return VALUES_TAG.get(position >= 0 && position < VALUES_TAG.size() ? position : 0);
        }

        public static float[] getEqGains(Context context, int position) {
            if (getTagFromPosition(context, position).equals("CustomEQ")) {
                return PreferencesUtils.getLastUsedCustomEQ(context, deviceName());
            }
            return new float[SoundProfileEffectData.NUM_OF_BANDS];
        }

        /** The device's EQ preset index of a preset. */
        public static int getIndex(Context context, String tag) {
            return getPosition(context, tag);
        }

        /** The graph EQ mode value of a preset (SoundProfileEffectData.mGraphEqMode). */
        public static float getEqMode(Context context, String tag) {
            return getPosition(context, tag);
        }

        public static String getEqName(Context context, String tag) {
            return VALUES_STR.get(getPosition(context, tag));
        }

        public static int getEqIcon(Context context, String tag) {
            return getEqSpinnerIcon(context, tag);
        }

        public static int getEqSpinnerIcon(Context context, String tag) {
            return getPosition(context, tag) == 0 ? R.drawable.ic_gen2 : R.drawable.ic_icn_personal_iii;
        }
    }

    /**
     * The sound profiles of the connected device: the default one and "PersonalSound", stored
     * with PreferencesUtils.getCustom(context, slot, device name) (slot 0 is PersonalSound).
     */
    public static class SpeakerSoundProfileEffects {
        public static final List<String> TAGS = Arrays.asList(
                SbxCardsManager.SbxProfileMainCards.PERSONAL_SOUND, PreferencesUtils.DEFAULT_SPEAKER_SOUNDPROFILE);

        private static final HashMap<String, SoundProfileEffectData> mEffects =
                new HashMap<String, SoundProfileEffectData>();

        public static synchronized void loadEffects(Context context) {
            String name = deviceName();
            mEffects.clear();
            for (int slot = 0; slot < TAGS.size(); slot++) {
                SoundProfileEffectData data = PreferencesUtils.getCustom(context, slot, name);
                data.mName = TAGS.get(slot);
                mEffects.put(TAGS.get(slot), data);
            }
        }

        public static synchronized SoundProfileEffectData getEffect(String tag) {
            return mEffects.get(tag);
        }
    }
}
