/*
 * Declares the Room data access interface for the Mixer table. It provides whole-row insert,
 * delete and update of MixerModel rows keyed by deviceId, and four updates that each change one
 * volume or mute column for a given deviceId. Two queries return the whole table, or the rows for
 * one deviceId, as observable LiveData lists.
 */
package com.fennolor.libs.database.Mixer;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface MixerDao {
    /**
     * REPLACE means inserting a model whose deviceId already exists overwrites that row instead of
     * failing; the returned long is the SQLite rowid of the row just written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(MixerModel mixer);

    @Delete
    void delete(MixerModel... mixers);

    @Update
    void update(MixerModel... mixers);

    @Query("UPDATE Mixer SET currentMicVol = :currentMicVol WHERE deviceId=:deviceId")
    void updateMicVolumeFor(String deviceId,float currentMicVol);

    @Query("UPDATE Mixer SET currentHeadphoneVol = :currentHeadphoneVol WHERE deviceId=:deviceId")
    void updateHeadphoneVolumeFor(String deviceId,float currentHeadphoneVol);

    @Query("UPDATE Mixer SET headphoneMuted = :headphoneMuted WHERE deviceId=:deviceId")
    void updateHeadphoneMutedFor(String deviceId,boolean headphoneMuted);

    @Query("UPDATE Mixer SET micInputMuted = :micInputMuted WHERE deviceId=:deviceId")
    void updateMicInputMutedFor(String deviceId,boolean micInputMuted);

    @Query("SELECT * FROM Mixer")
    LiveData<List<MixerModel>> getLiveDataAllMixer();

    /**
     * Returns a list although deviceId is the primary key, so each emitted list holds zero or one
     * model; an empty list means no row has that id.
     */
    @Query("SELECT * FROM Mixer WHERE deviceId=:deviceId")
    LiveData<List<MixerModel>> getLiveDataMixerFor(String deviceId);

}
