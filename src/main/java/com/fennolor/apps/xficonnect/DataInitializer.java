package com.fennolor.apps.xficonnect;

import android.content.Context;

/**
 * The names given to sound experiences and their parts, in the phone's language. MainActivity
 * reads them in again on each start, so they follow a change of language.
 */
public class DataInitializer {

    public static String SOUND_EXPERIENCE_NAME = "";
    public static String PERSONAL_SOUND_NAME = "";
    public static String LIGHTING_NAME = "";

    /** The factory sound experiences, the default first (the dashboard selects "Neutral"). */
    public static final String[] FACTORY_SOUND_EXPERIENCES = {AnalyticsUtils.NEUTRAL, AnalyticsUtils.WIDE,
            AnalyticsUtils.WARM, AnalyticsUtils.ENERGETIC};

    public static void initSoundExperienceModelStrings(Context context) {
        SOUND_EXPERIENCE_NAME = context.getString(R.string.nav_sound_experience);
        PERSONAL_SOUND_NAME = context.getString(R.string.personal_sound);
        LIGHTING_NAME = context.getString(R.string.nav_lighting);
    }
}
