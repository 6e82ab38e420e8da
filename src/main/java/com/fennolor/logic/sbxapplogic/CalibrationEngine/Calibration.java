package com.fennolor.logic.sbxapplogic.CalibrationEngine;

import android.content.Context;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 * One speaker calibration run: the device plays the test tone on one channel at a time while the
 * user listens; stopCalibration ends the run (the remote manager then turns the tone off).
 */
public class Calibration {
    private static final String TAG = "SbxAppLogic.Calibration";

    private final Context mContext;
    private final SbxDeviceManager mDeviceManager;
    private final SbxDevice mDevice;
    private boolean mIsRunning = false;

    public Calibration(Context context, SbxDeviceManager deviceManager, SbxDevice device) {
        mContext = context;
        mDeviceManager = deviceManager;
        mDevice = device;
    }

    /** Plays the tone at frequency on channel ch, in the calibration mode given (with its value). */
    public void startCalibration(int callbackId, int ch, boolean isCompensation, int calibrationMode, int calibrationValue, int frequency) {
        mIsRunning = true;
        Log.d(TAG, "[startCalibration] callback " + callbackId + " channel " + ch + " compensation " + isCompensation);
        mDeviceManager.getRemoteManager().setCalibrationToneWithMode(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getValue(),
                0, ch, frequency, 0, calibrationMode, calibrationValue);
    }

    public void stopCalibration() {
        if (mIsRunning) {
            mIsRunning = false;
            Log.d(TAG, "[stopCalibration]");
        }
    }
}
