/*
 * Declares the Room reads and writes for lighting presets and their per-group colours. Writes run
 * at once, while the three reads return LiveData that refreshes when its table changes.
 */
package com.fennolor.libs.database.Lightning;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

/**
 * Room data access for lighting presets (s_lighting) and their LED group colours
 * (s_lighting_group).
 */
@Dao
public interface LightingDao {

    /**
     * Returns the new row id. A preset whose UUID already exists makes the insert fail with an
     * exception.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(LightingModel lighting);

    @Update
    void update(LightingModel lighting);

    @Delete
    void delete(LightingModel lighting);

    /**
     * A group index already stored for the lighting keeps its row; returns -1 then.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(LightingGroupModel lightingGroup);

    @Update
    void update(LightingGroupModel lightingGroup);

    /**
     * Factory presets come first, then the rest, oldest first by stored creation time.
     */
    @Query("SELECT * FROM s_lighting WHERE device_id = :deviceId ORDER BY is_factory DESC, created_at ASC")
    LiveData<List<LightingModel>> getLiveDataLightingsFor(String deviceId);

    @Query("SELECT * FROM s_lighting_group WHERE lighting_id = :lightingId ORDER BY group_index ASC")
    LiveData<List<LightingGroupModel>> getLiveDataLightingGroupsFor(int lightingId);

    /**
     * Emits null while no row has this UUID.
     */
    @Query("SELECT * FROM s_lighting_group WHERE UUID = :UUID")
    LiveData<LightingGroupModel> getLiveDataLightingGroup(int UUID);
}
