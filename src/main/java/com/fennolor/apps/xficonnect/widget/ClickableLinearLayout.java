/*
 * A LinearLayout that, once made clickable, takes every touch gesture for itself instead of
 * letting its children receive it.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ClickableLinearLayout extends LinearLayout {

    private boolean mIsClickEnabled = false;

    public ClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableLinearLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true takes the event stream away from the children, so the layout's own click
        // handling receives it.
        if (mIsClickEnabled) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        mIsClickEnabled = clickable;
    }

}
