/*
 * Room entity for one device-to-profile link; the composite key lets a device link to many
 * profiles and a profile to many devices, but stores each pair only once.
 */
package com.fennolor.libs.database.SoundExperience;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.support.annotation.NonNull;

import java.util.Date;

/**
 * Links a device (s_device.id) to a sound experience (s_sound_profile.UUID), table s_interact.
 * At most one link per device is selected.
 */
@Entity(tableName = "s_interact", primaryKeys = {"device_id", "sound_profile_UUID"})
public class InteractModel {

    @NonNull
    @ColumnInfo(name = "device_id")
    public final String deviceId;

    @ColumnInfo(name = "sound_profile_UUID")
    public final int soundProfileUUID;

    @ColumnInfo(name = "is_selected")
    public boolean isSelected;

    @ColumnInfo(name = "is_factory")
    public boolean isFactory;

    @ColumnInfo(name = "is_default")
    public boolean isDefault;

    @ColumnInfo(name = "last_change_at")
    public Date lastChangeAt;

    // Sets only the two key columns; the flags start false and lastChangeAt null until assigned.
    public InteractModel(@NonNull String deviceId, int soundProfileUUID) {
        this.deviceId = deviceId;
        this.soundProfileUUID = soundProfileUUID;
    }
}
