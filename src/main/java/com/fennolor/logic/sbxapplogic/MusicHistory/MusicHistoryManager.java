package com.fennolor.logic.sbxapplogic.MusicHistory;

import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.content.Context;

import com.fennolor.apps.xficonnect.Log;
import com.fennolor.libs.database.DeviceRepository;
import com.fennolor.libs.database.MusicHistory.MusicHistoryDao;

/**
 * Upkeep of the music history (the recent songs the dashboard lists, most recently played
 * first): names as they are matched, trimming a device's history and dropping an entry. The
 * deletes run on the database's disk I/O thread and return at once.
 */
public class MusicHistoryManager {
    private static final String TAG = "SbxAppLogic.MusicHistoryManager";

    /** The name as it is stored and matched: without leading or trailing blanks. */
    public static String getTrimName(String name) {
        return name == null ? null : name.trim();
    }

    /**
     * Keeps the max most recently played songs of the device and deletes its older ones.
     * deviceName may come quoted ("'name'"), as the callers put it; the quotes are not part of it.
     */
    public static void cleanupMusicHistory(String deviceName, Context context, final int max) {
        String name = deviceName;
        if (name != null && name.length() >= 2 && name.startsWith("'") && name.endsWith("'")) {
            name = name.substring(1, name.length() - 1);
        }
        final String device = name;
        final MusicHistoryDao dao = getDao(context);
        Log.d(TAG, "[cleanupMusicHistory] " + device + " keeps " + max);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> dao.deleteAllButRecent(device, max));
    }

    /** Deletes the song at this position of the history (0: the most recently played). */
    public static void deleteMusicHistory(Context context, final int index) {
        final MusicHistoryDao dao = getDao(context);
        Log.d(TAG, "[deleteMusicHistory] " + index);
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> dao.deleteAt(index));
    }

    private static MusicHistoryDao getDao(Context context) {
        return DeviceRepository.getInstance((Application) context.getApplicationContext()).musicHistoryDao;
    }
}
