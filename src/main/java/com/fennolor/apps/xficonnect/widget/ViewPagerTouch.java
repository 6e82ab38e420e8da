/*
 * Puts ViewPager's touch handling behind one flag. While mTouchEnabled is false the pager neither
 * intercepts nor handles touches, so child views keep their events and swiping does nothing;
 * setCurrentItem still works.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off, leaving page changes to its tabs.
 */
public class ViewPagerTouch extends ViewPager {

    private boolean mTouchEnabled = true;

    public ViewPagerTouch(Context context) {
        super(context);
    }

    public ViewPagerTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits before super, so the pager never sees the event while disabled.
        return mTouchEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled && super.onTouchEvent(event);
    }
}
