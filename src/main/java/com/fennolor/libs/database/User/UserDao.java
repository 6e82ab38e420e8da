package com.fennolor.libs.database.User;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

/**
 * Room data access for s_user.
 */
@Dao
public interface UserDao {

    /**
     * A user already stored keeps its row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(UserModel user);

    @Query("SELECT * FROM s_user WHERE name = :name")
    LiveData<UserModel> getLiveDataUser(String name);
}
