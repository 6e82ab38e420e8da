// Stand-in for the sliding-up panel library (com.sothree.slidinguppanel). The app calls members that no
// served version has together (3.3's addPanelSlideListener with the older per-state callbacks, and
// setPanelStateFast/abortAnimation), so the served library can't be used: this holds only the members the
// app calls, written from its callers. The first child is the main content; the second is the panel, which
// shows its top strip (the panel height) at the bottom when collapsed, covers the layout when expanded,
// stops at the anchor point when anchored and is out of sight when hidden. It is dragged by its drag view.
package com.sothree.slidinguppanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * The panel height is fixed at this 64dp here, while the library defaults to 68dp and lets the
     * layout set it through its umanoPanelHeight attribute.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 64;
    private static final long ANIMATION_MS = 250;

    private final List<PanelSlideListener> mListeners = new CopyOnWriteArrayList<>();
    private final int mPanelHeight;
    private final float mAnchorPoint = 1.0f;
    private PanelState mState = PanelState.COLLAPSED;
    /** 0 collapsed, 1 expanded, below 0 hidden (-1 fully out of sight). */
    private float mSlideOffset = 0f;
    private ValueAnimator mAnimator;
    private int mDragViewId = View.NO_ID;
    private boolean mTouchEnabled = true;
    private boolean mDragging;
    private float mDragStartY;
    private float mDragStartOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No custom layout attribute is read in this stub: panel height, drag view and anchor
        // point all keep their fixed values, unlike the library, which takes them from the umano
        // attributes in the layout.
        mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mListeners.add(listener);
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled && getPanel() != null;
    }

    public PanelState getPanelState() {
        return mState;
    }

    public float getAnchorPoint() {
        return mAnchorPoint;
    }

    public void setDragView(int dragViewResId) {
        mDragViewId = dragViewResId;
    }

    /** Slides the panel to the state. */
    public void setPanelState(PanelState state) {
        // A null or DRAGGING state is silently ignored here, while the library's setPanelState
        // throws IllegalArgumentException for either.
        if (state == null || state == PanelState.DRAGGING || state == mState) {
            return;
        }
        abortAnimation();
        final PanelState target = state;
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, offsetOf(state));
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(animation -> moveTo((Float) animation.getAnimatedValue()));
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!mCancelled) {
                    settle(target);
                }
            }
        });
        mState = PanelState.DRAGGING;
        mAnimator.start();
    }

    /** Puts the panel in the state at once, without sliding. */
    public void setPanelStateFast(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        abortAnimation();
        moveTo(offsetOf(state));
        if (state != mState) {
            settle(state);
        }
    }

    /** Stops a slide where it is. */
    public void abortAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }

    private float offsetOf(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case ANCHORED:
                return mAnchorPoint;
            case HIDDEN:
                return -1f;
            default:
                return 0f;
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void moveTo(float offset) {
        mSlideOffset = offset;
        requestLayout();
        View panel = getPanel();
        if (panel != null && offset >= 0f) {
            for (PanelSlideListener listener : mListeners) {
                listener.onPanelSlide(panel, offset);
            }
        }
    }

    private void settle(PanelState state) {
        mState = state;
        mSlideOffset = offsetOf(state);
        requestLayout();
        View panel = getPanel();
        for (PanelSlideListener listener : mListeners) {
            switch (state) {
                case EXPANDED:
                    listener.onPanelExpanded(panel);
                    break;
                case ANCHORED:
                    listener.onPanelAnchored(panel);
                    break;
                case HIDDEN:
                    listener.onPanelHidden(panel);
                    break;
                default:
                    listener.onPanelCollapsed(panel);
                    break;
            }
        }
    }

    private int panelTop(int height) {
        int range = height - mPanelHeight;
        if (mSlideOffset >= 0f) {
            return height - mPanelHeight - (int) (mSlideOffset * range);
        }
        return height - mPanelHeight - (int) (mSlideOffset * mPanelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        // The children stay inside the padding (the app pads the bottom by its bottom bar's height).
        int width = Math.max(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), 0);
        int height = Math.max(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), 0);
        View main = getChildAt(0);
        if (main != null) {
            int mainHeight = mState == PanelState.HIDDEN || getPanel() == null ? height : height - mPanelHeight;
            main.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(mainHeight, 0), MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        View main = getChildAt(0);
        if (main != null) {
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int panelTop = top + panelTop(b - t - top - getPaddingBottom());
            panel.layout(left, panelTop, left + panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
        }
    }

    private boolean isOnDragView(MotionEvent ev) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        View drag = mDragViewId != View.NO_ID ? panel.findViewById(mDragViewId) : panel;
        if (drag == null) {
            drag = panel;
        }
        int[] location = new int[2];
        drag.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x < location[0] + drag.getWidth() && y >= location[1] && y < location[1] + drag.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || !isTouchEnabled() || mState == PanelState.HIDDEN) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mDragStartY = ev.getY();
                mDragStartOffset = mSlideOffset;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getY() - mDragStartY) > mPanelHeight / 4f && isOnDragView(ev)) {
                    mDragging = true;
                    abortAnimation();
                    mState = PanelState.DRAGGING;
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        int range = Math.max(getHeight() - mPanelHeight, 1);
        float offset = mDragStartOffset + (mDragStartY - ev.getY()) / range;
        offset = Math.max(0f, Math.min(1f, offset));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // On release, only the 0.5 offset decides between expanding and collapsing in this
                // stub, while the library also weighs the fling velocity and can settle at the
                // anchor point. For example, letting go at 0.6 always expands here, even after a
                // fast downward fling.
                mState = offset >= 0.5f ? PanelState.COLLAPSED : PanelState.EXPANDED;
                setPanelState(offset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                return true;
            default:
                return true;
        }
    }
}
