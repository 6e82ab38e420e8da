package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The frame of one card of the profile preview page. startAutoRefresh tells it which card it is
 * and which value of that card's table it shows; when that changes (or when forced) the card is
 * laid out and drawn again.
 */
public class CardLayout extends LinearLayout {

    private String mCardTag = null;
    private String mValueTag = null;
    private int mSelectedPosition = -1;

    public CardLayout(Context context) {
        super(context);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoRefresh(String cardTag, String valueTag, int selectedPosition, boolean force) {
        boolean changed = !cardTag.equals(mCardTag) || (valueTag == null ? mValueTag != null : !valueTag.equals(mValueTag))
                || selectedPosition != mSelectedPosition;
        mCardTag = cardTag;
        mValueTag = valueTag;
        mSelectedPosition = selectedPosition;
        if (changed || force) {
            requestLayout();
            invalidate();
        }
    }
}
