package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A row of tabs for a ViewPager. ViewPagerFragment declares a field of this type but shows its
 * tabs with PagerSlidingTabStrip; no code calls a member of it.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public SlidingTabLayout(Context context) {
        super(context);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
