/*
 * Shows and drives the device's SD card recording. Each resume fetches the device manager and
 * device, registers for the REFRESH_VIEW broadcast and redraws. refreshUI treats
 * SDCARD_RECORD_STATE 0 as recording: both buttons are then selected, and a delayed message
 * repeats the redraw every 500 ms. Each broadcast also redraws. Button presses go to the remote
 * manager's recStart, recPause or recStop. The display changes only when the device's reported
 * fields change and a redraw runs. onPause stops the timer and unregisters the receiver.
 */
package com.fennolor.apps.xficonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 * Now playing while the device records to its SD card (device mode 13): play/pause starts or
 * pauses the recording, the record button stops it, and the elapsed time the device reports
 * (SDCARD_RECORD_ELAPSE_TIME) is shown every 500 ms while it records (state 0).
 */
public class SDRecordingFragment extends Fragment {

    private static final String TAG = "XFIConnect.SDRecordingFragment";
    private static final int MSG_REFRESH_TIME = 0;

    /**
     * Both are fetched again on each onResume rather than kept from creation, so a device that
     * connected while the page was hidden is picked up.
     */
    private SbxDeviceManager mDeviceManager = null;
    private SbxDevice mDevice = null;
    private View mBtnRec = null;
    private View mBtnPlayPause = null;
    private TextView mTvElapsed = null;
    /**
     * Makes registering and unregistering happen in pairs: one register per resume, and unregister
     * only if a register happened.
     */
    private boolean mIsBroadcastListenerRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sdrecording, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the inflated layout.
        View view = getView();
        ((TextView) view.findViewById(R.id.textView_InfoLineSource)).setText(R.string.sd_recordings);
        mTvElapsed = (TextView) view.findViewById(R.id.textView_InfoLine2);
        mBtnRec = view.findViewById(R.id.imageButton_Recording);
        mBtnPlayPause = view.findViewById(R.id.imageButton_PlayPause);
        mBtnRec.setOnClickListener(mOnClickListener);
        mBtnPlayPause.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDeviceManager = AppServices.getInstance().getDeviceManager();
        mDevice = mDeviceManager.getDevice();
        if (!mIsBroadcastListenerRegistered) {
            // Each REFRESH_VIEW broadcast runs refreshUI, which picks up the device's latest
            // reported recording state and elapsed time.
            getActivity().registerReceiver(mIntentActionReceiver,
                    new IntentFilter("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"));
            mIsBroadcastListenerRegistered = true;
        }
        // Draws at once on resume; this also starts the 500 ms loop if the device is already
        // recording.
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the pending message ends the refresh loop while the page is hidden;
        // handleMessage's isResumed check covers a message already being handled.
        mHandler.removeMessages(MSG_REFRESH_TIME);
        if (mIsBroadcastListenerRegistered) {
            getActivity().unregisterReceiver(mIntentActionReceiver);
            mIsBroadcastListenerRegistered = false;
        }
    }

    private void refreshUI() {
        if (mDevice == null) {
            return;
        }
        // State 0 counts as recording; any other value shows both buttons unselected and stops the
        // timer.
        boolean recording = mDevice.SDCARD_RECORD_STATE == 0;
        mBtnRec.setSelected(recording);
        mBtnPlayPause.setSelected(recording);
        mTvElapsed.setText(Utils.unixToTime(mDevice.SDCARD_RECORD_ELAPSE_TIME));
        // Any pending refresh is removed before a new one is scheduled. Broadcast-driven and
        // timer-driven refreshes then never stack, so at most one message waits at a time.
        mHandler.removeMessages(MSG_REFRESH_TIME);
        if (recording) {
            // handleMessage calls refreshUI, which schedules the next message. The loop keeps
            // going every 500 ms until the state leaves 0 or the page pauses.
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 500);
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no connected device, the bottom bar blinks and no command is sent.
            if (!mDeviceManager.isDeviceConnected()) {
                MainActivity.blinkBottomBar(getActivity());
                return;
            }
            switch (v.getId()) {
                case R.id.imageButton_PlayPause:
                    // The toggle is chosen from the last state the device reported. The buttons
                    // redraw only once the device reports the new state and a refresh runs.
                    if (mDevice.SDCARD_RECORD_STATE == 0) {
                        mDeviceManager.getRemoteManager().recPause();
                    } else {
                        mDeviceManager.getRemoteManager().recStart();
                    }
                    break;
                case R.id.imageButton_Recording:
                    Log.d(TAG, "stop recording");
                    mDeviceManager.getRemoteManager().recStop();
                    break;
            }
        }
    };

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A message that arrives after the page has paused is ignored, so no redraw runs while
            // the page is hidden.
            if (msg.what == MSG_REFRESH_TIME && isResumed()) {
                refreshUI();
            }
        }
    };

    private final BroadcastReceiver mIntentActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI();
        }
    };
}
