/*
 * Tracks the LED group the colour picker edits and sends its colour to the device.
 * selectLightingGroup sets a group uuid, and switchMap re-points mStoredGroup at that group's
 * repository query. A forever-observer copies each emitted group into mSelectedGroup, which
 * getSelectedLightGroupLiveData returns. Edits are written back with update, and the colour goes
 * to the device through MalcolmHelper.
 */
package com.fennolor.apps.xficonnect.ViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;

/**
 * The LED group the colour picker edits: its colour goes to the device and is stored.
 */
public class LightingColorViewModel extends AndroidViewModel {

    private final DeviceRepository mRepository;
    private final MutableLiveData<Integer> mSelectedGroupUUID = new MutableLiveData<>();
    private final LiveData<LightingGroupModel> mStoredGroup;
    // Holds the stored group for the picker, which reads it without observing
    private final MutableLiveData<LightingGroupModel> mSelectedGroup = new MutableLiveData<>();
    /**
     * Kept in a field so that onCleared can remove this same observer instance.
     */
    private final Observer<LightingGroupModel> mStoredGroupObserver = mSelectedGroup::setValue;

    public LightingColorViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
        mStoredGroup = Transformations.switchMap(mSelectedGroupUUID, uuid -> mRepository.getLiveDataLightingGroupWith(uuid));
        // A switchMap result only follows its source while it has an active observer, so this
        // forever-observer keeps the group query running and mSelectedGroup current without any UI
        // observer.
        mStoredGroup.observeForever(mStoredGroupObserver);
    }

    @Override
    protected void onCleared() {
        // Without this removal, the forever-observer would keep the repository LiveData attached
        // to this view model after it is cleared.
        mStoredGroup.removeObserver(mStoredGroupObserver);
        super.onCleared();
    }

    public void selectLightingGroup(int uuid, int index) {
        // The stored Integer is unboxed for the comparison. Setting the same uuid again would make
        // switchMap restart the query, so an equal uuid is skipped.
        if (mSelectedGroupUUID.getValue() == null || mSelectedGroupUUID.getValue() != uuid) {
            mSelectedGroupUUID.setValue(uuid);
        }
    }

    public LiveData<LightingGroupModel> getSelectedLightGroupLiveData() {
        return mSelectedGroup;
    }

    /**
     * Sends one static colour starting at LED group startGroup (the device counts from 1).
     */
    public void setModeRGBA(int startGroup, int red, int green, int blue, int alpha) {
        // The payload is the start group, the alpha, and the colour packed as ARGB. For example,
        // red=255, green=0, blue=0, alpha=255 packs to 0xFFFF0000.
        MalcolmHelper.getInstance().setLightingMalcolmModeCustomization(LEDControl.TARGET_TYPE.MODE.getValue(),
                LEDControl.MODES.STATIC.getValue(), LEDControl.CUSTOMIZATION.COLOUR.getValue(),
                new int[]{startGroup, alpha, Color.argb(alpha, red, green, blue)});
    }

    public void update(LightingGroupModel lightingGroup) {
        mRepository.update(lightingGroup);
    }

    public void update(LightingModel lighting) {
        mRepository.update(lighting);
    }
}
