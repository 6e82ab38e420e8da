package com.fennolor.apps.xficonnect.ViewModel.SharedViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;

/**
 * The sound experience the user has selected, shared by the dashboard and the sound experience
 * pages of one activity. Selecting also makes it the connected device's selected experience. It is
 * the stored row, so each update of the experience (its EQ, its lighting) reaches the pages again.
 */
public class SelectedSoundExperienceViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final MutableLiveData<Integer> mSelectedId = new MutableLiveData<>();
    private final LiveData<SoundExperienceModel> mSelected;

    public SelectedSoundExperienceViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
        mSelected = Transformations.switchMap(mSelectedId, id -> mRepository.getLiveDataSoundExperienceWith(id));
    }

    public void select(SoundExperienceModel soundExperience) {
        if (soundExperience != null) {
            mSelectedId.setValue(soundExperience.getUUID());
        }
        if (soundExperience != null && DeviceRepository.currentDeviceUUID != null) {
            mRepository.select(DeviceRepository.currentDeviceUUID, soundExperience);
        }
    }

    public LiveData<SoundExperienceModel> getSelected() {
        return mSelected;
    }
}
