/*
 * Feeds a fixed list of SoundExperienceItemFragment pages to a view pager, and takes each page's
 * title from the string resource id that its fragment returns from getTitle. The list is kept by
 * reference, so the count and the items follow any later change the caller makes to it. The
 * adapter also records which fragment the pager last made primary, so callers can reach the
 * visible page through getCurrentFragment.
 */
package com.fennolor.apps.xficonnect.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fennolor.apps.xficonnect.SoundExperienceItem.SoundExperienceItemFragment;

import java.util.ArrayList;

public class SoundExperiencePagerAdapter extends FragmentPagerAdapter {
    ArrayList<SoundExperienceItemFragment> mSoundExperienceItemFragments;
    Context mContext;
    Fragment mCurrentFragment;

    public SoundExperiencePagerAdapter(FragmentManager fm, ArrayList<SoundExperienceItemFragment> list, Context context) {
        super(fm);
        this.mSoundExperienceItemFragments = list;
        this.mContext = context;
    }

    public Fragment getCurrentFragment() {
        return this.mCurrentFragment;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return this.mContext.getResources().getString(this.mSoundExperienceItemFragments.get(i).getTitle());
    }

    @Override
    public int getCount() {
        return this.mSoundExperienceItemFragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return this.mSoundExperienceItemFragments.get(i);
    }

    @Override
    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        // The pager calls this whenever it settles on a page, so mCurrentFragment stays null until
        // the first such call.
        if (getCurrentFragment() != obj) {
            this.mCurrentFragment = (Fragment) obj;
        }
        super.setPrimaryItem(viewGroup, i, obj);
    }
}
