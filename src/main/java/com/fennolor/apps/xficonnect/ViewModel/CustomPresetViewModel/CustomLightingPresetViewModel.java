/*
 * Gives the stored lighting presets of one device as LiveData, with factory presets left out, and
 * deletes presets through the shared DeviceRepository. The repository query is keyed by
 * DeviceRepository.currentDeviceUUID, read once in the constructor.
 */
package com.fennolor.apps.xficonnect.ViewModel.CustomPresetViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Lightning.LightingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own lighting presets of the connected device, for the list where they are deleted.
 */
public class CustomLightingPresetViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final LiveData<List<LightingModel>> mPresets;

    public CustomLightingPresetViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
        // The mapping runs again on each emission of the repository list. For example, three
        // models of which two have isFactory set give a one-item list. A null source list gives an
        // empty list, so observers get an empty list rather than null.
        mPresets = Transformations.map(mRepository.getLiveDataLightingsFor(DeviceRepository.currentDeviceUUID), list -> {
            List<LightingModel> custom = new ArrayList<>();
            if (list != null) {
                for (LightingModel model : list) {
                    if (!model.isFactory) {
                        custom.add(model);
                    }
                }
            }
            return custom;
        });
    }

    public LiveData<List<LightingModel>> getPresets() {
        return mPresets;
    }

    public void delete(LightingModel lighting) {
        mRepository.delete(lighting);
    }
}
