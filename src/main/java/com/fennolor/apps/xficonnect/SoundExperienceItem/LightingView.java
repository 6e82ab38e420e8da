/*
 * Fragment screen for a sound experience's lighting: a switch that turns device lighting on or
 * off, a color picker child fragment, and buttons to add, rename, reset or edit lighting profiles.
 * It reads the selected sound experience and the selected lighting from activity-scoped view
 * models, so other fragments in the same activity share that selection, and it sends changes
 * through a fragment-scoped LightingViewModel. Views, view models and the adapter are set up in
 * onActivityCreated, which runs before onResume attaches the observers. Observers and a broadcast
 * receiver are attached in onResume and removed in onPause; the receiver refreshes the switch when
 * the device reports its LED enabled state. While lighting is off, a touch-swallowing overlay
 * covers the controls.
 */
package com.fennolor.apps.xficonnect.SoundExperienceItem;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.fennolor.apps.xficonnect.Adapter.SoundExperienceLightingAdapter;
import com.fennolor.apps.xficonnect.AnalyticsUtils;
import com.fennolor.apps.xficonnect.AppServices;
import com.fennolor.apps.xficonnect.CustomPresetActivity;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.R;
import com.fennolor.apps.xficonnect.SbxApplication;
import com.fennolor.apps.xficonnect.ViewModel.CustomPresetViewModel.CustomLightingPresetViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedLightingViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SharedViewModel.SelectedSoundExperienceViewModel;
import com.fennolor.apps.xficonnect.ViewModel.SoundExperienceItemViewModel.LightingViewModel;
import com.fennolor.apps.xficonnect.widget.ColorPickerViewX;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.libs.database.Lightning.LightingGroupModel;
import com.fennolor.libs.database.Lightning.LightingModel;
import com.fennolor.libs.database.SoundExperience.SoundExperienceModel;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.List;

public class LightingView extends SoundExperienceItemFragment  {
    private final String TAG = "LightingView";
    private SbxDeviceManager mDeviceManager;
    private SbxDevice mDevice;

    /**
     * Last on/off state the switch listener applied. It starts false, so the first change to
     * checked goes through to the device.
     */
    private boolean mIsLightingEnable = false;
    /**
     * Cached by the LiveData observer in onActivityCreated and read by checkNameExists; empty
     * until the first delivery.
     */
    private List<LightingModel> mLightingModelList = new ArrayList<>();
    private SoundExperienceModel mActiveSoundExperience;
    private SoundExperienceLightingAdapter adapter;
    private LightingModel mSelectedLightingModel;
    private ImageView mEditProfile;
    private ImageView mAddProfile;
    private ImageView mResetProfile;
    private ImageView mRenameProfile;
    private Switch mSwitch;
    private EditText mNameInput;
    /**
     * Lighting id of the selected sound experience, copied in by the sound experience observer and
     * used by rename.
     */
    private Integer mLightingId;
    private LinearLayout mLightingControls;

