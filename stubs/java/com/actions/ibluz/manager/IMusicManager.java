// Stand-in for Actions' ibluz SDK (com.actions.ibluz), which no registry serves: the music manager
// of a device's card, with only the members the app calls. CardMusicManager is the card behind it.
package com.actions.ibluz.manager;

import java.util.List;

public interface IMusicManager {

    interface OnMusicChangedListener {
        /** The song playing (null before any), whether it plays, and the loop mode. */
        void onMusicChanged(BluzManagerData.MusicEntry entry, boolean playing, int loopMode);
    }

    void setOnMusicChangedListener(OnMusicChangedListener listener);

    List<BluzManagerData.RemoteMusicFolder> getFolderList();

    /** The number of songs on the card. */
    int getPListSize();

    /** Up to count songs of the card, from position start. */
    List<BluzManagerData.MusicEntry> getPList(int start, int count);

    /** Plays the song at index from its start. */
    void select(int index);

    void play();

    void pause();

    void next();

    void previous();

    void setLoopMode(int mode);

    /** ms into the song playing. */
    int getCurrentPosition();
}
