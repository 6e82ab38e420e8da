package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.fennolor.apps.xficonnect.Log;
import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.MusicLibrary.MusicLibraryDatabase;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

/**
 * The card player of a device on an Actions chip, over the ibluz SDK's music manager. Once the
 * manager is ready, the card's folders and songs go into the shared SbxDevice (the songs also into
 * the music library that search reads); play, pause, next, previous and the loop mode go to the
 * manager, and what it reports playing fills the SD card playback fields. The screens are told by
 * REFRESH_SONGLIST (songs arrived) and REFRESH_VIEW (playback changed).
 */
public class BluzLib {
    private static final String TAG = "SbxAppLogic.BluzLib";
    private static BluzLib INSTANCE = null;

    /** Pause between two data packets of a file transfer, in ms. */
    public int threadSleepDelay = 20;

    private final Context mAppContext;
    private IMusicManager mMusicManager = null;
    private boolean mIsMusicManagerReady = false;
    private int mMusicListSize = 0;

    private BluzLib(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized BluzLib getInstance(Context context, CtProtocolMgr protocolMgr) {
        if (INSTANCE == null) {
            INSTANCE = new BluzLib(context);
        }
        return INSTANCE;
    }

    /** A ready manager's card is read at once: its folders, then all its songs, 5 at a time. */
    public void setIsMusicManagerReady(IMusicManager musicManager, boolean isReady, BluzManager bluzManager) {
        mMusicManager = isReady ? musicManager : null;
        mIsMusicManagerReady = mMusicManager != null;
        Log.d(TAG, "[setIsMusicManagerReady] " + mIsMusicManagerReady);
        if (!mIsMusicManagerReady) {
            return;
        }
        mMusicManager.setOnMusicChangedListener(this::onMusicChanged);
        SbxDevice device = SbxDeviceManager.getInstance().getDevice();
        synchronized (device.MUSIC_FOLDER) {
            device.MUSIC_FOLDER.clear();
            device.MUSIC_FOLDER.addAll(mMusicManager.getFolderList());
        }
        prepareMusicList(getMusicListSize());
        queryMusicList(0, 5);
        device.MUSIC_FOLDER_NUM = device.MUSIC_FOLDER.size();
    }

    /** [0]: the card can be played from. */
    public boolean[] getFeatureFlag() {
        return new boolean[] { mIsMusicManagerReady };
    }

    /** Plays the card's song at index (a MusicPlaylistItem's id). */
    public boolean playMusic(int index, String path, boolean isFirstPlaying) {
        if (!mIsMusicManagerReady) {
            return false;
        }
        mMusicManager.select(index);
        return true;
    }

    public void play() {
        if (mIsMusicManagerReady) {
            mMusicManager.play();
        }
    }

    public void pause() {
        if (mIsMusicManagerReady) {
            mMusicManager.pause();
        }
    }

    public void next() {
        if (mIsMusicManagerReady) {
            mMusicManager.next();
        }
    }

    public void previous() {
        if (mIsMusicManagerReady) {
            mMusicManager.previous();
        }
    }

    public void setLoopMode(int mode) {
        if (mIsMusicManagerReady) {
            mMusicManager.setLoopMode(mode);
        }
    }

    /** Reads how far into its song the card is (SDCARD_PLAYBACK_ELAPSE_TIME, ms). */
    public void getSongElapsedTime() {
        if (mIsMusicManagerReady) {
            SbxDeviceManager.getInstance().getDevice().SDCARD_PLAYBACK_ELAPSE_TIME = mMusicManager.getCurrentPosition();
        }
    }

    public int getMusicListSize() {
        return mIsMusicManagerReady ? mMusicManager.getPListSize() : 0;
    }

    /** Empties the song list for a new one of listSize songs. */
    public synchronized void prepareMusicList(int listSize) {
        SbxDevice device = SbxDeviceManager.getInstance().getDevice();
        synchronized (device.MUSIC_PLAYLIST) {
            device.MUSIC_PLAYLIST.clear();
        }
        device.MUSIC_PLAYLIST_LOADPOSITION = -1;
        mMusicListSize = listSize;
    }

    /**
     * Reads the songs from position to the end of the prepared list, bufferSize at a time; each
     * batch is put in place in MUSIC_PLAYLIST and in the music library, then REFRESH_SONGLIST.
     */
    public synchronized void queryMusicList(int position, int bufferSize) {
        SbxDevice device = SbxDeviceManager.getInstance().getDevice();
        position = Math.min(position, device.MUSIC_PLAYLIST.size());
        while (mIsMusicManagerReady && position < mMusicListSize) {
            ArrayList<MusicPlaylistItem> items = new ArrayList<MusicPlaylistItem>();
            for (BluzManagerData.MusicEntry entry : mMusicManager.getPList(position, Math.min(bufferSize, mMusicListSize - position))) {
                MusicPlaylistItem item = new MusicPlaylistItem();
                item.id = entry.index;
                item.title = entry.title;
                item.filename = entry.name;
                item.source = String.valueOf(DeviceSourceDefinition.MODES.SD_1.getValue());
                items.add(item);
            }
            if (items.isEmpty()) {
                return;
            }
            synchronized (device.MUSIC_PLAYLIST) {
                for (MusicPlaylistItem item : items) {
                    if (position < device.MUSIC_PLAYLIST.size()) {
                        device.MUSIC_PLAYLIST.set(position, item);
                    } else {
                        device.MUSIC_PLAYLIST.add(item);
                    }
                    device.MUSIC_PLAYLIST_LOADPOSITION = position++;
                }
            }
            MusicLibraryDatabase library = new MusicLibraryDatabase(mAppContext);
            library.open();
            for (MusicPlaylistItem item : items) {
                library.addMusic(item);
            }
            library.close();
            SbxDeviceManager.getInstance().sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
        }
    }

    /** What the card plays (entry null before any song), whether it plays, and its loop mode. */
    private void onMusicChanged(BluzManagerData.MusicEntry entry, boolean playing, int loopMode) {
        SbxDevice device = SbxDeviceManager.getInstance().getDevice();
        if (entry != null) {
            device.SDCARD_PLAYBACK_ID = entry.index;
            device.MUSIC_PLAYLIST_PLAYPOSITION = entry.index;
            device.SDCARD_PLAYBACK_TITLE = entry.title;
            device.SDCARD_PLAYBACK_FILE_NAME = entry.name;
            device.SDCARD_PLAYBACK_DURATION_TIME = entry.duration;
        }
        device.SDCARD_PLAYSTATE = playing ? 1 : 2;
        device.SDCARD_PLAYBACK_MODE = loopMode;
        getSongElapsedTime();
        SbxDeviceManager.getInstance().sendBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
    }
}
