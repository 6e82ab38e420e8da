/*
 * Room data-access interface for s_sound_profile rows, which tie an EQ (eq_UUID), volume, lighting
 * id and selection flags together. Most read queries reach devices through the s_interact link
 * table, which can hold several rows per profile. That is why some queries use DISTINCT and order
 * by the link's is_selected and last_change_at. The update queries write each column by UUID and
 * clamp volume in SQL.
 */
package com.fennolor.libs.database.SoundExperience;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.Date;
import java.util.List;

@Dao
public interface SoundExperienceDao {
    /**
     * REPLACE deletes a row that conflicts on a key and inserts the new one, returning its row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(SoundExperienceModel soundExperienceModel);

    /**
     * IGNORE drops a conflicting insert, and with a void return the caller cannot tell whether the
     * row was written.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertOrUpdate(SoundExperienceModel soundExperienceModel);

    @Update
    void update(SoundExperienceModel soundExperience);

    /**
     * Volume is clamped to 0..100 inside SQL, so 130 is stored as 100, -5 as 0 and 42 as 42.
     * IFNULL keeps the stored volume if the clamp yields NULL. Every other listed column is
     * overwritten, including eq_UUID.
     */
    @Query ("UPDATE s_sound_profile SET eq_UUID = :eqValue, volume = IFNULL(MAX(0, MIN(:volumeValue, 100)), volume), is_all_signed = :isAllSignedValue, is_disabled = :isDisabledValue, is_selected = :isSelectedValue, last_change_at = :lastChange, updated_at = :updateAt, synced_at = :syncAt WHERE UUID = :UUID" )
    void updateBasedOnUUID(int UUID, int eqValue, int volumeValue, boolean isAllSignedValue, boolean isDisabledValue, boolean isSelectedValue, Date lastChange, Date updateAt, Date syncAt);

    /**
     * Same as updateBasedOnUUID except that eq_UUID is not touched, so the profile keeps its
     * linked EQ.
     */
    @Query ("UPDATE s_sound_profile SET volume = IFNULL(MAX(0, MIN(:volumeValue, 100)), volume), is_all_signed = :isAllSignedValue, is_disabled = :isDisabledValue, is_selected = :isSelectedValue, last_change_at = :lastChange, updated_at = :updateAt, synced_at = :syncAt WHERE UUID = :UUID" )
    void updateBasedOnUUID2(int UUID, int volumeValue, boolean isAllSignedValue, boolean isDisabledValue, boolean isSelectedValue, Date lastChange, Date updateAt, Date syncAt);

    /**
     * Every profile that uses the given lighting id is switched to lighting id 0 in one statement.
     */
    @Query ("UPDATE s_sound_profile SET lighting_id = 0 WHERE lighting_id = :lightingValue" )
    void updateLightingIdToDefault(int lightingValue);

    @Delete
    void delete(SoundExperienceModel soundExperienceModel);

    @Query("DELETE FROM s_sound_profile")
    void deleteAll();

    // No lighting relationship
    @Query("SELECT A.* FROM s_sound_profile AS A " + "WHERE A.is_factory = 1")
    List<SoundExperienceModel> getDefaultSoundExperienceFor(String deviceId);

    // No lighting relationship
    @Query("SELECT A.* FROM s_sound_profile AS A " + "WHERE A.UUID IN (SELECT B.sound_profile_UUID FROM s_interact AS B INNER JOIN s_device AS C ON B.device_id = C.id " + "WHERE C.id = :deviceId) ORDER BY A.last_change_at DESC")
    LiveData<List<SoundExperienceModel>> getLiveDataSoundExperiencesFor(String deviceId);

    // Get all created sound experiences,   with lighting relationship
    @Query("SELECT A.* FROM s_sound_profile AS A " + "WHERE A.UUID IN (SELECT B.sound_profile_UUID FROM s_interact AS B) ORDER BY A.created_at ASC")
    LiveData<List<SoundExperienceModel>> getLiveDataSoundExperiencesFor2();

    /**
     * UUID is the primary key, so at most one row is emitted, or null when it does not exist.
     */
    @Query("SELECT A.* FROM s_sound_profile AS A " + "WHERE A.UUID = :UUID ORDER BY A.last_change_at DESC")
    LiveData<SoundExperienceModel> getLiveDataSoundExperienceFor(int UUID);

    // Select distinct, because lighting makes duplicate
    @Query("SELECT DISTINCT A.* FROM s_sound_profile AS A " + "INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE A.is_factory = 0 " + "ORDER BY B.is_selected DESC, B.last_change_at DESC")
    LiveData<List<SoundExperienceModel>> getLiveDataCustomSoundExperiencesFor(String deviceId);

    /**
     * The is_factory test admits both factory and custom links. DISTINCT collapses a profile
     * joined to several s_interact rows, selected ones come first and at most 15 are returned.
     */
    @Query("SELECT DISTINCT A.* FROM s_sound_profile AS A " + "INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE B.is_factory = 1 OR B.is_factory = 0 " + "ORDER BY B.is_selected DESC, A.created_at ASC LIMIT 15")
    LiveData<List<SoundExperienceModel>> getDefaultAndCustomSoundExperienceFor(String deviceId);

    /**
     * There is no DISTINCT here, so a profile linked by several s_interact rows can appear more
     * than once, and each copy counts toward the limit.
     */
    @Query("SELECT A.* FROM s_sound_profile AS A " + "INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID WHERE B.is_factory = 0 " + "ORDER BY B.is_selected DESC, A.last_change_at DESC LIMIT :limit")
    LiveData<List<SoundExperienceModel>> getLiveDataRecentSoundExperienceFor(String deviceId, int limit);

    /**
     * Returns the profile only while some s_interact row for it has is_selected = 1; otherwise the
     * result is null.
     */
    @Query("SELECT A.* FROM s_sound_profile AS A INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID" + " WHERE A.UUID = :UUID AND B.is_selected = 1 ORDER BY B.is_selected DESC, B.last_change_at DESC LIMIT 1")
    SoundExperienceModel getActiveSoundExperienceModel(String deviceId, int UUID);


    /**
     * Picks among profiles linked by an is_default row, preferring a selected one and then the
     * earliest created.
     */
    @Query("SELECT A.* FROM s_sound_profile AS A INNER JOIN s_interact AS B ON A.UUID = B.sound_profile_UUID" + " WHERE B.is_default = 1 ORDER BY B.is_selected DESC, A.created_at ASC LIMIT 1")
    LiveData<SoundExperienceModel> getLiveDataPersonalSoundExperienceFor(String deviceId);

    /**
     * Counts profiles that have at least one s_interact link; the result is a single number.
     */
    @Query("SELECT COUNT(*) FROM s_sound_profile AS A " + "WHERE A.UUID IN (SELECT B.sound_profile_UUID FROM s_interact AS B) ORDER BY A.last_change_at DESC")
    int getSoundExperienceCount(String deviceId);


}
