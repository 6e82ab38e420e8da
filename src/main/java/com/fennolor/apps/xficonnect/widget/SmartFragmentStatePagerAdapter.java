package com.fennolor.apps.xficonnect.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A pager adapter of fragments. ViewPagerFragment declares a field of this type but pages with
 * its own ViewPagerAdapter; no code calls a member of it.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
