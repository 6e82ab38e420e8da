/*
 * Room entity for one EQ preset row, holding the per-band channel gains, its owning device id,
 * name, tag and factory flag. The constructor stamps both created and updated times with the
 * current time. Updates elsewhere move updated_at forward, and resetEnabled compares the two
 * stamps. The unique index lets the DAO's IGNORE insert drop a second preset with the same hash,
 * device and name.
 */
package com.fennolor.libs.database.SoundExperience;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * In SQLite, NULLs count as distinct in a unique index, so rows whose channelhash is still null
 * never collide with each other through it.
 */
@Entity(tableName = "eq_table", indices = {@Index(value={"channelhash","device_id","name"},unique=true)})
public class EQModel {
    private static final String TAG = EQModel.class.getName();

    // With autoGenerate, a UUID of 0 at insert time lets SQLite assign the next row id.
    @PrimaryKey(autoGenerate = true)
    public int UUID;

    // The constructor leaves this null; it only gets a value through setHash or when Room loads it
    // from the table.
    @ColumnInfo(name = "channelhash")
    private String hash;

    // This field is final and has no setter, so Room can only fill it through the constructor
    // parameter of the same name.
    @ColumnInfo(name = "device_id")
    private final String deviceId;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "channels")
    public ArrayList<Float> channels;

    // Also final and filled only by the constructor, like deviceId.
    @ColumnInfo(name = "is_factory")
    private final boolean isFactory;

    @ColumnInfo(name = "created_at")
    private Date createdAt;

    @ColumnInfo(name = "updated_at")
    private Date updatedAt;

    @ColumnInfo(name = "tag")
    public String tag;


    public EQModel(String deviceId, boolean isFactory,  ArrayList<Float> channels, String name, String tag) {
        this.deviceId = deviceId;
        this.isFactory = isFactory;
        this.channels = channels;
        this.name = name;
        this.createdAt = new Date();
        this.updatedAt = new Date();
        this.tag = tag;
        generateUUID();
    }

    private void generateUUID() {
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    // Hands out the stored list itself, so changes made through it change this model.
    public List<Float> getChannels() {
        return channels;
    }

    public boolean isFactory() {
        return isFactory;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getUUID() { return UUID; }

    public void setUUID(int UUID) {
        this.UUID = UUID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannels(ArrayList<Float> channels) { this.channels = channels; }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    // Only can reset if it is an undoable factory EQ preset
    public boolean resetEnabled() {
        // Only factory presets edited after creation qualify, for example one created at 10:00:00
        // and updated at 10:05:00 gives true; a custom preset gives false whatever its dates, and
        // a null updatedAt on a factory preset throws.
        return this.isFactory && this.updatedAt.after(this.createdAt);
    }

}
