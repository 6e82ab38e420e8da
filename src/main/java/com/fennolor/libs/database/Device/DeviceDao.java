/*
 * Declares the SQL that Room binds for devices and for their links to sound experiences;
 * DeviceDao_Impl runs each call. Selecting an experience takes several of these calls in a fixed
 * order, as DeviceRepository.select makes them inside one transaction.
 */
package com.fennolor.libs.database.Device;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.fennolor.libs.database.SoundExperience.InteractModel;

import java.util.Date;

/**
 * Room data access for s_device and for the s_interact links between devices and sound
 * experiences.
 */
@Dao
public interface DeviceDao {

    /**
     * A device already stored keeps its row; returns -1 then.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(DeviceModel device);

    /**
     * Updates only an existing row, so the device must already be stored for this to change
     * anything.
     */
    @Query("UPDATE s_device SET selected_profile = :soundProfileUUID WHERE id = :deviceId")
    void updateSelectedProfile(String deviceId, int soundProfileUUID);

    @Query("SELECT * FROM s_device WHERE id = :deviceId")
    LiveData<DeviceModel> getLiveDataDevice(String deviceId);

    /**
     * A link for the same device and experience pair is overwritten whole, so any flag left false
     * on the new object is stored as false.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(InteractModel interact);

    @Query("UPDATE s_interact SET is_selected = 0 WHERE device_id = :deviceId")
    void clearSelection(String deviceId);

    /**
     * Changes only experiences that the device links to in s_interact, so the chosen experience's
     * link must be stored first. The comparison yields 1 or 0. For example, if the device links to
     * experiences 3 and 7, selecting 7 sets 7 to 1 with last_change_at = selectedAt, and sets 3 to
     * 0 while keeping its own time.
     */
    @Query("UPDATE s_sound_profile SET is_selected = (UUID = :soundProfileUUID), last_change_at = CASE WHEN UUID = :soundProfileUUID THEN :selectedAt ELSE last_change_at END WHERE UUID IN (SELECT sound_profile_UUID FROM s_interact WHERE device_id = :deviceId)")
    void updateSelectedSoundExperience(String deviceId, int soundProfileUUID, Date selectedAt);
}
