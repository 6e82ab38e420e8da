/*
 * Fragment screen that shows and edits the equalizer of the selected sound experience: a ten-value
 * gain curve on a graph, bass and treble sliders tied to bands 1 and 8 of that curve, an on/off
 * switch, and a spinner of stored EQ presets. Touch edits from the graph and sliders go into
 * mTempGain. That list is written back into the selected EQModel through EqualizerViewModel when a
 * drag ends, and also on every ninth graph change during a drag. In the other direction, each
 * EQModel from the view model's selected-EQ LiveData redraws the graph and moves the spinner. If
 * its gains differ from the last ones queued, it also schedules a delayed send to the device
 * through mHandler. The all-EQs LiveData rebuilds the spinner, with the isAdded and isDeleted
 * flags telling it whether to jump to a new or renamed preset or fall back to Flat.
 */
package com.fennolor.apps.xficonnect.SoundExperienceItem;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fennolor.apps.xficonnect.AnalyticsUtils;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.CustomPresetActivity;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.apps.xficonnect.ViewModel.CustomPresetViewModel.CustomEQPresetViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedSoundExperienceViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SoundExperienceItemViewModel.EqualizerViewModel;
import com.fennolor.apps.xficonnect.widget.EQGraphView;
import com.fennolor.apps.xficonnect.widget.SlideSeekBarView;
import com.fennolor.libs.database.SoundExperience.EQModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.BassTrebleMegatron;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The toolbar menu listener is implemented, but onMenuItemClick handles no item and always returns
 * false.
 */
