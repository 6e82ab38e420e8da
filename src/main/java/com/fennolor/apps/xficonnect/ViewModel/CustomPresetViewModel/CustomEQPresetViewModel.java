/*
 * Gives the list of stored custom EQ presets for one device as LiveData and deletes presets
 * through the shared DeviceRepository instance.
 */
package com.fennolor.apps.xficonnect.ViewModel.CustomPresetViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.EQModel;

import java.util.List;

/**
 * The user's own EQ presets of the connected device, for the list where they are deleted.
 */
public class CustomEQPresetViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final LiveData<List<EQModel>> mPresets;

    public CustomEQPresetViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
        // DeviceRepository.currentDeviceUUID is read once, here, so this list stays bound to the
        // device that was current when the view model was built, even if that field changes later.
        mPresets = mRepository.getLiveDataCustomEQsForDevice(DeviceRepository.currentDeviceUUID);
    }

    public LiveData<List<EQModel>> getPresets() {
        return mPresets;
    }

    public void delete(EQModel eq) {
        mRepository.delete(eq);
    }
}
