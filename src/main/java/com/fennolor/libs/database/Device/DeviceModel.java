package com.fennolor.libs.database.Device;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * A device known to the app (table s_device), keyed by its UUID, with the sound experience
 * selected on it.
 */
@Entity(tableName = "s_device")
public class DeviceModel {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    private final String UUID;

    // s_sound_profile.UUID, 0 when none is selected
    @ColumnInfo(name = "selected_profile")
    private int selectedProfile;

    public DeviceModel(@NonNull String UUID, int selectedProfile) {
        this.UUID = UUID;
        this.selectedProfile = selectedProfile;
    }

    @NonNull
    public String getUUID() { return UUID; }

    public int getSelectedProfile() { return selectedProfile; }

    public void setSelectedProfile(int selectedProfile) { this.selectedProfile = selectedProfile; }
}
