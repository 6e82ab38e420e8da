package com.fennolor.apps.xficonnect.DeviceComHelper;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Mixer.MixerModel;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Date;

/**
 * Keeps the Mixer table in step with the connected device: whenever the device reports its
 * headphone or microphone levels, their ranges or a mute, the device's mixer state is stored for
 * the current device, where the mixer page reads it. Like MalcolmHelper, it holds no GUI logic.
 */
public class MixerHelper {

    private static final String TAG = "DeviceComHelper.MixerHelper";
    private static MixerHelper INSTANCE;

    private Context mContext;
    private SbxDeviceManager mDeviceManager;
    private DeviceRepository mRepository;
    private boolean mIsBroadcastListenerRegistered = false;

    public static synchronized MixerHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MixerHelper();
            Log.v(TAG, "[MixerHelper] Instantiated.");
        }
        return INSTANCE;
    }

    public void init(Application app, DeviceRepository repository) {
        mDeviceManager = SbxDeviceManager.getInstance();
        mContext = app.getApplicationContext();
        mRepository = repository != null ? repository : DeviceRepository.getInstance(app);
        registerMainIntentReceiver();
        storeMixer();
        if (mDeviceManager.isDeviceConnected()) {
            mDeviceManager.getRemoteManager().getHeadphoneVol();
            mDeviceManager.getRemoteManager().getMicInputVol();
        }
    }

    public void release() {
        unregisterMainIntentReceiver();
        mDeviceManager = null;
    }

    /** Writes the device's levels, ranges and mutes as the current device's Mixer row. */
    private void storeMixer() {
        if (mDeviceManager == null || mRepository == null || DeviceRepository.currentDeviceUUID == null) {
            return;
        }
        SbxDevice device = mDeviceManager.getDevice();
        if (device == null || !mDeviceManager.isDeviceConnected()) {
            return;
        }
        Date now = new Date();
        mRepository.insert(new MixerModel(DeviceRepository.currentDeviceUUID, now, now,
                device.HEADPHONE_LEVEL_MIN, device.HEADPHONE_LEVEL_MAX, device.MIC_INPUT_LEVEL_MIN, device.MIC_INPUT_LEVEL_MAX,
                device.MIC_INPUT_LEVEL, device.HEADPHONE_LEVEL, device.HEADPHONE_MUTE, device.MIC_INPUT_MUTE));
    }

    private final BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[onReceive] " + intent.getAction());
            storeMixer();
            // An AIR model's headphone level report also sets its mute (level 0 is muted): the headset's own mute is asked after it.
            if ("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL".equals(intent.getAction()) && mDeviceManager.isDeviceConnected()) {
                mDeviceManager.getRemoteManager().getVolumeMute();
            }
        }
    };

    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.AUDIO_MUTED");
            mContext.registerReceiver(mIntentActionReceiver, filter);
            mIsBroadcastListenerRegistered = true;
        }
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            mContext.unregisterReceiver(mIntentActionReceiver);
            mIsBroadcastListenerRegistered = false;
        }
    }
}
