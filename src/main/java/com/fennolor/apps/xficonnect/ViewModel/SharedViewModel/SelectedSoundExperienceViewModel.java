package com.fennolor.apps.xficonnect.ViewModel.SharedViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;

/**
 * The sound experience the user has selected, shared by the dashboard and the sound experience
 * pages of one activity. Selecting also makes it the connected device's selected experience.
 */
public class SelectedSoundExperienceViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final MutableLiveData<SoundExperienceModel> mSelected = new MutableLiveData<>();

    public SelectedSoundExperienceViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
    }

    public void select(SoundExperienceModel soundExperience) {
        mSelected.setValue(soundExperience);
        if (soundExperience != null && DeviceRepository.currentDeviceUUID != null) {
            mRepository.select(DeviceRepository.currentDeviceUUID, soundExperience);
        }
    }

    public LiveData<SoundExperienceModel> getSelected() {
        return mSelected;
    }
}