public class EqualizerView extends SoundExperienceItemFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * What code for the delayed gain send. Its value 0 lies below MSG_COUNT, so the loop in
     * onPause removes it.
     */
    private static final int MSG_SET_MALCOLM_PARAM = 0;
    /**
     * Number of message codes used by mHandler. onPause removes every code from 0 up to this
     * bound.
     */
    private static final int MSG_COUNT = 1;
    ImageView mAddProfile;
    ImageView mRenameProfile;
    ArrayAdapter<String> mSpinnerAdapter;
    /**
     * Request code used to start CustomPresetActivity. A RESULT_OK reply under this code sets
     * isDeleted and reloads the preset list.
     */
    public static final int DELETE_CODE = 1234;

    private final String TAG = "SoundExperienceItem.EqualizerView";
    private SlideSeekBarView mBassSlider = null;
    private SlideSeekBarView mTrebleSlider = null;
    private EQGraphView mEqGraphView = null;
    private Spinner mEqSpinner = null;
    private Switch mSwitch;
    private ImageView mEditProfile;
    private ImageView mResetProfile;
    /**
     * Working copy of the curve's gains, edited by the graph and sliders and saved into the
     * selected EQModel. It starts with ten placeholder values, so index 1 (bass) and index 8
     * (treble) exist before any EQ has loaded.
     */
    private ArrayList<Float> mTempGain = new ArrayList<>();
    /**
     * Gains last queued for the device. The selected-EQ observer skips scheduling a send when the
     * new gains equal these.
     */
    private ArrayList<Float> mPrevGain = new ArrayList<>();
    /**
     * Mirror of the switch state, kept in step by setSoundExperienceUIProperty and the check
     * listener. It lets the listener ignore calls that would not change anything.
     */
    private boolean mIsEQEnable = false;
    /**
     * Stays false until the spinner's first onItemSelected callback. That first callback is
     * ignored, and only later selections change the sound experience's EQ.
     */
    private boolean isEQSelectedListenerAdded = false;
    /**
     * Counts graph value changes during a drag. setMalcolmHandler saves on every multiple of 9,
     * and the graph's onStopTrackingTouch resets it to 0.
     */
    private long mCounter = 0L;
    private SbxDeviceManager mDeviceManager;
    private SbxDevice mDevice;
    private EqualizerViewModel mEqViewModel;
    private SelectedSoundExperienceViewModel selectedSoundExperienceViewModel;
    private LinearLayout mEQControls;
    private EditText mNameInput;
    /**
     * Maximum values handed to the bass and treble sliders in initBass and initTreble.
     */
    private int MAX_BASS = 9;
    private int MAX_TREBLE = 9;
    /**
     * Set just before the EQ list is observed again, so the next list update knows what to
     * reselect. isDeleted is set after CustomPresetActivity returns OK, and isAdded after an add
     * or rename. Each observer pass clears the flag it acted on.
     */
    boolean isDeleted = false;
    boolean isAdded = false;
    /**
     * Order is user presets sorted by name, then factory presets sorted by display name. Spinner
     * positions index straight into this list.
     */
    List<String> eqList = new ArrayList<>(); // Keep track of all the name of all the EQModel avail
    private List<String> deletedEQList; // Keep track of deleted EQModel
    /**
     * Display name of the EQ currently shown. After a deletion it is compared, ignoring case, with
     * the removed names to decide whether to fall back to Flat.
     */
    private String selEQName = "";
    private String addedNameEQ; // Keep the last added EQModel name
    private String lastSelectedEQName; // Keep track of most recently selected EQModel

    // Sends the pending gains to the device
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs 300 ms after the last schedule made by the selected-EQ observer. Because that
            // observer removes any pending message first, a burst of EQ changes ends in one call
            // carrying whatever mTempGain holds at that moment.
            if (msg.what == MSG_SET_MALCOLM_PARAM && mTempGain != null && mEqViewModel != null && mPrevGain != null) {
                ArrayList<Float> lowGains = new ArrayList<>();
                ArrayList<Float> highGains = new ArrayList<>();
                for (int i = 0; i < mTempGain.size(); i++) {
                    if (i < 5) {
                        lowGains.add(mTempGain.get(i));
                    } else {
                        highGains.add(mTempGain.get(i));
                    }
                }
                mEqViewModel.setEQMalcolParam(mTempGain, null);
                Log.d(TAG, "MSG_SET_MALCOLM_PARAM");
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The listener is attached only to the equalizer switch, and any other button id is
            // ignored.
            if (compoundButton.getId() != R.id.equalizer_switch) {
                return;
            }
            Log.d(TAG, "mOnCheckChangeListener " + b);
            // Drops calls that match the stored state, so each real toggle reaches the device and
            // the database once.
            if (mIsEQEnable == b) {
                return;
            }
            mEqViewModel.setEQMalcolmParamOnOff(b);
            mIsEQEnable = b;
            // Uses the same visibility rule as setSoundExperienceUIProperty: controls are hidden
            // while EQ is enabled and shown while it is off.
            mEQControls.setVisibility(mIsEQEnable ? View.GONE : View.VISIBLE);
            // Saves the new enabled flag on the shared selected sound experience. This expects
            // that view model to already hold a value.
            SoundExperienceModel currentSoundExperience = selectedSoundExperienceViewModel.getSelected().getValue();
            currentSoundExperience.setEQEnabled(mIsEQEnable);
            mEqViewModel.update(currentSoundExperience);
            Log.d(TAG, "mOnCheckChangeListener " + currentSoundExperience.getName() + " " + currentSoundExperience.getEqId() + " " + currentSoundExperience.getUUID());
            // Analytics reports state code 0 on a toggle; onDestroy reports code 1.
            AnalyticsUtils.sendEQState((SbxApplication) getActivity().getApplicationContext(), 0);
        }
    };
    Observer<List<EQModel>> mEqSpinnerObserver = new Observer<List<EQModel>>() {
        @Override
        public void onChanged(List<EQModel> eqModels) {
            Log.d(TAG, "mEqViewModel onChanged ");
            // After a deletion, names that were present before but are missing now are collected
            // into deletedEQList. eqList still holds the previous list at this point, so this must
            // run before eqList is cleared below. For example, a previous list [Mine, Rock, Flat]
            // and new names [Rock, Flat] give deletedEQList [Mine].
            if (isDeleted) {
                List<String> fullList = new ArrayList<String>();
                List<String> updatedEqList = new ArrayList<String>();
                fullList.addAll(eqList);
                deletedEQList = new ArrayList<String>();
                for (int i = 0; i < eqModels.size(); i++) {
                    // Models with one of the five known tags are named by that tag's localized
                    // string. Any other tag falls back to the model's stored name.
                    String eqNameFromTag = getEQNameFromTag(eqModels.get(i).getTag());
                    if (eqNameFromTag == null) {
                        eqNameFromTag = eqModels.get(i).getName();
                    }
                    updatedEqList.add(eqNameFromTag);
                }
                fullList.removeAll(updatedEqList);
                deletedEQList = fullList; // Names no longer present in the updated list
            }

            eqList.clear();
            mSpinnerAdapter.clear();
            List<String> eqModelsNameList = new ArrayList<>();
            List<String> resourceNameList = new ArrayList<>();
            for (int j = 0; j < eqModels.size(); j++) {
                // Factory and user presets are gathered into separate lists so that factory
                // entries end up after user ones.
                if (eqModels.get(j).isFactory()) {
                    resourceNameList.add(getEQNameFromTag(eqModels.get(j).getTag()));
                } else {
                    String eqNameFromTag = getEQNameFromTag(eqModels.get(j).getTag());
                    if (eqNameFromTag == null) {
                        eqNameFromTag = eqModels.get(j).getName();
                    }
                    eqModelsNameList.add(eqNameFromTag);
                }
            }
            // Each group is sorted on its own before joining. For example, user names [b, a] and
            // factory names [Pop, Flat] become [a, b, Flat, Pop].
            Collections.sort(eqModelsNameList);
            Collections.sort(resourceNameList);
            eqModelsNameList.addAll(resourceNameList);
            eqList.addAll(eqModelsNameList);

            // The adapter is filled from eqList, which keeps spinner position i equal to eqList
            // index i for the item listener.
            mSpinnerAdapter.addAll(eqList);

            // If the preset being shown was among the deleted names, the sound experience is
            // switched to the factory preset tagged Flat.
            if (isDeleted) {
                for (int i = 0; i < deletedEQList.size(); i++) {
                    if (deletedEQList.get(i).equalsIgnoreCase(selEQName)) {
                        setEQbyTag("Flat");
                    }
                }
                isDeleted = false;
            } else if (isAdded) {
                for (int i = 0; i < eqList.size(); i++) {
                    if (eqList.get(i).equalsIgnoreCase(addedNameEQ)) {
                        setEQ(eqList.get(i));
                    }
                }
                isAdded = false;
            }
            mSpinnerAdapter.notifyDataSetChanged();
        }
    };
    Observer<SoundExperienceModel> mSelectedSoundExperienceViewModel =
            new Observer<SoundExperienceModel>() {
                @Override
                public void onChanged(SoundExperienceModel soundExperienceModel) {
                    // The switch and control visibility follow the experience first. Its eqId then
                    // tells the view model which EQModel to load, and that load reaches
                    // mSelectedEQObserver. A null eqId leaves the current EQ as it is.
                    setSoundExperienceUIProperty(soundExperienceModel);
                    if (soundExperienceModel.eqId != null) {
                        Log.d(TAG,
                                "registerSelectedSoundProfileObserver onChanged "
                                        + soundExperienceModel.eqId);
                        mEqViewModel.querySelectedEQ(soundExperienceModel.eqId);
                    } else {
                        Log.d(TAG,
                                "registerSelectedSoundProfileObserver onChanged setDefaultEQ");
                    }
                }
            };
    /**
     * Shows the selected EQ and sends changed gains to the device
     */
    Observer<EQModel> mSelectedEQObserver = new Observer<EQModel>() {
        @Override
        public void onChanged(EQModel eqModel) {
            Log.d(TAG, "registerSelectedEQObserver onChanged");
            // A null value means no EQ has been resolved yet, so nothing is drawn or sent.
            if (eqModel == null) {
                return;
            }
            Log.d(TAG, " eqModel UUID " + eqModel.UUID
                    + " name " + eqModel.name);
            // The shown name follows the same rule as the spinner: the localized tag name for
            // known tags, otherwise the stored name.
            lastSelectedEQName = getEQNameFromTag(eqModel.tag);
            if (lastSelectedEQName == null) {
                lastSelectedEQName = eqModel.name;
            }

            // Order matters here. selEQName is updated before the spinner moves, and
            // setCurrentEQSpinner detaches the item listener so that moving the spinner does not
            // call setEQ back.
            setEQUIProperty(eqModel);
            selEQName = lastSelectedEQName;
            setCurrentEQSpinner(selEQName);
            // Redraws the whole curve and pushes bands 1 and 8 into the bass and treble LiveData,
            // which moves the sliders.
            updateEQGain(eqModel.channels, false, false);
            try {
                List<Float> newChannel = new ArrayList<Float>(eqModel.getChannels());
                mTempGain.clear();
                for (int i = 0; i < newChannel.size(); i++) {
                    mTempGain.add(newChannel.get(i));
                    Log.d(TAG, "registerSelectedEQObserver onChanged " + newChannel.get(i));
                }
                // ArrayList.equals compares element by element, so reselecting a curve with
                // identical gains sends nothing to the device.
                if (mTempGain.equals(mPrevGain)) {
                    // Do not send because gains are the same
                    return;
                }
                mPrevGain = new ArrayList<Float>(mTempGain);
                if (mHandler != null) {
                    // Debounce: any pending send is dropped and a new one is scheduled 300 ms
                    // ahead.
                    mHandler.removeMessages(MSG_SET_MALCOLM_PARAM);
                    mHandler.sendEmptyMessageDelayed(MSG_SET_MALCOLM_PARAM, 300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Log.d(TAG, "mOnItemSelectedListener onItemSelected i " + String.valueOf(i));
            // The spinner's first callback is skipped. Later picks assign the preset at eqList[i]
            // to the sound experience.
            if (isEQSelectedListenerAdded) {
                setEQ(eqList.get(i));
            }
            isEQSelectedListenerAdded = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    View.OnClickListener editProfileListener = view -> {
        // Opens the preset manager for the current device by name. Its result returns through
        // onActivityResult under DELETE_CODE.
        Intent intent = new Intent(getActivity(), CustomPresetActivity.class);
        intent.putExtra("DEVICE_NAME", mDevice.NAME);
        intent.putExtra("type", CustomEQPresetViewModel.class.getSimpleName());
        startActivityForResult(intent, DELETE_CODE);
    };
    View.OnClickListener renameProfileListener = view -> {
        // generatePopUpWithInput creates a new mNameInput, so the field is filled only after this
        // call. It is prefilled with the selected EQ's stored name, and all of its text is
        // selected.
        AlertDialog.Builder builder = generatePopUpWithInput(getString(R.string.rename), getString(R.string.equalizer_name));
        mNameInput.setText(mEqViewModel.getSelectedEQ().getValue().name);
        mNameInput.setSelection(0, mNameInput.length());
        builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            String input = mNameInput.getText().toString();
            // Blank or whitespace-only input closes the dialog without any change.
            if (input.trim().isEmpty()) return;
            // The duplicate check uses the trimmed text, but the untrimmed text is what gets
            // stored as the new name.
            if (!isExists(input.trim())) {
                EQModel model = mEqViewModel.getSelectedEQ().getValue();
                model.name = input;
                addedNameEQ = input;
                // isAdded makes the next list update reselect this preset by addedNameEQ.
                isAdded = true;
                mEqViewModel.update(model);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setCancelable(false);
                alert.setMessage(getString(R.string.duplicate_title));
                alert.setTitle(getString(R.string.duplicate_desc));
                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Retry reopens the rename dialog by simulating a click on the rename
                        // icon.
                        mRenameProfile.performClick();
                    }
                });
                alert.show();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    };
    public View.OnClickListener resetProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (mEqViewModel != null) {
                // Reset is left to the view model. createAlertDialog's Revert button calls the
                // same method.
                mEqViewModel.triggerReset();
            }

        }
    };
    View.OnClickListener addProfileListener = view -> {
        AlertDialog.Builder builder = generatePopUpWithInput(getString(R.string.add_new_Equalizer_experience), getString(R.string.equalizer_name));
        builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
            String input = mNameInput.getText().toString();
            if (input.trim().isEmpty()) return;
            // Names are checked against the current spinner entries ignoring case, so "rock"
            // clashes with "Rock".
            if (!isExists(input.trim())) {
                addedNameEQ = input;
                mEqViewModel.addNewEQ(input);
                isAdded = true;
                // With isAdded set, the list observer selects the new preset once the added model
                // appears in getAllEQs.
                mEqViewModel.getAllEQs().observe(this, mEqSpinnerObserver);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()).setCancelable(false);
                alert.setMessage(getString(R.string.duplicate_title));
                alert.setTitle(getString(R.string.duplicate_desc));
                alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Retry reopens the add dialog by simulating a click on the add icon.
                        mAddProfile.performClick();
                    }
                });
                alert.show();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
        builder.show();
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The device is fetched once per view creation. editProfileListener passes its NAME to
        // CustomPresetActivity.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();

        return inflater.inflate(R.layout.view_equalizer, container, false
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time this page becomes visible to the user, any open keyboard is closed.
        if (isVisibleToUser) hideKeyboard();
    }

    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Only a focused EditText is cleared and has its keyboard hidden; other focused views are
        // left alone.
        if (view instanceof EditText) {
            Log.d(TAG, "[HideKeyboard]");
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ten placeholder gains, 0 through 9, let the sliders' set(1) and set(8) work before the
        // first EQ loads. The selected-EQ observer replaces them.
        mTempGain.clear();
        for (int i = 0; i < 10; i++) {
            mTempGain.add((float) i);
        }
        mEqGraphView = (EQGraphView) getView().findViewById(R.id.eq_graph);
        // The EQ view model is scoped to this fragment, while the selected sound experience is
        // shared through the activity with other screens.
        mEqViewModel = ViewModelProviders.of(this).get(EqualizerViewModel.class);
        selectedSoundExperienceViewModel = ViewModelProviders.of(getActivity()).get(SelectedSoundExperienceViewModel.class);
        mEqSpinner = getView().findViewById(R.id.eq_spinner);
        initSpinnerAdapter();
        mEqSpinner.setAdapter(mSpinnerAdapter);

        mAddProfile = getView().findViewById(R.id.add_profile);
        mEditProfile = getView().findViewById(R.id.edit_profile);
        mResetProfile = getView().findViewById(R.id.reset_profile);
        mRenameProfile = getView().findViewById(R.id.rename_profile);
        mBassSlider = (SlideSeekBarView) getView().findViewById(R.id.bass);
        mTrebleSlider = (SlideSeekBarView) getView().findViewById(R.id.treble);

        mSwitch = getView().findViewById(R.id.equalizer_switch);
        mEQControls = (LinearLayout) getView().findViewById(R.id.equalizer_controls);
        // The controls layer is raised above its siblings and consumes every touch. While it is
        // visible (EQ switched off), input cannot reach what lies beneath it.
        mEQControls.bringToFront();
        mEQControls.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        BassTrebleMegatron bassTrebleMegatron = new BassTrebleMegatron();
        // The graph is set up before the listeners below, which read and write its gain array.
        mEqGraphView.setup(bassTrebleMegatron);
        initBass();
        initTreble();
        initTrebleListener();
        initBassListener();
        initEQGraphListener();
        initEQEnable();
        mEditProfile.setOnClickListener(editProfileListener);
        mAddProfile.setOnClickListener(addProfileListener);
        mRenameProfile.setOnClickListener(renameProfileListener);
        mResetProfile.setOnClickListener(resetProfileListener);
        mEqViewModel.getAllEQs().observe(this, mEqSpinnerObserver);
        // The item listener is attached after the list observer, and its first call is still
        // ignored through isEQSelectedListenerAdded.
        mEqSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
        // Asks the device, through the view model, for the EQ on/off state and its gain
        // parameters, passing 10.
        queryFromDevice();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " Adding back EQList " + eqList.size() + " :  " + selEQName);
        // Refills the spinner from eqList before the observers are attached again.
        mSpinnerAdapter.clear();
        mSpinnerAdapter.addAll(eqList);
        if (!selEQName.isEmpty()) {
            mSpinnerAdapter.getPosition(selEQName);
        }

        // Observers are attached on each resume and detached in onPause, so UI updates and device
        // sends from them happen only while the fragment is resumed.
        registerSelectedSoundProfileObserver();
        registerSelectedEQObserver();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mHandler != null) {
            // Drops any pending delayed gain send so it cannot run after the fragment pauses.
            for (int i = 0; i < MSG_COUNT; i++) {
                mHandler.removeMessages(i);
            }
        }
        unregisterSelectedEQObserver();
        unregisterSelectedSoundProfileObserver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Analytics reports state code 1 when the fragment is destroyed, in contrast with 0 on a
        // toggle.
        AnalyticsUtils.sendEQState((SbxApplication) getActivity().getApplicationContext(), 1);
    }

    private void queryFromDevice() {
        mEqViewModel.getEQMalcolmParamOnOff();
        mEqViewModel.getEQMalcolParam(10);
    }

    private void initEQEnable() {
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(mOnCheckChangeListener);
        }
    }

    private String getEQNameFromTag(String tag) {
        // Maps the five factory tags to localized names. Any other tag returns null so that
        // callers fall back to the model's own name.
        switch (tag) {
            case "Flat":
                return getResources().getString(R.string.flat);
            case "Game":
                return getResources().getString(R.string.game);
            case "Cinema":
                return getResources().getString(R.string.cinema);
            case "Classical":
                return getResources().getString(R.string.classical);
            case "Pop":
                return getResources().getString(R.string.pop);
            default:
                return null;
        }
    }

    void initEQGraphListener() {
        mEqGraphView.setValueChangedListener(new EQGraphView.ValueChangedListener() {
            @Override
            public void onEQValueChanged(View view, float[] bands, float[] gains, boolean isBassCtrl, boolean isTrebleCtrl) {
                if (mEqViewModel == null) return;
                // Band 1 feeds bass and the second-to-last band feeds treble. Setting these
                // LiveData values moves the sliders through the bass and treble observers.
                mEqViewModel.bass.setValue(gains[1]);
                mEqViewModel.treble.setValue(gains[gains.length - 2]);
                // The whole curve from the graph replaces mTempGain, and setMalcolmHandler may
                // then save it.
                mTempGain.clear();
                for (float f : gains) {
                    mTempGain.add(f);
                }
                for (int i = 0; i < bands.length; i++) {
                    Log.d(TAG, "bands " + bands[i] + " gains " + gains[i] + " isBassCtrl " + isBassCtrl + " isTrebleCtrl " + isTrebleCtrl);
                }
                setMalcolmHandler();
            }

            @Override
            public void onTouchDown(View view) {

            }

            @Override
            public void onTouchUp(View view) {

            }

            @Override
            public void onStartTrackingTouch(View view) {

            }

            @Override
            public void onStopTrackingTouch(View view) {
                try {
                    Log.d(TAG, "onStopTrackingTouch");
                    // When a graph drag finishes, mTempGain is saved into the selected EQModel and
                    // the change counter restarts. Any exception is caught and printed.
                    EQModel currentEQ = mEqViewModel.getSelectedEQ().getValue();
                    Log.d(TAG, "currentEQ " + currentEQ.getUUID());
                    Log.d(TAG, "currentEQ " + currentEQ.getName());
                    currentEQ.setChannels(mTempGain);
                    mEqViewModel.update(currentEQ);
                    mCounter = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    void initBassListener() {
        // Old observers are removed first, so this owner keeps a single bass observer even if this
        // method runs again.
        mEqViewModel.bass.removeObservers(this);
        mEqViewModel.bass.observe(this, new Observer<Float>() {
            @Override
            public void onChanged(Float aFloat) {
                if (aFloat != null) {
                    Log.d(TAG, "initBassListener onChanged  aFloat " + aFloat);
                    // Writes the value into band 1 of the graph and rounds it for the slider; for
                    // example, 3.6 shows as 4.
                    float[] gains = mEqGraphView.getEQGains();
                    gains[1] = aFloat;
                    mEqGraphView.setEQGains(gains, true);
                    mBassSlider.setProgress(Math.round(aFloat));
                }
            }
        });
    }

    void initTrebleListener() {
        // Old observers are removed first, so this owner keeps a single treble observer even if
        // this method runs again.
        mEqViewModel.treble.removeObservers(this);
        mEqViewModel.treble.observe(this, new Observer<Float>() {
            @Override
            public void onChanged(Float aFloat) {
                if (aFloat != null) {
                    Log.d(TAG, "initTrebleListener onChanged  aFloat " + aFloat);
                    float[] gains = mEqGraphView.getEQGains();
                    // Writes the value into the second-to-last graph band and rounds it for the
                    // slider.
                    gains[gains.length - 2] = aFloat;
                    mEqGraphView.setEQGains(gains, true);
                    mTrebleSlider.setProgress(Math.round(aFloat));
                }
            }
        });
    }

    void initBass() {
        mBassSlider.setColor(getResources().getColor(R.color.eq_bass));
        mBassSlider.setSecondaryColor(getResources().getColor(R.color.eq_bass_second));
        mBassSlider.setCtrlPointResource(R.drawable.ic_eq_slider_indicator);
        // The bass slider's maximum is MAX_BASS.
        mBassSlider.setMaxValue(MAX_BASS, true);
        mBassSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(View progressView, int progress, boolean fromUser) {
                if (fromUser) {
                    Log.d(TAG, "setOnSeekBarChangeListener " + progress);
                    // Only changes flagged fromUser write band 1. Progress set from the bass
                    // observer is reported with fromUser false and is ignored.
                    mTempGain.set(1, ((float) progress));
                    // isSyncOther true lets the graph reshape the curve around the new bass gain,
                    // and mTempGain is then reloaded from the graph.
                    updateEQGain(mTempGain, true, true);
                }
            }

            @Override
            public void onStartTrackingTouch(View view) {
                if (mEqGraphView != null) {
                    // At the start of a drag the graph records its bass and treble reference and
                    // enters bass sync mode. onStopTrackingTouch leaves sync mode and restores the
                    // shadow.
                    mEqGraphView.setBassTrebleRef();
                    mEqGraphView.setShadow(false, true);
                    mEqGraphView.setBassSync(true, true);
                }
            }

            @Override
            public void onStopTrackingTouch(View view) {
                if (mEqGraphView != null) {
                    mEqGraphView.setShadow(true, true);
                    mEqGraphView.setBassSync(false, true);
                }
                // Saves the drag's result into the selected EQModel. This expects an EQ to be
                // loaded already.
                EQModel currentEQ = mEqViewModel.getSelectedEQ().getValue();
                currentEQ.setChannels(mTempGain);
                mEqViewModel.update(currentEQ);
            }

            @Override
            public void onTouchDown(View view) {
                // The tooltip stays shown on the graph from touch down to touch up; true marks the
                // bass control.
                mEqGraphView.setShowTooltip(true, true);
            }

            @Override
            public void onTouchUp(View view) {
                mEqGraphView.setShowTooltip(false, true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result under DELETE_CODE sets isDeleted, so the next list update checks
        // whether the shown preset was removed.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == DELETE_CODE) {
                isDeleted = true;
                mEqViewModel.getAllEQs().observe(this, mEqSpinnerObserver);
            }
        }
    }

    void initTreble() {
        mTrebleSlider.setColor(getResources().getColor(R.color.eq_treble));
        mTrebleSlider.setSecondaryColor(getResources().getColor(R.color.eq_treble_second));
        mTrebleSlider.setCtrlPointResource(R.drawable.ic_eq_slider_indicator);
        mTrebleSlider.setMaxValue(MAX_TREBLE, true);
        mTrebleSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(View progressView, int progress, boolean fromUser) {
                if (fromUser) {
                    Log.d(TAG, "setOnSeekBarChangeListener " + progress);
                    // Index 8 is the treble band, the same position as size - 2 in a ten-value
                    // list.
                    mTempGain.set(8, ((float) progress));
                    // isBass false makes updateEQGain sync the treble gain into the graph and
                    // reload mTempGain from it.
                    updateEQGain(mTempGain, true, false);
                }
            }

            @Override
            public void onStartTrackingTouch(View view) {
                if (mEqGraphView != null) {
                    // At the start of a drag the graph records its reference and enters treble
                    // sync mode. onStopTrackingTouch reverses both.
                    mEqGraphView.setBassTrebleRef();
                    mEqGraphView.setShadow(false, true);
                    mEqGraphView.setTrebleSync(true, true);
                }
            }

            @Override
            public void onStopTrackingTouch(View view) {
                if (mEqGraphView != null) {
                    mEqGraphView.setShadow(true, true);
                    mEqGraphView.setTrebleSync(false, true);
                }
                // Saves the treble drag's result into the selected EQModel.
                EQModel currentEQ = mEqViewModel.getSelectedEQ().getValue();
                currentEQ.setChannels(mTempGain);
                mEqViewModel.update(currentEQ);
            }

            @Override
            public void onTouchDown(View view) {
                mEqGraphView.setShowTooltip(true, false);
            }

            @Override
            public void onTouchUp(View view) {
                mEqGraphView.setShowTooltip(false, false);
            }
        });
    }

    void registerSelectedSoundProfileObserver() {
        selectedSoundExperienceViewModel.getSelected().observe(this, mSelectedSoundExperienceViewModel);

    }

    void unregisterSelectedSoundProfileObserver() {
        selectedSoundExperienceViewModel.getSelected().removeObserver(mSelectedSoundExperienceViewModel);
    }

    void registerSelectedEQObserver() {
        // If the view model has no selected-EQ LiveData yet, observing is skipped.
        if (mEqViewModel.getSelectedEQ() != null) {
            mEqViewModel.getSelectedEQ().observe(this, mSelectedEQObserver);
        }
    }

    void unregisterSelectedEQObserver() {
        if (mEqViewModel.getSelectedEQ() != null) {
            mEqViewModel.getSelectedEQ().removeObserver(mSelectedEQObserver);
        }
    }

    /**
     * Display the new gains on the graph
     */
    void updateEQGain(ArrayList<Float> list, boolean isSyncOther, boolean isBass) {
        Log.d(TAG, " updateEQGain" + (list == null ? "NULL " : list.size()));
        if (list == null) {
            return;
        }

        // When isSyncOther is false, the list is copied into the graph, and the bass and treble
        // LiveData are set from bands 1 and length - 2. When it is true, only the bass or treble
        // sync gain goes to the graph, which recomputes the curve, and mTempGain is refilled from
        // the graph's gains.
        if (!isSyncOther) {
            float[] channels = new float[list.size()];
            for (int i = 0; i < list.size(); i++) {
                channels[i] = list.get(i);
            }
            mEqGraphView.setEQGains(channels, true);
            // Setting these values fires the slider observers, which write the same values into
            // the graph again.
            mEqViewModel.treble.setValue(channels[channels.length - 2]);
            mEqViewModel.bass.setValue(channels[1]);
        } else {
            if (isBass) {
                mEqGraphView.setBassSyncGain(list.get(1), true);
            } else {
                mEqGraphView.setTrebleSyncGain(list.get(list.size() - 2), true);
            }
            float[] gains = mEqGraphView.getEQGains();
            mTempGain.clear();
            for (float f : gains) {
                mTempGain.add(f);
            }
        }
    }

    void setEQ(String name) {
        try {
            Log.d(TAG, "setEQ");
            SoundExperienceModel soundExperienceModel = selectedSoundExperienceViewModel.getSelected().getValue();
            List<EQModel> eqModels = mEqViewModel.getAllEQs().getValue();
            // Matches by display name ignoring case, the same rule the spinner uses. Each match
            // sets eqId on the sound experience and saves it. Exceptions, such as no list being
            // loaded yet, are caught and printed.
            for (int i = 0; i < eqModels.size(); i++) {
                String eqNameFromTag = getEQNameFromTag(eqModels.get(i).getTag());
                if (eqNameFromTag == null) {
                    eqNameFromTag = eqModels.get(i).getName();
                }
                if (eqNameFromTag.equalsIgnoreCase(name)) {
                    soundExperienceModel.setEqId(mEqViewModel.getAllEQs().getValue().get(i).UUID);
                    mEqViewModel.update(soundExperienceModel);
                }
            }

            Log.d(TAG, "currentSoundExperience setEQ " + soundExperienceModel.getCreatedAt() + " name " + soundExperienceModel.getName() + " " + soundExperienceModel.getUUID() + " " + soundExperienceModel.getEqId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setEQbyTag(String EQTag) {
        try {
            Log.d(TAG, "setEQbyTag");
            SoundExperienceModel soundExperienceModel = selectedSoundExperienceViewModel.getSelected().getValue();
            List<EQModel> eqList = mEqViewModel.getAllEQs().getValue();
            for (int i = 0; i < eqList.size(); i++) {
                // Matches the raw tag rather than the localized name, so the Flat fallback works
                // whatever the display language.
                if (eqList.get(i).getTag().equalsIgnoreCase(EQTag)) {
                    soundExperienceModel.setEqId(mEqViewModel.getAllEQs().getValue().get(i).UUID);
                    mEqViewModel.update(soundExperienceModel);
                }
            }
            Log.d(TAG, "currentSoundExperience setEQ " + soundExperienceModel.getCreatedAt() + " tag " + soundExperienceModel.getTag() + " " + soundExperienceModel.getUUID() + " " + soundExperienceModel.getEqId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setCurrentEQSpinner(String name) {
        Log.d(TAG, "setCurrentEQSpinner name " + name + " getPosition " + mSpinnerAdapter.getPosition(name));
        // The listener is detached while the selection is set, so a move made by code does not
        // call setEQ. The false argument selects without animation.
        mEqSpinner.setOnItemSelectedListener(null);
        mEqSpinner.setSelection(mSpinnerAdapter.getPosition(name), false);
        mEqSpinner.setOnItemSelectedListener(mOnItemSelectedListener);
    }

    void setSoundExperienceUIProperty(SoundExperienceModel soundExperienceModel) {
        // The listener is detached while the switch is synced to the model, so syncing does not
        // send an on/off command back to the device.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(soundExperienceModel.isEQEnabled());
        mIsEQEnable = soundExperienceModel.isEQEnabled();
        mSwitch.setOnCheckedChangeListener(mOnCheckChangeListener);
        mEQControls.setVisibility(mIsEQEnable ? View.GONE : View.VISIBLE);
    }

    void setEQUIProperty(EQModel eqModel) {
        // Both icons start hidden. A factory preset can show reset when resetEnabled is true, and
        // a user preset shows rename.
        mRenameProfile.setVisibility(View.GONE);
        mResetProfile.setVisibility(View.GONE);

        if (eqModel.isFactory()) {
            mRenameProfile.setVisibility(View.GONE);
            if (eqModel.resetEnabled()) {
                mResetProfile.setVisibility(View.VISIBLE);
            }
        } else {
            mRenameProfile.setVisibility(View.VISIBLE);
        }
    }

    private void createAlertDialog() {
        // Asks for confirmation and, on Revert, runs the same view-model reset as
        // resetProfileListener.
        AlertDialog.Builder builder = generatePopUp(getActivity().getString(R.string.revert_profile), getActivity().getString(R.string.revert_profile_desc));

        if (builder != null) {
            builder.setPositiveButton(getActivity().getString(R.string.revert), (dialog, which) -> {
                if (mEqViewModel != null) {
                    mEqViewModel.triggerReset();
                }
            });
            builder.setNegativeButton(getActivity().getString(android.R.string.cancel), (dialog, which) -> {
                dialog.cancel();
            });
            builder.show();
        }
    }

    private AlertDialog.Builder generatePopUp(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        return builder;
    }

    AlertDialog.Builder generatePopUpWithInput(String title, String message) {
        // Each call builds a fresh EditText, stores it in mNameInput for the OK handlers to read,
        // and insets it by text_box_padding on both sides inside a FrameLayout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        mNameInput = new EditText(getContext());
        FrameLayout fl = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.text_box_padding);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.text_box_padding);
        mNameInput.setLayoutParams(params);
        fl.addView(mNameInput);
        builder.setView(fl);

        return builder;
    }

    @Override
    public int getTitle() {
        return R.string.equalizer;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    private boolean isExists(String name) {
        int i;
        Log.d(TAG, " Check Name Exists ; list size = " + mSpinnerAdapter.getCount());
        Log.d(TAG, " checkNameExists " + name);
        // The check runs against the spinner entries ignoring case, so "rock" counts as a
        // duplicate of "Rock".
        for (i = 0; i < mSpinnerAdapter.getCount(); i++) {
            if (mSpinnerAdapter.getItem(i).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    void initSpinnerAdapter() {
        // The closed spinner keeps the default row. Dropdown rows have their text set to 12sp.
        mSpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.eq_spinner_view, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                return view;
            }
        };
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    private synchronized void setMalcolmHandler() {
        try {
            Log.d(TAG, "[setMalcolmHandler]");
            if (mEqViewModel == null || mTempGain == null) {
                return;
            }
            // Called for every graph change during a drag, but saves only when the count is a
            // multiple of 9. A drag with 20 changes saves at the 9th and 18th, and the drag's end
            // in onStopTrackingTouch saves the final curve and resets the count.
            mCounter++;
            if (mCounter % 9 == 0) {
                EQModel currentEQ = mEqViewModel.getSelectedEQ().getValue();
                currentEQ.setChannels(mTempGain);
                mEqViewModel.update(currentEQ);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
