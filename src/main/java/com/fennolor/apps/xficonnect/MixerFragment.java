/*
 * Shows headphone and microphone volume sliders and mute buttons for the current device, and links
 * them to MixerViewModel in both directions. Once the view exists, onActivityCreated looks up the
 * widgets and wires the mute buttons, then gets the view model and observes its volume list. Each
 * list update copies the entry for DeviceRepository.currentDeviceUUID into the widgets. Slider
 * moves and mute clicks call the view model's setters. The mute buttons' selected state comes only
 * from the observed list.
 */
package com.fennolor.apps.xficonnect;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.fennolor.apps.xficonnect.ViewModel.MixerViewModel;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.Mixer.VolumeItem;

import java.util.List;

public class MixerFragment extends Fragment {

    private final String TAG    = "MixerFragment";

    // Test Seekbar
    private SeekBar mHeadphoneVolSeekbar;
    private SeekBar mMicVolSeekbar;

    private Button mBtnAddEntry;

    private ImageButton mImgBtnMuteHP;
    private ImageButton mImgBtnMuteMic;

    private MixerViewModel mViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mixerView = inflater.inflate(R.layout.fragment_mixer, container, false);

        return mixerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: the observer registered in createViewModel writes to the widgets that
        // onInitialize looks up, so the lookups must come first.
        onInitialize();
        createViewModel();
    }

    private void createViewModel(){
        try {
            mViewModel = ViewModelProviders.of(this).get(MixerViewModel.class);
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }

        // Removing this fragment's earlier observers first stops a repeated onActivityCreated from
        // stacking a second observer on the same LiveData.
        mViewModel.getVolume().removeObservers(this);
        mViewModel.getVolume().observe(this, new Observer<List<VolumeItem>>() {
            @Override
            public void onChanged(List<VolumeItem> volumeItems) {
                // Listeners are detached while values are pushed in. Otherwise setProgress would
                // fire onProgressChanged and send the volume just received straight back to the
                // view model.
                mHeadphoneVolSeekbar.setOnSeekBarChangeListener(null);
                mMicVolSeekbar.setOnSeekBarChangeListener(null);
                for (VolumeItem volumeItem : volumeItems) {
                    // The device id comparison ignores case, and only the first matching entry is
                    // applied. If no entry matches the current device, the widgets keep their
                    // previous values.
                    if(volumeItem.getDeviceId().equalsIgnoreCase(DeviceRepository.currentDeviceUUID) ) {

                        Log.d(TAG, "DeviceID " + volumeItem.getDeviceId());
                        Log.d(TAG, "Hp Vol " + String.valueOf(volumeItem.getCurrentHeadphoneVol()));
                        Log.d(TAG, "Mic Vol " + String.valueOf(volumeItem.getCurrentMicVol()));
                        Log.d(TAG, "Max HP Vol " + String.valueOf(volumeItem.getMaxHeadphoneVol()));
                        Log.d(TAG, "Min HP Vol " + String.valueOf(volumeItem.getMinHeaphoneVol()));
                        Log.d(TAG, "Max Mic Vol " + String.valueOf(volumeItem.getMaxMicVol()));
                        Log.d(TAG, "Min Mic Vol " + String.valueOf(volumeItem.getMinMicVol()));

                        // Each max is set before its progress because a SeekBar clamps progress to
                        // its current max. For example, a stored volume of 80 set against an old
                        // max of 50 would show as 50.
                        mMicVolSeekbar.setMax((int) volumeItem.getMaxMicVol());
                        mHeadphoneVolSeekbar.setMax((int) volumeItem.getMaxHeadphoneVol());

                        mMicVolSeekbar.setProgress((int) volumeItem.getCurrentMicVol());
                        mHeadphoneVolSeekbar.setProgress((int) volumeItem.getCurrentHeadphoneVol());
                        mImgBtnMuteHP.setSelected(volumeItem.isHeadphoneMuted());
                        mImgBtnMuteMic.setSelected(volumeItem.isMicInputMuted());
                        break;
                    }
                }
                // The listeners are reattached even when no entry matched, so user input is
                // forwarded again after every update.
                mHeadphoneVolSeekbar.setOnSeekBarChangeListener(mOnSeekbarChangeListener);
                mMicVolSeekbar.setOnSeekBarChangeListener(mOnSeekbarChangeListener);
            }
        });
    }

    private View.OnClickListener mOnClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button toggles the stored mute state, which the observer shows as selected.
            switch (view.getId()){
                case R.id.imageButton_headphone_mute:
                    mViewModel.setDeviceHeadphoneMute(!view.isSelected());
                    break;
                case R.id.imageButton_mic_mute:
                    mViewModel.setDeviceMicInputMute(!view.isSelected());
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            switch (seekBar.getId()){
                case R.id.seekBar_headphone_volume:
                    Log.d(TAG, "setDeviceHeadphoneVolume " + String.valueOf(i));
                    mViewModel.setDeviceHeadphoneVolume(i);
                    break;
                case R.id.seekBar_mic_volume:
                    Log.d(TAG, "setDeviceMicInputVolume " + String.valueOf(i));
                    mViewModel.setDeviceMicInputVolume(i);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * getView() must be non-null here. This holds because the method runs from onActivityCreated,
     * after onCreateView has returned the inflated layout.
     */
    private void onInitialize(){
        mHeadphoneVolSeekbar = (SeekBar) getView().findViewById(R.id.seekBar_headphone_volume);
        mMicVolSeekbar = (SeekBar) getView().findViewById(R.id.seekBar_mic_volume);

        // Test add db
        mBtnAddEntry = (Button) getView().findViewById(R.id.btn_testing_add_entry);

        mImgBtnMuteHP = (ImageButton) getView().findViewById(R.id.imageButton_headphone_mute);
        mImgBtnMuteMic = (ImageButton) getView().findViewById(R.id.imageButton_mic_mute);

        mImgBtnMuteHP.setOnClickListener(mOnClickedListener);
        mImgBtnMuteMic.setOnClickListener(mOnClickedListener);
    }

    /**
     * The lifecycle overrides below only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
