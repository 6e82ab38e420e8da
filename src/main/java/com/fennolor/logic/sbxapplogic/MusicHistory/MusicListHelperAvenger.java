package com.fennolor.logic.sbxapplogic.MusicHistory;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.IMusicManager;

/**
 * Holds the card music manager of a device on an Actions chip (from the ibluz SDK) and tells the
 * listener when it is ready to browse and play.
 */
public class MusicListHelperAvenger {

    public interface OnMusicManagerReady {
        void onMusicManagerIsReady(boolean isReady);
    }

    public static IMusicManager mMusicManager = null;
    public static BluzManager mBluzManager = null;
    public static boolean mIsMusicManagerReady = false;

    private static OnMusicManagerReady sListener = null;

    public static synchronized void setupListener(OnMusicManagerReady listener) {
        sListener = listener;
    }

    /** Readies the manager; the card can be browsed once the SDK has handed over its music manager. */
    public static synchronized void initMusicManager() {
        if (mBluzManager == null) {
            mBluzManager = new BluzManager();
        }
        mMusicManager = mBluzManager.getMusicManager();
        mIsMusicManagerReady = mMusicManager != null;
        if (sListener != null) {
            sListener.onMusicManagerIsReady(mIsMusicManagerReady);
        }
    }
}
