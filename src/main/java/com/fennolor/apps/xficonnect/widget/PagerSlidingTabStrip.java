/*
 * Keeps a horizontal row of tab views in step with a ViewPager. notifyDataSetChanged builds one
 * tab per adapter page, notifyPageTabsChanged restyles the tabs for the selected page, and onDraw
 * paints an underline that slides between tabs as the pager scrolls. PageListener, registered by
 * setViewPager, feeds the scroll position into mCurrentPosition and mCurrentPositionOffset,
 * refreshes the tabs on selection and forwards every event to an optional delegate. The adapter
 * must be set on the pager before setViewPager, or the row stays empty until notifyDataSetChanged
 * runs again.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row above a ViewPager: one tab per page, a title (TextTabProvider gives its colour for
 * the selected and other tabs) or an icon (IconTabProvider), an underline under the current tab,
 * and a tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** An adapter whose tabs show titles in a colour of their own. */
    public interface TextTabProvider {
        /**
         * Colour for the title at position; it is asked again for every tab whenever the selected
         * page changes.
         */
        int getPageTitleColor(int position, boolean selected);
    }

    /** An adapter whose tabs show icons; a tab whose icon is off is hidden. */
    public interface IconTabProvider {
        int getPageIconResId(int position, boolean selected);

        boolean isPageIconOn(int position);
    }

    /**
     * Only child of the scroll view. Tab i is always child i, which onDraw and onPageSelected rely
     * on.
     */
    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mCurrentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from the tab at mCurrentPosition toward the next one, as
     * reported by onPageScrolled.
     */
    private float mCurrentPositionOffset = 0f;
    private boolean mShouldExpand = false;
    private int mTabMinWidth = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to at least the strip's width, so weighted tabs in expand mode
        // fill it.
        setFillViewport(true);
        // HorizontalScrollView is a ViewGroup, which skips onDraw unless this flag is cleared, and
        // the underline is drawn there.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        mIndicatorPaint.setColor(0xFFF7920C);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setTabMinWidth(int minWidth) {
        mTabMinWidth = minWidth;
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // An IconTabProvider adapter gets image tabs even if it also implements
            // TextTabProvider. Their icons are set later, by notifyPageTabsChanged.
            if (adapter instanceof IconTabProvider) {
                tab = new ImageButton(getContext());
                tab.setBackgroundColor(0);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            // Copied to a final local so each click listener shows its own page.
            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            tab.setMinimumWidth(mTabMinWidth);
            // Expand mode gives every tab zero width and equal weight, splitting the row evenly.
            // Otherwise tabs take their content width and the row may scroll.
            LinearLayout.LayoutParams lp = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tab, i, lp);
        }
        // Points the underline at the pager's current page before the tabs are styled.
        mCurrentPosition = mPager.getCurrentItem();
        notifyPageTabsChanged();
    }

    /** Updates every tab's colour or icon for the current page, without building them again. */
    public void notifyPageTabsChanged() {
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        int selected = mPager.getCurrentItem();
        // Bounded by both counts, since the adapter may have changed since the tabs were built.
        for (int i = 0; i < mTabsContainer.getChildCount() && i < adapter.getCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            if (tab instanceof ImageButton && adapter instanceof IconTabProvider) {
                IconTabProvider provider = (IconTabProvider) adapter;
                ((ImageButton) tab).setImageResource(provider.getPageIconResId(i, i == selected));
                // A hidden icon tab is GONE, so it takes no space and the remaining tabs close up.
                tab.setVisibility(provider.isPageIconOn(i) ? View.VISIBLE : View.GONE);
            } else if (tab instanceof TextView) {
                ((TextView) tab).setText(adapter.getPageTitle(i));
                if (adapter instanceof TextTabProvider) {
                    ((TextView) tab).setTextColor(((TextTabProvider) adapter).getPageTitleColor(i, i == selected));
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards against a position left over from a larger adapter.
        if (mTabsContainer.getChildCount() == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
            return;
        }
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Blends the underline's edges toward the next tab. For example, offset 0.25 from a tab
        // spanning 0-100 toward one spanning 100-250 gives edges at 25 and 137.5.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the pair being scrolled between, so the offset always
            // blends toward the next tab.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            // The delegate gets each event after the strip has updated itself.
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            notifyPageTabsChanged();
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Brings the selected tab's left edge to the strip's left, as far as the scroll
                // range allows.
                smoothScrollTo(tab.getLeft(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
