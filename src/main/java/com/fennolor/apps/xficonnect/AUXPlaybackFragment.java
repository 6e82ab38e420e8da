/*
 * Shows the shared now-playing layout for the AUX source, with its labels set to the AUX name and
 * all track, transport and progress controls hidden. Only the master volume controls stay live.
 * The lifecycle drives the flow: onResume takes the current device, registers for the two volume
 * broadcasts and draws the volume at once, and onPause unregisters. Button taps and bar drags go
 * to the remote manager as volume commands, and each volume broadcast redraws the bar from the
 * device's fields. A disconnected device blinks the bottom bar instead of sending anything.
 */
package com.fennolor.apps.xficonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 * Now playing for the AUX input (device mode 3): the source name and the master volume (bar,
 * down/up, mute), which follow the device's volume broadcasts. AUX has no track or transport.
 */
public class AUXPlaybackFragment extends Fragment {

    private static final String TAG = "XFIConnect.AUXPlaybackFragment";

    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private SeekBar mVolumeSeekBar = null;
    private View mVolumeDown = null;
    /**
     * True only between the start and stop of a touch on the bar, so a broadcast arriving mid-drag
     * does not move the thumb under the finger.
     */
    private boolean mIsChangingVolume = false;
    /**
     * Guards against registering the receiver twice, and against unregistering it when it is not
     * registered, which Android rejects with an exception.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_now_playing, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        ((TextView) view.findViewById(R.id.textView_InfoLineSource)).setText(R.string.aux_playback);
        ((TextView) view.findViewById(R.id.textView_InfoLine1)).setText(R.string.aux_playback);
        // These views serve sources with tracks; AUX has none, so they are removed from the layout
        // with GONE.
        for (int id : new int[]{R.id.imageButton_PlayPause, R.id.imageButton_PreviousFile, R.id.imageButton_NextFile,
                R.id.imageButton_shuffle, R.id.imageButton_loop, R.id.imageButton_Recording,
                R.id.progressBar_Music_Location}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        mVolumeDown = view.findViewById(R.id.imageButton_MasterVolumeDown);
        mVolumeDown.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.imageButton_MasterVolumeUp).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.imageButton_volume_selector).setOnClickListener(mOnClickListener);
        mVolumeSeekBar = (SeekBar) view.findViewById(R.id.seekBar_MasterVolume);
        mVolumeSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager and device are read again on each resume, not kept from creation, so the
        // device current at that moment is used.
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        registerMainIntentReceiver();
        // Draws the present levels now instead of waiting for the next broadcast.
        refreshVolume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only runs while the page is in
        // the foreground.
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
            mIsBroadcastListenerRegistered = false;
        }
    }

    private void registerMainIntentReceiver() {
        if (!mIsBroadcastListenerRegistered) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL_RANGE");
            intentfilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            getActivity().registerReceiver(mIntentActionReceiver, intentfilter);
            mIsBroadcastListenerRegistered = true;
        }
    }

    private void refreshVolume() {
        // With no device the bar keeps whatever it showed before.
        if (mDevice == null) {
            return;
        }
        // A device maximum of 0 or less falls back to 100; for example, MASTER_LEVEL_MAX = 0 gives
        // a 0..100 bar.
        mVolumeSeekBar.setMax(mDevice.MASTER_LEVEL_MAX > 0 ? mDevice.MASTER_LEVEL_MAX : 100);
        if (!mIsChangingVolume) {
            mVolumeSeekBar.setProgress(mDevice.MASTER_LEVEL);
        }
        // The volume-down button's selected look is what shows the mute state.
        mVolumeDown.setSelected(mDevice.MASTER_MUTE);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every button command is dropped while disconnected, and the user gets the bottom bar
            // blink instead.
            if (!mDeviceManager.isDeviceConnected()) {
                MainActivity.blinkBottomBar(getActivity());
                return;
            }
            switch (v.getId()) {
                case R.id.imageButton_MasterVolumeDown:
                    mDeviceManager.getRemoteManager().setVolumeDown();
                    break;
                case R.id.imageButton_MasterVolumeUp:
                    mDeviceManager.getRemoteManager().setVolumeUp();
                    break;
                case R.id.imageButton_volume_selector:
                    mDeviceManager.getRemoteManager().setVolumeMute();
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress in refreshVolume also lands here with fromUser false; returning stops
            // the device's own value from being sent back to it.
            if (!fromUser) {
                return;
            }
            if (!mDeviceManager.isDeviceConnected()) {
                MainActivity.blinkBottomBar(getActivity());
                // Snaps the thumb back to the device's last known level, so the bar never shows a
                // level that was not sent.
                seekBar.setProgress(mDevice.MASTER_LEVEL);
                return;
            }
            // Each step of a drag sends its own command, so dragging from 10 to 20 can send
            // several setVolume calls.
            mDeviceManager.getRemoteManager().setVolume(progress);
            Log.d(TAG, "setVolume :" + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsChangingVolume = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsChangingVolume = false;
        }
    };

    private final BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The range and level broadcasts both lead to the same full redraw.
            refreshVolume();
        }
    };
}
