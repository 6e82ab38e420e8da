/*
 * Holds the id of the selected lighting preset and turns it into two LiveData streams: the preset
 * itself, picked out of the connected device's lighting list, and that preset's LED groups. Both
 * re-query through DeviceRepository each time select gives a new id, and both stay empty until the
 * first id is set.
 */
package com.fennolor.apps.xficonnect.ViewModel.SharedViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;

import java.util.List;

/**
 * The lighting preset of the selected sound experience and its LED groups, shared by the lighting
 * page and its colour picker.
 */
public class SelectedLightingViewModel extends AndroidViewModel {

    private final MutableLiveData<Integer> mLightingId = new MutableLiveData<>();
    private final LiveData<LightingModel> mSelectedLightModel;
    private final LiveData<List<LightingGroupModel>> mSelectedLightGroupModels;

    public SelectedLightingViewModel(@NonNull Application application) {
        super(application);
        final DeviceRepository repository = DeviceRepository.getInstance(application);
        // The device UUID is read when each id arrives, not at construction, so a selection made
        // after the device changes searches that device's list.
        mSelectedLightModel = Transformations.switchMap(mLightingId, id ->
                Transformations.map(repository.getLiveDataLightingsFor(DeviceRepository.currentDeviceUUID), list -> {
                    if (list != null) {
                        for (LightingModel model : list) {
                            if (model.getUUID() == id) {
                                return model;
                            }
                        }
                    }
                    // Null both while the list has not loaded and when no preset of the device has
                    // this id.
                    return null;
                }));
        mSelectedLightGroupModels = Transformations.switchMap(mLightingId,
                id -> repository.getLiveDataLightingGroupsFor(id));
    }

    public void select(Integer lightingId) {
        // A null or repeated id is dropped, so switchMap does not swap in a fresh query for the
        // same preset.
        if (lightingId != null && !lightingId.equals(mLightingId.getValue())) {
            mLightingId.setValue(lightingId);
        }
    }

    public LiveData<LightingModel> getSelectedLightModel() {
        return mSelectedLightModel;
    }

    public LiveData<List<LightingGroupModel>> getSelectedLightGroupModels() {
        return mSelectedLightGroupModels;
    }
}
