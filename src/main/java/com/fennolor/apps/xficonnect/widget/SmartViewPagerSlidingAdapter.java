package com.fennolor.apps.xficonnect.widget;

import android.support.v4.app.FragmentManager;

/**
 * A fragment pager adapter for a SlidingTabLayout. ViewPagerFragment declares a field of this type
 * but pages with its own ViewPagerAdapter; no code calls a member of it.
 */
public abstract class SmartViewPagerSlidingAdapter extends SmartFragmentStatePagerAdapter {

    public SmartViewPagerSlidingAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
