package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.content.Context;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.apps.xficonnect.SbxCardsManager;

/**
 * Applies sound experience profiles to the connected device. While the screen that owns it is
 * paused, an activation is held and applied on resume; after a new connection (isNewConnection,
 * set by the service and MainActivity) resume applies the selected profile again.
 */
public class SbxSoundExpProfileManager {

    private static final String TAG = "SbxAppLogic.SbxSoundExpProfileManager";

    /** Set when a device has just connected: its profile has not been applied yet. */
    public static boolean isNewConnection = false;

    private final Context mContext;
    private boolean mIsPaused = false;
    private String mPendingProfile = null;

    public SbxSoundExpProfileManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void performOperation(SbxSoundExpProfile.Operation operation, String profileName) {
        Log.d(TAG, "[performOperation] " + operation + " " + profileName);
        switch (operation) {
            case ACTIVATE:
                if (mIsPaused) {
                    mPendingProfile = profileName;
                } else {
                    activate(profileName);
                }
                break;
        }
    }

    public synchronized void pause() {
        mIsPaused = true;
    }

    public synchronized void resume() {
        mIsPaused = false;
        if (mPendingProfile != null) {
            activate(mPendingProfile);
            mPendingProfile = null;
        } else if (isNewConnection) {
            isNewConnection = false;
            activate(SbxCardsManager.SbxProfileMainCards.getSelectedValue(mContext));
        }
    }

    private void activate(String profileName) {
        SbxCardsManager.SbxProfileMainCards.setSelectedValue(mContext, profileName);
        SbxCardsManager.SbxProfileMainCards.commitEffect(mContext, profileName);
    }
}
