// Stand-in for the link to a Wi-Fi (Libre) speaker, which cannot be had here: it keeps the playback
// state the screens read and the requests made, and opens nothing.
package com.fennolor.logic.sbxapplogic.MusicFolder;

import android.content.Context;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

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

    /** The speaker's screens getUI asks for. */
    public static final int HOME = 0;
    public static final int PLAY = 1;

    /** Set while the user has picked a track (not a folder) and its reply is awaited. */
    public static boolean IS_SELECTING_MUSIC = false;

    private static int sScreen = HOME;
    private static String sPlaying = null;
    private static final LinkedHashMap<String, ArrayList<String>> sPlaylists = new LinkedHashMap<String, ArrayList<String>>();

    private final Context mContext;
    private final SbxDeviceManager mDeviceManager;
    private final SbxDevice mDevice;

    /** A screen's helper for the device it browses. */
    public LibreMusicFolderHelper(Context context, SbxDeviceManager deviceManager, SbxDevice device) {
        mContext = context;
        mDeviceManager = deviceManager;
        mDevice = device;
        Log.d(TAG, "[LibreMusicFolderHelper] " + (device != null ? device.NAME : null));
    }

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
        sPlaying = path;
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

    public static void getUI(int screen) {
        sScreen = screen;
        Log.d(TAG, "[getUI] " + (screen == PLAY ? "play" : "home") + ": no Wi-Fi speaker linked.");
    }

    /**
     * The list a speaker's reply holds: a JSON array with one object per item, under the names of
     * MusicPlaylistItem's fields. Null when the message is not such a list.
     */
    public static ArrayList<MusicPlaylistItem> parseJsonMessage(String message) {
        if (message == null) {
            return null;
        }
        try {
            JSONArray rows = new JSONArray(message);
            ArrayList<MusicPlaylistItem> items = new ArrayList<MusicPlaylistItem>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                MusicPlaylistItem item = new MusicPlaylistItem();
                item.id = row.optInt("id", i);
                item.filename = row.optString("filename", null);
                item.title = row.optString("title", item.filename);
                item.artist = row.optString("artist", null);
                item.album = row.optString("album", null);
                item.genre = row.optString("genre", null);
                item.source = row.optString("source", null);
                item.favorite = row.optInt("favorite", 0);
                item.isFolder = row.optBoolean("isFolder", false);
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            Log.e(TAG, "[parseJsonMessage] " + e.getMessage());
            return null;
        }
    }

    public static void createPlayList(String name) {
        if (!sPlaylists.containsKey(name)) {
            sPlaylists.put(name, new ArrayList<String>());
        }
    }

    /** Adds the track to the playlist; a playlist not created first is left alone. */
    public static void addTrackToPlaylist(String name, String path) {
        ArrayList<String> tracks = sPlaylists.get(name);
        if (tracks != null) {
            tracks.add(path);
        } else {
            Log.d(TAG, "[addTrackToPlaylist] no playlist " + name);
        }
    }

    /** The current list becomes the playlist's tracks. */
    public static void getPlayListContent(String name) {
        sPlayList.clear();
        ArrayList<String> tracks = sPlaylists.get(name);
        if (tracks != null) {
            for (int i = 0; i < tracks.size(); i++) {
                MusicPlaylistItem item = new MusicPlaylistItem();
                item.id = i;
                item.filename = tracks.get(i);
                item.title = tracks.get(i).substring(tracks.get(i).lastIndexOf('/') + 1);
                sPlayList.add(item);
            }
        }
    }

    /** The current list becomes the playlists, one folder each. */
    public static void showAllPlaylist() {
        sPlayList.clear();
        int i = 0;
        for (String name : sPlaylists.keySet()) {
            MusicPlaylistItem item = new MusicPlaylistItem();
            item.id = i++;
            item.filename = name;
            item.title = name;
            item.isFolder = true;
            sPlayList.add(item);
        }
    }

    public static void setMusicFavourite(int index) {
        setFavourite(index, 1);
    }

    public static void removeMusicFavourite(int index) {
        setFavourite(index, 0);
    }

    private static void setFavourite(int index, int favourite) {
        if (index >= 0 && index < sPlayList.size()) {
            sPlayList.get(index).favorite = favourite;
        }
    }

    /** Likes the track playing (playControlCommand's), or unlikes it when it was liked. */
    public static void toggleFav() {
        for (MusicPlaylistItem item : sPlayList) {
            if (sPlaying != null && sPlaying.equals(item.filename)) {
                item.favorite = item.favorite == 1 ? 0 : 1;
            }
        }
    }
}
