package com.fennolor.logic.sbxapplogic.MusicFolder;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;

import java.util.ArrayList;

/**
 * Browsing and playback on a Wi-Fi (Libre) speaker. The app has no Wi-Fi link to a speaker (no
 * Wi-Fi model is supported, see ApplicationConfig.isSupportedWifiName), so this keeps the
 * playback state the screens read and the requests made, and opens nothing.
 */
public class LibreMusicFolderHelper {
    private static final String TAG = "SbxAppLogic.LibreMusicFolderHelper";

    /** 1 playing, 2 paused. */
    public static int WIFI_PLAYSTATE = 0;
    /** ms */
    public static long WIFI_FILE_DURATION = 0;
    public static long WIFI_FILE_ELAPSED = 0;

    private static final ArrayList<MusicPlaylistItem> sPlayList = new ArrayList<MusicPlaylistItem>();
    private static String sFolder = null;
    private static int sPlayBackMode = 0;
    private static int sShuffleMode = 0;

    public static ArrayList<MusicPlaylistItem> getMusicPlayList() {
        return sPlayList;
    }

    public static void openMusicFolderRoot(int source) {
        sFolder = null;
        sPlayList.clear();
        Log.d(TAG, "[openMusicFolderRoot] source " + source + ": no Wi-Fi speaker linked.");
    }

    public static void openMusicFolder(String path) {
        sFolder = path;
        sPlayList.clear();
        Log.d(TAG, "[openMusicFolder] " + path + ": no Wi-Fi speaker linked.");
    }

    /** A folder by its index in the current list. */
    public static void openMusicFolder(int index) {
        openMusicFolder(index >= 0 && index < sPlayList.size() ? sPlayList.get(index).filename : null);
    }

    public static void playControlCommand(String path) {
        Log.d(TAG, "[playControlCommand] " + path + " in " + sFolder + ": no Wi-Fi speaker linked.");
    }

    public static void seekTo(int msec) {
        WIFI_FILE_ELAPSED = Math.max(0, Math.min(msec, WIFI_FILE_DURATION));
    }

    public static void setPlayBackMode(int mode) {
        sPlayBackMode = mode;
    }

    public static void setShuffleMode(int mode) {
        sShuffleMode = mode;
    }
}
