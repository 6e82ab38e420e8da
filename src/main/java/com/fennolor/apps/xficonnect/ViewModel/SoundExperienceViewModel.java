/*
 * Passes sound experience edits to DeviceRepository and the SXFI, EQ and lighting on/off switches
 * to the device through MalcolmHelper, and holds the UUID of the selected profile as LiveData for
 * the page to observe.
 */
package com.fennolor.apps.xficonnect.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;

/**
 * Stores sound experiences and switches their SXFI, EQ and lighting parts on the device.
 */
public class SoundExperienceViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final MutableLiveData<Integer> mSelectedProfile = new MutableLiveData<>();

    public SoundExperienceViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
    }

    public void update(SoundExperienceModel soundExperience) {
        // Stores the experience as given; unlike the item view models, it does not stamp a
        // modification time.
        mRepository.update(soundExperience);
    }

    public void setSXFIOnOff(boolean enabled) {
        MalcolmHelper.getInstance().setSXFIOnOff(enabled);
    }

    public void setEQMalcolmParamOnOff(boolean enabled) {
        MalcolmHelper.getInstance().setEQMalcolmParamOnOff(enabled);
    }

    public void setLightingMalcolmParamOnOff(boolean enabled) {
        MalcolmHelper.getInstance().setLightingMalcolmOnOff(enabled);
    }

    public LiveData<Integer> getSelectedProfile() {
        return mSelectedProfile;
    }

    public void setSelectedProfile(int soundExperienceUUID) {
        // Uses setValue, so callers must be on the main thread; the value is empty until the first
        // call.
        mSelectedProfile.setValue(soundExperienceUUID);
    }
}
