package com.fennolor.apps.xficonnect.Adapter;

/**
 * The lighting presets list of the lighting page; it marks the preset of the selected sound
 * experience.
 */
public class SoundExperienceLightingAdapter {

    private int mSelectedItem = -1;

    /** UUID of the lighting preset to mark as selected. */
    public void setSelectedItem(int lightingUUID) {
        mSelectedItem = lightingUUID;
    }
}