    /**
     * Keeps register and unregister paired, because unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    private LightingViewModel mLightingViewModel;

    private SelectedSoundExperienceViewModel selectedSoundExperienceViewModel;
    private SelectedLightingViewModel selectedLightingViewModel;

    /**
     * Pushes each color group of the selected lighting to the device, using the group's position
     * in the delivered list as the LED index.
     */
    private Observer<List<LightingGroupModel>> mSelectedLightingGroupObserver = new Observer<List<LightingGroupModel>>() {
        @Override
        public void onChanged(List<LightingGroupModel> lightingGroupModels) {
            if (lightingGroupModels == null) {
                return;
            }
            try {
                Log.d(TAG, "selectedLightingViewModel onChanged LightingGroup");
                // When the active experience has lighting turned off, no colors are sent.
                if (mActiveSoundExperience != null && !mActiveSoundExperience.isLightingEnabled()) return;
                if (mSelectedLightingModel != null) {
                    for (int i = 0; i < lightingGroupModels.size(); i++) {
                        LightingGroupModel model = lightingGroupModels.get(i);
                        // Example: in a list of three groups where items 0 and 2 belong to the
                        // selected lighting, setLightingMalcolmLed is called with index 0 and then
                        // index 2; item 1 is skipped but still counts toward the index.
                        if (mSelectedLightingModel.getUUID() == model.getLightningId()) {
                            mLightingViewModel.setLightingMalcolmLed(i, model.getRed(),
                                    model.getGreen(), model.getBlue(), model.getAlpha());
                            Log.d(TAG, "UUID  " + model.getUUID());
                            Log.d(TAG, "LightningId  " + model.getLightningId());
                            Log.d(TAG, "Red  " + model.getRed());
                            Log.d(TAG, "Green  " + model.getGreen());
                            Log.d(TAG, "Blue  " + model.getBlue());
                            Log.d(TAG, "Alpha  " + model.getAlpha());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies a newly selected lighting only when it is the lighting attached to the active sound
     * experience.
     */
    private Observer<LightingModel> mSelectedLightingObserver = new Observer<LightingModel>() {
        @Override
        public void onChanged(LightingModel lightingModel) {
            if (lightingModel == null) {
                return;
            }
            try {
                // The adapter is created in onActivityCreated, so anything delivered earlier is
                // dropped.
                if (adapter == null) {
                    return;
                }
                int uuid = lightingModel.getUUID();

                Log.d(TAG, "selectedLightingViewModel onChanged Lighting UUID: " + uuid);

                // Only a lighting whose UUID matches the experience's lightingId updates the
                // highlighted item, the rename/reset buttons and mSelectedLightingModel.
                if (mActiveSoundExperience.getLightingId() == lightingModel.getUUID()) {
                    adapter.setSelectedItem(uuid);
                    setLightingUIProperty(lightingModel);
                    mSelectedLightingModel = lightingModel;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Syncs the whole screen to a newly selected sound experience: its lighting selection, the
     * switch, the overlay and the cached lighting id.
     */
    private Observer<SoundExperienceModel> mSelectedSoundExperienceObserver = new Observer<SoundExperienceModel>() {
        @Override
        public void onChanged(SoundExperienceModel soundExperienceModel) {
            try {
                Log.d(TAG, "soundExperienceModel " + soundExperienceModel.getName() +
                        " isLightingEnabled " + soundExperienceModel.isLightingEnabled() + " lightingId " + soundExperienceModel.lightingId);
                if (selectedLightingViewModel == null || mSwitch == null) {
                    return;
                }

                // Passes the experience's lighting id to the shared selection model, which drives
                // mSelectedLightingObserver.
                selectedLightingViewModel.select(soundExperienceModel.lightingId);

                // setChecked fires mOnCheckChangeListener when the state changes. That listener
                // sends the state to the device only if it differs from mIsLightingEnable.
                mSwitch.setChecked(soundExperienceModel.isLightingEnabled());

                // The overlay is hidden when lighting is on, so the controls are usable only then.
                mLightingControls.setVisibility(soundExperienceModel.isLightingEnabled() ? View.GONE : View.VISIBLE);

                mLightingId = soundExperienceModel.lightingId;

                // With lighting off the name field is unusable, so the soft keyboard is closed
                // from both the fragment's window and whichever view holds focus.
                if (!soundExperienceModel.isLightingEnabled()) {
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = getView();
                        if(view != null) {
                            IBinder binder = view.getWindowToken();
                            if(binder != null){
                                imm.hideSoftInputFromWindow(binder,0);
                            }
                        }
                        view = getActivity().getCurrentFocus();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "setUserVisibleHint: ",e);
                    }
                }

                // Assigned last, so any callback that runs during select() above still sees the
                // previous active experience.
                mActiveSoundExperience = soundExperienceModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Updates the switch when the device reports its LED enabled state. The device is fetched
     * again on each broadcast, so the latest connected device is read.
     */
    private BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            mDevice = mDeviceManager.getDevice();

            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL")) {
                // Only GET_ENABLED replies are handled. LED_ENABLE equal to 1 checks the switch;
                // any other value unchecks it.
                if (bundle.get("OPERATION") != null
                        && (int) bundle.get("OPERATION") == LEDControl.OPERATIONS.GET_ENABLED.getValue()) {
                    if (mDevice.LED_ENABLE == 1) {
                        mSwitch.setChecked(true);
                    } else {
                        mSwitch.setChecked(false);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The device is looked up here so that the edit listener can read its name.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        View view = inflater.inflate(R.layout.view_lighting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found before initLightingEnable, which needs mSwitch.
        mAddProfile = getView().findViewById(R.id.add_profile);
        mEditProfile = getView().findViewById(R.id.edit_profile);
        mResetProfile = getView().findViewById(R.id.reset_profile);
        mRenameProfile = getView().findViewById(R.id.rename_profile);
        mSwitch = getView().findViewById(R.id.lighting_switch);

        initLightingEnable();

        mEditProfile.setOnClickListener(editProfileListener);
        mAddProfile.setOnClickListener(addProfileListener);
        mResetProfile.setOnClickListener(resetProfileListener);
        mRenameProfile.setOnClickListener(renameProfileListener);
        mLightingControls = getView().findViewById(R.id.lighting_controls);
        // Raised above its siblings so that its touch listener sees touches before the controls
        // beneath it.
        mLightingControls.bringToFront();
        // The overlay swallows all touches so the controls below cannot be used while it is shown.
        mLightingControls.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // LightingViewModel is scoped to this fragment. The two selection models are scoped to the
        // activity, so their values are shared with other fragments there.
        mLightingViewModel = ViewModelProviders.of(this).get(LightingViewModel.class);
        selectedSoundExperienceViewModel = ViewModelProviders.of(getActivity()).get(SelectedSoundExperienceViewModel.class);
        selectedLightingViewModel = ViewModelProviders.of(getActivity()).get(SelectedLightingViewModel.class);
        mActiveSoundExperience = selectedSoundExperienceViewModel.getSelected().getValue();
        adapter = new SoundExperienceLightingAdapter();
        // Clearing this fragment's earlier observers first leaves a single observer if this method
        // runs again on the same view model.
        mLightingViewModel.getLightings().removeObservers(this);
        mLightingViewModel.getLightings().observe(this, list -> mLightingModelList = list);

        initColorPicker();
        queryFromDevice();
    }

    /**
     * replace() swaps out any picker already in frame_color_picker, so repeated calls do not stack
     * pickers. It goes through getFragmentManager, the manager that holds this fragment.
     */
    public void initColorPicker() {
        ColorPickerViewX colorPickerViewX = new ColorPickerViewX();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_color_picker,colorPickerViewX);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectedSoundExperienceViewModel != null) {
            // LiveData delivers its current value to an observer once the observer is active, so
            // each resume resyncs the screen with the current selection.
            selectedSoundExperienceViewModel.getSelected().observe(this, mSelectedSoundExperienceObserver);
        }
        if (selectedLightingViewModel != null) {
            selectedLightingViewModel.getSelectedLightModel().observe(this, mSelectedLightingObserver);
            selectedLightingViewModel.getSelectedLightGroupModels().observe(this, mSelectedLightingGroupObserver);

            if (mActiveSoundExperience != null) {
                // Sets the switch and overlay straight away from the cached experience, before any
                // observer delivery.
                mSwitch.setChecked(mActiveSoundExperience.isLightingEnabled);
                mLightingControls.setVisibility(mActiveSoundExperience.isLightingEnabled ? View.GONE : View.VISIBLE);
            }
        }

        registerMainIntentReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selectedSoundExperienceViewModel != null){
            selectedSoundExperienceViewModel.getSelected().removeObserver(mSelectedSoundExperienceObserver);
        }
        if (selectedLightingViewModel != null) {
            selectedLightingViewModel.getSelectedLightModel().removeObserver(mSelectedLightingObserver);
            selectedLightingViewModel.getSelectedLightGroupModels().removeObserver(mSelectedLightingGroupObserver);
        }
        unregisterMainIntentReceiver();
    }

    @Override
    public void onDestroy() {
        // log switch state
        super.onDestroy();
        // Logs the last applied switch state with code 1; the switch listener logs with code 0.
        AnalyticsUtils.sendLighting((SbxApplication)getActivity().getApplicationContext(),
                1, mIsLightingEnable);
    }

    private void registerMainIntentReceiver() {
        // The flag makes repeated resumes register the receiver only once.
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter ledIntentFilter = new IntentFilter();
            ledIntentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL");
            getActivity().registerReceiver(mIntentActionReceiver, ledIntentFilter);
        }
        mIsBroadcastListenerRegistered = true;
    }

    private void unregisterMainIntentReceiver() {
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
        }
        mIsBroadcastListenerRegistered = false;
    }


    private void queryFromDevice() {
    }

    /**
     * Attaching the listener after the view is found keeps clicks before setup from reaching it.
     */
    private void initLightingEnable() {
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(mOnCheckChangeListener);
        }
    }

    // Applies the lighting on/off switch to the device and the selected sound experience.
    private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.lighting_switch) {
                Log.d(TAG, "is Lighting Enable: " + isChecked);
                // Repeated values, such as setChecked calls that restore the current state, are
                // ignored, so the device and the database are written only on a real change.
                if (mIsLightingEnable != isChecked) {
                    mLightingViewModel.setLightingMalcolmParamOnOff(isChecked);
                    mIsLightingEnable = isChecked;
                    mLightingControls.setVisibility(mIsLightingEnable ? View.GONE : View.VISIBLE);
                    // Writes the new state into the selected experience object itself and then
                    // persists it through updateSoundExperience.
                    SoundExperienceModel soundExperienceModel = selectedSoundExperienceViewModel.getSelected().getValue();
                    Log.d(TAG, "mIsLightingEnable " + mIsLightingEnable);
                    soundExperienceModel.setLightingEnabled(mIsLightingEnable);
                    mLightingViewModel.updateSoundExperience(soundExperienceModel);
                    Log.d(TAG, "" + soundExperienceModel.isLightingEnabled());
                    AnalyticsUtils.sendLighting((SbxApplication)getActivity().getApplicationContext(),
                            0, mIsLightingEnable);
                }
            }
        }
    };

    /**
     * Opens the custom preset editor, passing the connected device's name and the simple class
     * name of CustomLightingPresetViewModel as the preset type.
     */
    View.OnClickListener editProfileListener = view -> {
        Intent intent = new Intent(getActivity(), CustomPresetActivity.class);
        intent.putExtra("DEVICE_NAME", mDevice.NAME);
        intent.putExtra("type", CustomLightingPresetViewModel.class.getSimpleName());
        getActivity().startActivity(intent);
    };

    /**
     * Asks for a name and adds a new lighting profile to the active sound experience.
     */
    View.OnClickListener addProfileListener = view -> {
            AlertDialog.Builder alertDialog = generatePopUpWithInput(getString(R.string.add_new_lighting_profile), getString(R.string.lighting_name));
            alertDialog.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                String newName = mNameInput.getText().toString();
                // A blank or all-space name closes the dialog without doing anything.
                if (newName.trim().isEmpty()) {
                    return;
                }
                // The duplicate check uses the trimmed name and ignores case: " Party " clashes
                // with an existing "party". The name is passed to addNewLighting exactly as typed,
                // spaces included.
                if (!checkNameExists(newName.trim())) {
                    mLightingViewModel.addNewLighting(newName, mActiveSoundExperience);
                }
            });

            alertDialog.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
            alertDialog.show();
    };

    /**
     * Renames the lighting whose id was last copied from the selected sound experience, not the
     * item shown in the adapter.
     */
    View.OnClickListener renameProfileListener = view -> {
            AlertDialog.Builder alertDialog = generatePopUpWithInput(getString(R.string.rename), getString(R.string.lighting_name));
            alertDialog.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                // mNameInput is reassigned each time generatePopUpWithInput runs, so this reads
                // the field of the dialog built most recently.
                String newName = mNameInput.getText().toString();
                if (newName.trim().isEmpty()) {
                    return;
                }
                mLightingViewModel.updateLightingName(String.valueOf(mLightingId), newName);
            });

            alertDialog.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
            alertDialog.show();
    };

