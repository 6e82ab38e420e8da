/*
 * Holds one s_user row keyed by its non-null name. The constructor stamps createdAt with the
 * current time, and setCreatedAt lets a row loaded from the database replace that stamp with the
 * stored value.
 */
package com.fennolor.libs.database.User;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

/**
 * A user of the app (table s_user), keyed by name.
 */
@Entity(tableName = "s_user")
public class UserModel {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "name")
    private final String name;

    @ColumnInfo(name = "created_at")
    private Date createdAt;

    public UserModel(@NonNull String name) {
        this.name = name;
        this.createdAt = new Date();
    }

    @NonNull
    public String getName() { return name; }

    public Date getCreatedAt() { return createdAt; }

    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
}
