/*
 * Gives the headphone and microphone levels of one device as LiveData built from its stored mixer
 * rows. Each setter sends the value to the device through the remote manager and then writes it to
 * the repository. mVolume is keyed by DeviceRepository.currentDeviceUUID as read in the
 * constructor. The setters read that field again at each call.
 */
package com.fennolor.apps.xficonnect.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Mixer.MixerModel;
import com.fennolor.libs.database.Mixer.VolumeItem;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Headphone and microphone levels of the connected device: read from the Mixer table, written to
 * the device and stored.
 */
public class MixerViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final LiveData<List<VolumeItem>> mVolume;

    public MixerViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
        // Each MixerModel row becomes one VolumeItem carrying its device id, the min/max/current
        // headphone and mic levels, and both mute flags. A null row list maps to an empty list.
        mVolume = Transformations.map(mRepository.getLiveDataMixerFor(DeviceRepository.currentDeviceUUID), mixers -> {
            List<VolumeItem> items = new ArrayList<>();
            if (mixers != null) {
                for (MixerModel m : mixers) {
                    items.add(new VolumeItem(m.getDeviceId(), m.getMinHeaphoneVol(), m.getMaxHeaphoneVol(),
                            m.getMinMicVol(), m.getMaxMicVol(), m.getCurrentMicVol(), m.getCurrentHeadphoneVol(),
                            m.isHeadphoneMuted(), m.isMicInputMuted()));
                }
            }
            return items;
        });
    }

    public LiveData<List<VolumeItem>> getVolume() {
        return mVolume;
    }

    /**
     * Looked up on every call rather than cached, so each command goes to whatever device manager
     * AppServices holds at that moment.
     */
    private SbxDeviceManager deviceManager() {
        return AppServices.getInstance().getDeviceManager();
    }

    public void setDeviceHeadphoneVolume(int level) {
        // The device command comes first, then the stored value. Both use the same level, so the
        // stored mixer row mirrors what was sent.
        deviceManager().getRemoteManager().setHeadphoneVol(level);
        // This write is keyed by currentDeviceUUID as it is now, which can differ from the uuid
        // mVolume was built with if that field changed since construction.
        mRepository.updateHeadphoneVolumeFor(DeviceRepository.currentDeviceUUID, level);
    }

    public void setDeviceMicInputVolume(int level) {
        deviceManager().getRemoteManager().setMicInputVol(level);
        mRepository.updateMicVolumeFor(DeviceRepository.currentDeviceUUID, level);
    }

    public void setDeviceHeadphoneMute(boolean muted) {
        // Muting works the same way as the volume setters: the device is told first, then the flag
        // for the current device uuid is stored.
        deviceManager().getRemoteManager().setHeadphoneMute(muted);
        mRepository.updateHeadphoneMutedFor(DeviceRepository.currentDeviceUUID, muted);
    }

    public void setDeviceMicInputMute(boolean muted) {
        deviceManager().getRemoteManager().setMicInputMute(muted);
        mRepository.updateMicInputMutedFor(DeviceRepository.currentDeviceUUID, muted);
    }
}
