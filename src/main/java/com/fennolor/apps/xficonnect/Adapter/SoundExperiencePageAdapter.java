package com.fennolor.apps.xficonnect.Adapter;

import com.fennolor.apps.xficonnect.R;

/**
 * Icons of the sound experience pages, by the experience's tag.
 */
public class SoundExperiencePageAdapter {

    /**
     * The icon of a factory experience's tag ("neutral" is the one the dashboard falls back to);
     * any other tag is a personal experience's.
     */
    public static int mapping(String tag) {
        if ("neutral".equalsIgnoreCase(tag)) {
            return R.drawable.svg_ic_headphones;
        }
        return R.drawable.ic_icn_personal_iii;
    }
}
