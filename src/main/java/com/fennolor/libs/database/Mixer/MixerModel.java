/*
 * Defines the row stored in the Mixer table: one record per deviceId, holding creation and update
 * dates, minimum, maximum and current volume for headphone and microphone, and two mute flags.
 * Every field except deviceId has a setter, so a caller can change a loaded model and pass it to
 * MixerDao.update, which writes all columns back. The read queries rebuild instances through the
 * full constructor, passing columns in its parameter order.
 */
package com.fennolor.libs.database.Mixer;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

@Entity(tableName = "Mixer")
public class MixerModel {
    /**
     * deviceId is the primary key and final, so it is fixed at construction. Updates and deletes
     * find the row by this value, and inserting a model with an existing deviceId replaces that
     * row.
     */
    @PrimaryKey
    @NonNull
    private final String deviceId;
    /**
     * Dates are not stored directly; Converters turns each into a Long timestamp, and a null date
     * is stored as NULL.
     */
    private Date createdAt;
    private Date updatedAt;
    /**
     * The limits and current levels are plain floats with no range check, so nothing here keeps
     * the current values between the min and max fields.
     */
    private float minHeaphoneVol;
    private float maxHeaphoneVol;
    private float minMicVol;
    private float maxMicVol;
    private float currentMicVol;
    private float currentHeadphoneVol;
    /**
     * Persisted as integer 1 for true and 0 for false.
     */
    private boolean headphoneMuted;
    private boolean micInputMuted;

    /**
     * Room builds instances through this constructor, so its parameter names and order must keep
     * matching the fields. The six volume floats sit side by side, so swapped arguments still
     * compile.
     */
    public MixerModel(@NonNull String deviceId, Date createdAt, Date updatedAt, float minHeaphoneVol, float maxHeaphoneVol, float minMicVol, float maxMicVol, float currentMicVol, float currentHeadphoneVol, boolean headphoneMuted, boolean micInputMuted) {
        this.deviceId = deviceId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.minHeaphoneVol = minHeaphoneVol;
        this.maxHeaphoneVol = maxHeaphoneVol;
        this.minMicVol = minMicVol;
        this.maxMicVol = maxMicVol;
        this.currentMicVol = currentMicVol;
        this.currentHeadphoneVol = currentHeadphoneVol;
        this.headphoneMuted = headphoneMuted;
        this.micInputMuted = micInputMuted;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public float getMinHeaphoneVol() {
        return minHeaphoneVol;
    }

    public void setMinHeaphoneVol(float minHeaphoneVol) {
        this.minHeaphoneVol = minHeaphoneVol;
    }

    public float getMaxHeaphoneVol() {
        return maxHeaphoneVol;
    }

    public void setMaxHeaphoneVol(float maxHeaphoneVol) {
        this.maxHeaphoneVol = maxHeaphoneVol;
    }

    public float getMinMicVol() {
        return minMicVol;
    }

    public void setMinMicVol(float minMicVol) {
        this.minMicVol = minMicVol;
    }

    public float getMaxMicVol() {
        return maxMicVol;
    }

    public void setMaxMicVol(float maxMicVol) {
        this.maxMicVol = maxMicVol;
    }

    public float getCurrentMicVol() {
        return currentMicVol;
    }

    public void setCurrentMicVol(float currentMicVol) {
        this.currentMicVol = currentMicVol;
    }

    public float getCurrentHeadphoneVol() {
        return currentHeadphoneVol;
    }

    public void setCurrentHeadphoneVol(float currentHeadphoneVol) {
        this.currentHeadphoneVol = currentHeadphoneVol;
    }

    public boolean isHeadphoneMuted() {
        return headphoneMuted;
    }

    public void setHeadphoneMuted(boolean headphoneMuted) {
        this.headphoneMuted = headphoneMuted;
    }

    public boolean isMicInputMuted() {
        return micInputMuted;
    }

    public void setMicInputMuted(boolean micInputMuted) {
        this.micInputMuted = micInputMuted;
    }
}
