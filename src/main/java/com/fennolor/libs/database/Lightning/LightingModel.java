/*
 * Holds one lighting preset row of s_lighting: its device, name, mode, gradient, factory flag and
 * two timestamps. The device and factory flag are fixed at construction, while the name, mode,
 * gradient and dates can change. resetEnabled compares the two timestamps to tell whether a
 * factory preset has been edited.
 */
package com.fennolor.libs.database.Lightning;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * A lighting preset of a device (table s_lighting): LED mode and gradient. Its colours are the
 * LightingGroupModel rows whose lighting_id is this UUID.
 */
@Entity(tableName = "s_lighting")
public class LightingModel {

    /**
     * Stays 0 until stored; the insert turns 0 into a new key.
     */
    @PrimaryKey(autoGenerate = true)
    public int UUID;

    @ColumnInfo(name = "device_id")
    private final String deviceId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "mode")
    private int mode;

    @ColumnInfo(name = "gradient")
    private int gradient;

    @ColumnInfo(name = "is_factory")
    public final boolean isFactory;

    @ColumnInfo(name = "created_at")
    private Date createdAt;

    @ColumnInfo(name = "updated_at")
    private Date updatedAt;

    /**
     * Both timestamps start as the same Date instance, so a fresh preset reads as unchanged.
     */
    public LightingModel(String deviceId, boolean isFactory, String name, int mode, int gradient) {
        this.deviceId = deviceId;
        this.isFactory = isFactory;
        this.name = name;
        this.mode = mode;
        this.gradient = gradient;
        this.createdAt = new Date();
        this.updatedAt = this.createdAt;
    }

    public int getUUID() { return UUID; }

    public void setUUID(int UUID) { this.UUID = UUID; }

    public String getDeviceId() { return deviceId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getMode() { return mode; }

    public void setMode(int mode) { this.mode = mode; }

    public int getGradient() { return gradient; }

    public void setGradient(int gradient) { this.gradient = gradient; }

    public Date getCreatedAt() { return createdAt; }

    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }

    public Date getUpdatedAt() { return updatedAt; }

    public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }

    // Only a factory preset changed since it was created can be reset
    public boolean resetEnabled() {
        // after is strict, so equal times give false. A factory preset created at 10:00 and
        // updated at 10:05 gives true. Neither this class nor the update call advances updatedAt,
        // so whoever edits the preset must set it.
        return this.isFactory && this.updatedAt.after(this.createdAt);
    }
}
