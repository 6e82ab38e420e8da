/*
 * Room data-access interface for the eq_table rows stored as EQModel. Writes are either
 * whole-object operations matched by the primary key or SQL updates keyed by UUID. The LiveData
 * queries emit again whenever the table changes. The plain return-type queries yield one row or
 * null and run on the calling thread. Several queries break ties by taking the newest updated_at
 * with LIMIT 1.
 */
package com.fennolor.libs.database.SoundExperience;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Dao
public interface EQDao {

    /**
     * With IGNORE, a row that collides on the primary key or on the unique (channelhash,
     * device_id, name) index is left as it is, and Room returns -1 instead of a new row id.
     */
    @Insert (onConflict = OnConflictStrategy.IGNORE)
    long insertOrUpdate(EQModel eqs);

    /**
     * Matches the row by its UUID primary key and returns the number of rows changed, which is 0
     * when no row has that UUID.
     */
    @Update
    int update(EQModel eqs);

    /**
     * Binding a List<Float> and a Date needs Room type converters on the database. Setting both
     * created_at and updated_at here also decides what EQModel.resetEnabled reports afterwards.
     */
    @Query ("UPDATE eq_table SET channels = :channelInfo, created_at = :createdDate, updated_at =:updatedDate WHERE UUID = :UUID" )
    void updateEQBasedOnUUID(int UUID, List<Float> channelInfo, Date createdDate, Date updatedDate);

    @Delete
    void delete(EQModel eqs);

    @Query ("DELETE FROM eq_table")
    void deleteAll();

    // Returns all 10B SE (including custom)
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.device_id = :deviceId AND (A.tag = 'Entertainment' " +
            "OR A.tag = 'Games' " + "OR A.tag = 'Movies' " + "OR A.tag = 'Music') " +
            "ORDER BY CASE " + "WHEN A.tag IS 'Entertainment' THEN 1 " + "WHEN A.tag IS 'Games' THEN 2 " +
            "WHEN A.tag IS 'Movies' THEN 3 " + "WHEN A.tag IS 'Music' THEN 4 " +
            "ELSE 100 END")
    LiveData<List<EQModel>> getLiveDataEQsFor(String deviceId);


    // Returns every preset of the device, factory and custom
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.device_id = :deviceId ORDER BY A.created_at ASC")
    LiveData<List<EQModel>> getLiveDataAllEQsForDevice(String deviceId);

    // Returns all custom
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.device_id = :deviceId AND A.is_factory = 0 ORDER BY A.created_at DESC")
    LiveData<List<EQModel>> getLiveDataCustomEQsForDevice(String deviceId);

    /**
     * UUID is the primary key, so at most one row matches, and the LiveData emits null while none
     * exists.
     */
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.UUID = :UUID ORDER BY A.created_at DESC")
    LiveData<EQModel> getLiveDataEQWithSoundExperience(int UUID);

    /**
     * Has no device filter, so custom presets of every device are returned, newest first.
     */
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.is_factory = 0 ORDER BY A.created_at DESC")
    LiveData<List<EQModel>> getLiveDataAllSoundExperiences();

    // Get the personal sound EQ
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.device_id = :deviceId AND A.tag = 'Personal' " + "ORDER BY A.updated_at DESC LIMIT 1")
    LiveData<List<EQModel>> getLiveDataPersonalEQWithSoundExperiences(String deviceId);

    /**
     * Returns the most recently updated preset with that tag for the device, or null.
     */
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.device_id = :deviceId AND A.tag = :tag " + "ORDER BY A.updated_at DESC LIMIT 1")
    EQModel getFactoryEQbyTag(String deviceId, String tag);

    /**
     * Compares the stored channels column with the serialised form of the given list, so a match
     * depends on both passing through the same converter; rows of all devices are searched.
     */
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.channels = :channels AND A.name = :name ORDER BY A.updated_at DESC LIMIT 1")
    EQModel getUuidWithValues(ArrayList<Float> channels, String name);


    /**
     * When several rows of the device share the name, only the most recently updated one is
     * returned.
     */
    @Query("SELECT A.* FROM eq_table AS A " + "WHERE A.device_id = :deviceId AND A.name = :name " + "ORDER BY A.updated_at DESC LIMIT 1")
    EQModel getFactoryEQForName(String deviceId, String name);

    /**
     * Finds the device's EQ that a selected s_sound_profile row points to through eq_UUID; among
     * several selected rows, the one with the latest last_change_at wins.
     */
    @Query("SELECT A.* FROM eq_table AS A INNER JOIN s_sound_profile AS S ON A.UUID = S.eq_UUID" + " WHERE A.device_id = :deviceId AND S.is_selected = 1 ORDER BY S.is_selected DESC, S.last_change_at DESC LIMIT 1")
    EQModel getActiveEQModel(String deviceId, int UUID);

}
