/*
 * Holds the colour of one group of a lighting preset as a row of s_lighting_group. The unique
 * index on lighting_id and group_index allows only one row per group of a preset. The owner and
 * group index are fixed at construction, while red, green, blue and alpha have setters, so a
 * colour change is an update of the same row.
 */
package com.fennolor.libs.database.Lightning;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * The colour of one LED group (index) of a lighting preset (table s_lighting_group). lighting_id
 * is the UUID of the LightingModel it belongs to.
 */
@Entity(tableName = "s_lighting_group", indices = {@Index(value = {"lighting_id", "group_index"}, unique = true)})
public class LightingGroupModel {

    // Stays 0 until stored; an insert with 0 lets SQLite assign the key.
    @PrimaryKey(autoGenerate = true)
    public int UUID;

    @ColumnInfo(name = "lighting_id")
    private final int lightningId;

    @ColumnInfo(name = "group_index")
    private final int index;

    @ColumnInfo(name = "red")
    private int red;

    @ColumnInfo(name = "green")
    private int green;

    @ColumnInfo(name = "blue")
    private int blue;

    @ColumnInfo(name = "alpha")
    private int alpha;

    // UUID is not a parameter and stays 0 here.
    public LightingGroupModel(int lightningId, int index, int red, int green, int blue, int alpha) {
        this.lightningId = lightningId;
        this.index = index;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public int getUUID() { return UUID; }

    public void setUUID(int UUID) { this.UUID = UUID; }

    public int getLightningId() { return lightningId; }

    public int getIndex() { return index; }

    public int getRed() { return red; }

    public void setRed(int red) { this.red = red; }

    public int getGreen() { return green; }

    public void setGreen(int green) { this.green = green; }

    public int getBlue() { return blue; }

    public void setBlue(int blue) { this.blue = blue; }

    public int getAlpha() { return alpha; }

    public void setAlpha(int alpha) { this.alpha = alpha; }
}
