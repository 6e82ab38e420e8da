/*
 * Holds the stored details of one played track as a row of music_history: where it was played, its
 * metadata, its file location, playback counters and a favourite flag. Room maps each field to the
 * column named in its ColumnInfo. A field can therefore be renamed freely, while changing a column
 * name alters the table schema. There is no constructor and every field has a setter, so values
 * are filled in one at a time.
 */
package com.fennolor.libs.database.MusicHistory;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One track played on a device (table music_history), keyed by the id the device gives the
 * track. played_count grows each time the track is played again.
 */
@Entity(tableName = "music_history")
public class MusicHistory {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id = "";

    @ColumnInfo(name = "device_name")
    public String deviceName;

    @ColumnInfo(name = "friendly_bt_name")
    public String friendlyBTName;

    @ColumnInfo(name = "source_mode")
    public int sourceMode;

    @ColumnInfo(name = "user_profile")
    public String userProfile;

    /**
     * trackId is a separate int column and is not part of the key.
     */
    @ColumnInfo(name = "track_id")
    public int trackId;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "artist")
    public String artist;

    @ColumnInfo(name = "album")
    public String album;

    @ColumnInfo(name = "genre")
    public String genre;

    @ColumnInfo(name = "album_art")
    public long albumArt;

    @ColumnInfo(name = "elapse_time")
    public int elapseTime;

    @ColumnInfo(name = "duration")
    public int duration;

    /**
     * A plain counter that nothing here increments. Whoever records a replay must read it, add one
     * and store it again.
     */
    @ColumnInfo(name = "played_count")
    public int playedCount;

    @ColumnInfo(name = "last_played_time")
    public long lastPlayedTime;

    @ColumnInfo(name = "playlist")
    public String playlist;

    @ColumnInfo(name = "mime_type")
    public String mimeType;

    @ColumnInfo(name = "folder_name")
    public String folderName;

    @ColumnInfo(name = "file_name")
    public String fileName;

    /**
     * Room stores it as an INTEGER of 0 or 1.
     */
    @ColumnInfo(name = "favourited")
    public boolean favourited;

    /**
     * Five spare text columns with no meaning fixed by this class; they can hold data without a
     * schema change.
     */
    @ColumnInfo(name = "extra_1")
    public String extra1;

    @ColumnInfo(name = "extra_2")
    public String extra2;

    @ColumnInfo(name = "extra_3")
    public String extra3;

    @ColumnInfo(name = "extra_4")
    public String extra4;

    @ColumnInfo(name = "extra_5")
    public String extra5;

    @NonNull
    public String getId() { return id; }

    public void setId(@NonNull String id) { this.id = id; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public void setFriendlyBTName(String friendlyBTName) { this.friendlyBTName = friendlyBTName; }

    public int getSourceMode() { return sourceMode; }

    public void setSourceMode(int sourceMode) { this.sourceMode = sourceMode; }

    public void setUserProfile(String userProfile) { this.userProfile = userProfile; }

    public int getTrackId() { return trackId; }

    public void setTrackId(int trackId) { this.trackId = trackId; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getArtist() { return artist; }

    public void setArtist(String artist) { this.artist = artist; }

    public void setAlbum(String album) { this.album = album; }

    public void setGenre(String genre) { this.genre = genre; }

    public void setAlbumArt(long albumArt) { this.albumArt = albumArt; }

    public void setElapseTime(int elapseTime) { this.elapseTime = elapseTime; }

    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getPlayedCount() { return playedCount; }

    public void setPlayedCount(int playedCount) { this.playedCount = playedCount; }

    public long getLastPlayedTime() { return lastPlayedTime; }

    public void setLastPlayedTime(long lastPlayedTime) { this.lastPlayedTime = lastPlayedTime; }

    public void setPlaylist(String playlist) { this.playlist = playlist; }

    public void setMimeType(String mimeType) { this.mimeType = mimeType; }

    public String getFolderName() { return folderName; }

    public void setFolderName(String folderName) { this.folderName = folderName; }

    public String getFileName() { return fileName; }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setFavourited(boolean favourited) { this.favourited = favourited; }

    public void setExtra1(String extra1) { this.extra1 = extra1; }

    public void setExtra2(String extra2) { this.extra2 = extra2; }

    public void setExtra3(String extra3) { this.extra3 = extra3; }

    public void setExtra4(String extra4) { this.extra4 = extra4; }

    public void setExtra5(String extra5) { this.extra5 = extra5; }
}
