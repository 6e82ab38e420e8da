package com.fennolor.apps.xficonnect.widget.ScrollableViewPager;

import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;

/**
 * Header of the scrollable profile pages. Its host (MainActivity) opens the details of the sound
 * profile that the header shows through ProfileDetailInfo.
 */
public final class SampleHeaderView {

    private SampleHeaderView() {
    }

    public interface ProfileDetailInfo {
        void openProfileDetailInfo(SbxSoundExpProfile sbxSoundExpProfile);
    }
}
