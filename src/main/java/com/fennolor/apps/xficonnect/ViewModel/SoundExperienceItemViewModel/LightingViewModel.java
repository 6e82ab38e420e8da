/*
 * Backs the lighting page: keeps a snapshot of the connected device's stored lighting presets,
 * stores renames, new presets and experience edits through DeviceRepository, and sends LED colours
 * and the lighting switch to the device through MalcolmHelper. The snapshot, filled by a permanent
 * observer, lets updateLightingName and triggerReset look presets up without waiting on LiveData.
 * triggerReset works in two steps: it stores the preset at once, then resets its LED groups when
 * their stored list first arrives, through a one-shot observer that onCleared also removes.
 */
package com.fennolor.apps.xficonnect.ViewModel.SoundExperienceItemViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lighting presets of the connected device for the lighting page: LED colours and on/off go to the
 * device through MalcolmHelper, presets are stored through DeviceRepository.
 */
public class LightingViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final LiveData<List<LightingModel>> mLightings;
    /**
     * Empty until the first list arrives; lookups made before then find nothing.
     */
    private List<LightingModel> mLightingList = new ArrayList<>();
    private final Observer<List<LightingModel>> mLightingsObserver = list -> {
        // A null list becomes an empty one, so loops over the snapshot never see null.
        mLightingList = list == null ? new ArrayList<>() : list;
    };
    private LiveData<List<LightingGroupModel>> mResetGroups;
    private Observer<List<LightingGroupModel>> mResetObserver;

    public LightingViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
        mLightings = mRepository.getLiveDataLightingsFor(DeviceRepository.currentDeviceUUID);
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it.
        mLightings.observeForever(mLightingsObserver);
    }

    @Override
    protected void onCleared() {
        mLightings.removeObserver(mLightingsObserver);
        if (mResetGroups != null) {
            mResetGroups.removeObserver(mResetObserver);
        }
        super.onCleared();
    }

    /**
     * LED group index (0 based) gets one static colour; the device counts groups from 1.
     */
    public void setLightingMalcolmLed(int index, int red, int green, int blue, int alpha) {
        // Sent as a static-mode colour customisation carrying group number, alpha and packed ARGB
        // colour; e.g. index 0 with 255,255,255,255 sends group 1, alpha 255 and Color.argb(255,
        // 255, 255, 255).
        MalcolmHelper.getInstance().setLightingMalcolmModeCustomization(LEDControl.TARGET_TYPE.MODE.getValue(),
                LEDControl.MODES.STATIC.getValue(), LEDControl.CUSTOMIZATION.COLOUR.getValue(),
                new int[]{index + 1, alpha, Color.argb(alpha, red, green, blue)});
    }

    public void setLightingMalcolmParamOnOff(boolean enabled) {
        MalcolmHelper.getInstance().setLightingMalcolmOnOff(enabled);
    }

    public void updateSoundExperience(SoundExperienceModel soundExperience) {
        soundExperience.setUpdatedAt(new Date());
        mRepository.update(soundExperience);
    }

    public LiveData<List<LightingModel>> getLightings() {
        return mLightings;
    }

    /**
     * A new static lighting preset, which becomes the experience's lighting.
     */
    public void addNewLighting(String name, SoundExperienceModel soundExperience) {
        mRepository.insert(new LightingModel(DeviceRepository.currentDeviceUUID, false, name,
                LEDControl.MODES.STATIC.getValue(), 0), soundExperience);
    }

    public void updateLightingName(String lightingId, String name) {
        // lightingId arrives as text and is matched against each UUID's decimal string; only the
        // first match is renamed, and an id not in the snapshot changes nothing.
        for (LightingModel model : mLightingList) {
            if (String.valueOf(model.getUUID()).equals(lightingId)) {
                model.setName(name);
                model.setUpdatedAt(new Date());
                mRepository.update(model);
                return;
            }
        }
    }

    /**
     * Puts the experience's factory lighting back to static white on every group, unchanged since
     * created, and sends it.
     */
    public void triggerReset(SoundExperienceModel soundExperience) {
        // No experience, or no lighting on it, means nothing to reset.
        if (soundExperience == null || soundExperience.getLightingId() == null) {
            return;
        }
        for (final LightingModel model : mLightingList) {
            // Acts only on the experience's own lighting, and only when it is a factory preset.
            if (model.getUUID() != soundExperience.getLightingId() || !model.isFactory) {
                continue;
            }
            model.setMode(LEDControl.MODES.STATIC.getValue());
            // Modification time set back to the creation time, so the preset reads as unedited.
            model.setUpdatedAt(model.getCreatedAt());
            mRepository.update(model);
            // A reset still waiting for its groups is dropped, so at most one groups observer is
            // attached.
            if (mResetGroups != null) {
                mResetGroups.removeObserver(mResetObserver);
            }
            mResetGroups = mRepository.getLiveDataLightingGroupsFor(model.getUUID());
            mResetObserver = new Observer<List<LightingGroupModel>>() {
                @Override
                public void onChanged(List<LightingGroupModel> groups) {
                    // Detaches on the first delivery, so later edits to these groups are not reset
                    // again.
                    mResetGroups.removeObserver(this);
                    if (groups == null) {
                        return;
                    }
                    for (int i = 0; i < groups.size(); i++) {
                        LightingGroupModel group = groups.get(i);
                        group.setRed(255);
                        group.setGreen(255);
                        group.setBlue(255);
                        group.setAlpha(255);
                        mRepository.update(group);
                        // i is the position in the delivered list; setLightingMalcolmLed sends it
                        // as group number i + 1.
                        setLightingMalcolmLed(i, 255, 255, 255, 255);
                    }
                }
            };
            mResetGroups.observeForever(mResetObserver);
            // Stops at the first matching preset.
            return;
        }
    }
}