    View.OnClickListener resetProfileListener = view -> createAlertDialog();

    /**
     * Both buttons are hidden first. A factory preset then shows reset only when resetEnabled() is
     * true and never shows rename; a user preset shows rename and never reset.
     */
    void setLightingUIProperty(LightingModel model) {
        mRenameProfile.setVisibility(View.GONE);
        mResetProfile.setVisibility(View.GONE);
        if (model.isFactory) {
            mRenameProfile.setVisibility(View.GONE);

            if (model.resetEnabled()) {
                mResetProfile.setVisibility(View.VISIBLE);
            }
        } else {
            mRenameProfile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation, then resets the lighting of the active sound experience.
     */
    private void createAlertDialog() {
        AlertDialog.Builder alertDialog = generatePopUp(getActivity().getString(R.string.revert_profile), getActivity().getString(R.string.revert_profile_desc2));
        // generatePopUp always returns a builder, so this branch always runs.
        if (alertDialog != null) {
            alertDialog.setPositiveButton(getActivity().getString(R.string.revert), (dialog, which) ->
                mLightingViewModel.triggerReset(mActiveSoundExperience));

            alertDialog.setNegativeButton(getActivity().getString(android.R.string.cancel), (dialog, which) -> dialog.cancel());
            alertDialog.show();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so only its buttons close it. It stores a new
     * EditText in mNameInput for the caller's OK handler to read.
     */
    AlertDialog.Builder generatePopUpWithInput(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        mNameInput = new EditText(getContext());
        // The EditText is wrapped in a FrameLayout so that the left and right margins in its
        // FrameLayout.LayoutParams take effect.
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.text_box_padding);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.text_box_padding);
        mNameInput.setLayoutParams(params);
        container.addView(mNameInput);
        builder.setView(container);
        return builder;
    }

    private AlertDialog.Builder generatePopUp(String title, String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Returns true and shows a duplicate warning at the first name equal to newName, ignoring
     * case. An empty list returns false. Both warning buttons only dismiss the warning.
     */
    private boolean checkNameExists(String newName) {
        Log.d(TAG, " Check NAme Exists ; list size = " + mLightingModelList.size());
        for (LightingModel model: mLightingModelList) {
            Log.d(TAG, " checkNameExists " + newName);
            if (model.getName().equalsIgnoreCase(newName)) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false);
                alertDialog.setMessage(getString(R.string.duplicate_title));
                alertDialog.setTitle(getString(R.string.duplicate_desc));
                alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    } }).setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    } });
                alertDialog.show();
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTitle() {
        return R.string.nav_lighting;
    }
}
