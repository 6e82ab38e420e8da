/*
 * Holds a device id with the same volume limits, current levels and mute flags as MixerModel, but
 * without the two dates, as a plain serializable object that is not a Room entity. Every field,
 * including deviceId, has a getter and setter, so all values can change after construction.
 */
package com.fennolor.libs.database.Mixer;

import java.io.Serializable;

/**
 * Implements Serializable, so instances can be written with Java serialization. All fields are
 * primitives or a String, which need no extra handling.
 */
public class VolumeItem implements Serializable {
    /**
     * Unlike MixerModel, deviceId here is mutable and not marked non-null, so a null id is
     * accepted.
     */
    private String deviceId;
    private float minHeaphoneVol;
    private float maxHeadphoneVol;
    private float minMicVol;
    private float maxMicVol;
    private float currentMicVol;
    private float currentHeadphoneVol;

    private boolean headphoneMuted;
    private boolean micInputMuted;

    /**
     * Takes the same values as MixerModel's constructor in the same order, minus the two dates.
     * With six adjacent float parameters, a misordered argument still compiles and silently stores
     * the wrong value.
     */
    public VolumeItem(String deviceId, float minHeaphoneVol , float maxHeadphoneVol, float minMicVol, float maxMicVol, float currentMicVol, float currentHeadphoneVol, boolean headphoneMuted, boolean micInputMuted) {
        this.deviceId = deviceId;
        this.minHeaphoneVol = minHeaphoneVol;
        this.maxHeadphoneVol = maxHeadphoneVol;
        this.minMicVol = minMicVol;
        this.maxMicVol = maxMicVol;
        this.currentMicVol = currentMicVol;
        this.currentHeadphoneVol = currentHeadphoneVol;
        this.headphoneMuted = headphoneMuted;
        this.micInputMuted = micInputMuted;
    }


    public float getMinHeaphoneVol() {
        return minHeaphoneVol;
    }

    public void setMinHeaphoneVol(float minHeaphoneVol) {
        this.minHeaphoneVol = minHeaphoneVol;
    }

    public float getMaxHeadphoneVol() {
        return maxHeadphoneVol;
    }

    public void setMaxHeadphoneVol(float maxHeadphoneVol) {
        this.maxHeadphoneVol = maxHeadphoneVol;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isMicInputMuted() {
        return micInputMuted;
    }

    public void setMicInputMuted(boolean micInputMuted) {
        this.micInputMuted = micInputMuted;
    }

    public boolean isHeadphoneMuted() {
        return headphoneMuted;
    }

    public void setHeadphoneMuted(boolean headphoneMuted) {
        this.headphoneMuted = headphoneMuted;
    }
}
