package com.fennolor.libs.database.MusicHistory;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/**
 * Room data access for music_history.
 */
@Dao
public interface MusicHistoryDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(MusicHistory musicHistory);

    /**
     * Returns the number of rows changed: 0 when no track has this id.
     */
    @Query("UPDATE music_history SET played_count = played_count + 1, last_played_time = :lastPlayedTime WHERE id = :id")
    int incrementPlayCount(String id, long lastPlayedTime);

    @Query("UPDATE music_history SET last_played_time = :lastPlayedTime WHERE id = :id")
    void updateLastPlayed(String id, long lastPlayedTime);

    @Query("UPDATE music_history SET last_played_time = :lastPlayedTime, played_count = :playCount WHERE id = :musicID")
    void updatePlayBackInfo(int musicID, long lastPlayedTime, int playCount);

    @Query("DELETE FROM music_history WHERE id = :id")
    void delete(String id);

    /**
     * Keeps the keep most recently played tracks of the device and deletes its others.
     */
    @Query("DELETE FROM music_history WHERE device_name = :deviceName AND id NOT IN (SELECT id FROM music_history WHERE device_name = :deviceName ORDER BY last_played_time DESC LIMIT :keep)")
    void deleteAllButRecent(String deviceName, int keep);

    /**
     * Deletes the track at this position of the history, most recently played first.
     */
    @Query("DELETE FROM music_history WHERE id = (SELECT id FROM music_history ORDER BY last_played_time DESC LIMIT 1 OFFSET :position)")
    void deleteAt(int position);

    /**
     * 0 when the track is not stored.
     */
    @Query("SELECT played_count FROM music_history WHERE track_id = :trackId AND source_mode = :sourceMode AND device_name = :deviceName LIMIT 1")
    int getPlayCount(int trackId, int sourceMode, String deviceName);

    /**
     * -1 when no track matches.
     */
    @Query("SELECT IFNULL((SELECT id FROM music_history WHERE file_name = :fileName AND artist = :artist AND album = :album AND device_name = :deviceName AND source_mode = :sourceMode AND track_id = :trackPosition LIMIT 1), -1)")
    int getSongIDBaseOnFileName(String fileName, String artist, String album, String deviceName, int sourceMode, int trackPosition);

    /**
     * The id of the matching track, or null when there is none.
     */
    @Query("SELECT id FROM music_history WHERE title = :title AND genre = :genre AND track_id = :trackId AND artist = :artist AND album = :album LIMIT 1")
    String checkMusicExistsOrReturnNull(String title, String genre, int trackId, String artist, String album);

    /**
     * Most recently played first.
     */
    @Query("SELECT * FROM music_history ORDER BY last_played_time DESC")
    LiveData<List<MusicHistory>> getLiveDataMusicHistory();
}
