package com.fennolor.apps.xficonnect.ViewModel;

import android.arch.lifecycle.ViewModel;

import com.fennolor.apps.xficonnect.SoundExperienceItem.EqualizerView;
import com.fennolor.apps.xficonnect.SoundExperienceItem.LightingView;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SoundExperienceItemFragment;
import com.fennolor.apps.xficonnect.SoundExperienceItem.SuperXFIView;

import java.util.ArrayList;

/**
 * The pages of the sound experience screen, in tab order. Kept in the view model so the same page
 * fragments survive a configuration change.
 */
public class SoundExperienceSettingViewModel extends ViewModel {

    public final ArrayList<SoundExperienceItemFragment> mSoundExperienceItemFragments = new ArrayList<>();

    public SoundExperienceSettingViewModel() {
        mSoundExperienceItemFragments.add(new SuperXFIView());
        mSoundExperienceItemFragments.add(new EqualizerView());
        mSoundExperienceItemFragments.add(new LightingView());
    }
}
