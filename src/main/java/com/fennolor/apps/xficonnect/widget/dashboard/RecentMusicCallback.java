package com.fennolor.apps.xficonnect.widget.dashboard;

/**
 * What RecentItemViewModel.createEntry reports about the song it stores.
 */
public interface RecentMusicCallback {
    /** Whether the history already held a song with this id (then nothing was stored). */
    void onGetIsExist(boolean isExist);

    /** The song's play count once stored. */
    void onGetCount(int count);

    void onDone();
}
