/*
 * Backs the equalizer page with a stored list of the connected device's EQ presets and a selected
 * preset looked up by id. Edits stamp the modification time and are stored through
 * DeviceRepository, while gains and the on/off switch go to the device through MalcolmHelper.
 * querySelectedEQ must supply an id first; addNewEQ and triggerReset then act on the last preset
 * it delivered. bass and treble are plain holders the page reads and writes; nothing here sets
 * them.
 */
package com.fennolor.apps.xficonnect.ViewModel.SoundExperienceItemViewModel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import com.fennolor.apps.xficonnect.DeviceComHelper.MalcolmHelper;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EQ presets of the connected device, the one the selected sound experience uses, and the
 * bass/treble gains the equalizer page shows. Gains and on/off go to the device through
 * MalcolmHelper.
 */
public class EqualizerViewModel extends AndroidViewModel {

    private static final int NUM_OF_BANDS = 10;
    private static final String CUSTOM_TAG = "Custom";

    public final MutableLiveData<Float> bass = new MutableLiveData<>();
    public final MutableLiveData<Float> treble = new MutableLiveData<>();

    private final DeviceRepository mRepository;
    private final LiveData<List<EQModel>> mAllEQs;
    private final MutableLiveData<Integer> mSelectedEQId = new MutableLiveData<>();
    private final LiveData<EQModel> mSelectedEQ;

    public EqualizerViewModel(@NonNull Application application) {
        super(application);
        mRepository = DeviceRepository.getInstance(application);
        // Read once, with the device UUID current at construction.
        mAllEQs = mRepository.getLiveDataAllEQsForDevice(DeviceRepository.currentDeviceUUID);
        mSelectedEQ = Transformations.switchMap(mSelectedEQId, id -> mRepository.getLiveDataEQWith(id));
    }

    public LiveData<List<EQModel>> getAllEQs() {
        return mAllEQs;
    }

    public LiveData<EQModel> getSelectedEQ() {
        return mSelectedEQ;
    }

    public void querySelectedEQ(Integer eqId) {
        // Null and the id already set are ignored, so the repository query is not replaced by an
        // identical one.
        if (eqId != null && !eqId.equals(mSelectedEQId.getValue())) {
            mSelectedEQId.setValue(eqId);
        }
    }

    public void update(SoundExperienceModel soundExperience) {
        // Stamps the current time as the modification time before storing; the EQModel overload
        // does the same.
        soundExperience.setUpdatedAt(new Date());
        mRepository.update(soundExperience);
    }

    public void update(EQModel eq) {
        eq.setUpdatedAt(new Date());
        mRepository.update(eq);
    }

    /**
     * A new custom preset for the device, starting from the gains of the selected preset.
     */
    public void addNewEQ(String name) {
        // getValue holds only what the switchMap has delivered, so it is null until the selected
        // preset has loaded; the new preset then starts flat with NUM_OF_BANDS zero gains.
        EQModel selected = mSelectedEQ.getValue();
        ArrayList<Float> channels = new ArrayList<>();
        if (selected != null && selected.getChannels() != null) {
            channels.addAll(selected.getChannels());
        } else {
            for (int i = 0; i < NUM_OF_BANDS; i++) {
                channels.add(0f);
            }
        }
        mRepository.insert(new EQModel(DeviceRepository.currentDeviceUUID, false, channels, name, CUSTOM_TAG));
    }

    /**
     * Puts the selected factory preset back to an unchanged, flat curve and sends it.
     */
    public void triggerReset() {
        EQModel selected = mSelectedEQ.getValue();
        // Custom presets and no selection leave everything unchanged.
        if (selected == null || !selected.isFactory()) {
            return;
        }
        ArrayList<Float> channels = new ArrayList<>();
        // As many zero gains as the preset already has.
        for (int i = 0; i < selected.getChannels().size(); i++) {
            channels.add(0f);
        }
        selected.setChannels(channels);
        // Modification time set back to the creation time, so the preset reads as unedited.
        selected.setUpdatedAt(selected.getCreatedAt());
        mRepository.update(selected);
        // Stored first, then the same flat gains are sent to the device.
        setEQMalcolParam(channels, selected);
    }

    public void setEQMalcolParam(ArrayList<Float> gains, EQModel eq) {
        MalcolmHelper.getInstance().setEQMalcolmParam(gains, eq);
    }

    /**
     * Only asks the device; nothing comes back through this method.
     */
    public void getEQMalcolParam(int channelNum) {
        MalcolmHelper.getInstance().getEQMalcolmParam(channelNum);
    }

    public void setEQMalcolmParamOnOff(boolean enabled) {
        MalcolmHelper.getInstance().setEQMalcolmParamOnOff(enabled);
    }

    public void getEQMalcolmParamOnOff() {
        MalcolmHelper.getInstance().getEQMalcolmParamOnOff();
    }
}
