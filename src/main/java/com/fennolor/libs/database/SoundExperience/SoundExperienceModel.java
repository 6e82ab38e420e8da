/*
 * Holds one row of s_sound_profile: the public fields map straight to their columns, while the
 * four Date columns are private and reached through getter and setter pairs. The constructor fills
 * name, tag and the factory flag and stamps both the creation and update times. The other columns
 * keep their Java defaults (0, false or null) until a setter or a direct field write fills them.
 */
package com.fennolor.libs.database.SoundExperience;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * A sound experience (table s_sound_profile): which EQ preset and lighting preset it uses, its
 * volume and whether Super X-Fi, EQ and lighting are switched on. Devices are linked to it through
 * s_interact (InteractModel).
 */
@Entity(tableName = "s_sound_profile")
public class SoundExperienceModel {

    /**
     * With autoGenerate on an int key, Room treats 0 as unset on insert and lets SQLite assign the
     * id. A new model therefore reads 0 here until the id is set from the stored row.
     */
    @PrimaryKey(autoGenerate = true)
    public int UUID;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "tag")
    public String tag;

    // eq_table.UUID, or null when no preset is chosen
    @ColumnInfo(name = "eq_UUID")
    public Integer eqId;

    // s_lighting.UUID; 0 is the default lighting
    @ColumnInfo(name = "lighting_id")
    public Integer lightingId;

    @ColumnInfo(name = "volume")
    public int volume;

    @ColumnInfo(name = "is_sxfi_enabled")
    public boolean isSXFIEnable;

    @ColumnInfo(name = "is_eq_enabled")
    public boolean isEQEnabled;

    @ColumnInfo(name = "is_lighting_enabled")
    public boolean isLightingEnabled;

    @ColumnInfo(name = "is_all_signed")
    public boolean isAllSigned;

    @ColumnInfo(name = "is_disabled")
    public boolean isDisabled;

    @ColumnInfo(name = "is_selected")
    public boolean isSelected;

    @ColumnInfo(name = "is_factory")
    public boolean isFactory;

    /**
     * This field is private, so Room can only read and write it through the getCreatedAt and
     * setCreatedAt pair below. The same holds for the other three Date columns.
     */
    @ColumnInfo(name = "created_at")
    private Date createdAt;

    // Set when the experience is selected; the recent lists order by it.
    @ColumnInfo(name = "last_change_at")
    private Date lastSelectedAt;

    @ColumnInfo(name = "updated_at")
    private Date updatedAt;

    /**
     * This stays null on a new model until setSyncedAt is called.
     */
    @ColumnInfo(name = "synced_at")
    private Date syncedAt;

    /**
     * The parameter names match the fields name, tag and isFactory.
     */
    public SoundExperienceModel(String name, String tag, boolean isFactory) {
        this.name = name;
        this.tag = tag;
        this.isFactory = isFactory;
        this.createdAt = new Date();
        // updatedAt is given the same Date object as createdAt, not a copy. The two are equal at
        // creation, and mutating the Date returned by either getter changes both until one is
        // replaced through its setter.
        this.updatedAt = this.createdAt;
    }

    public int getUUID() { return UUID; }

    public void setUUID(int UUID) { this.UUID = UUID; }

    public String getName() { return name; }

    public String getTag() { return tag; }

    public Integer getEqId() { return eqId; }

    public void setEqId(Integer eqId) { this.eqId = eqId; }

    public Integer getLightingId() { return lightingId; }

    public void setLightingId(Integer lightingId) { this.lightingId = lightingId; }

    public boolean isSXFIEnable() { return isSXFIEnable; }

    public void setSXFIEnable(boolean SXFIEnable) { isSXFIEnable = SXFIEnable; }

    public boolean isEQEnabled() { return isEQEnabled; }

    public void setEQEnabled(boolean EQEnabled) { isEQEnabled = EQEnabled; }

    public boolean isLightingEnabled() { return isLightingEnabled; }

    public void setLightingEnabled(boolean lightingEnabled) { isLightingEnabled = lightingEnabled; }

    public Date getCreatedAt() { return createdAt; }

    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }

    public Date getLastSelectedAt() { return lastSelectedAt; }

    public void setLastSelectedAt(Date lastSelectedAt) { this.lastSelectedAt = lastSelectedAt; }

    public Date getUpdatedAt() { return updatedAt; }

    public void setUpdatedAt(Date updatedAt) { this.updatedAt = updatedAt; }

    public Date getSyncedAt() { return syncedAt; }

    public void setSyncedAt(Date syncedAt) { this.syncedAt = syncedAt; }
}
