/*
 * Saves the layout manager's state beside RecyclerView's own in a Bundle. On restore it holds that
 * state in mPendingLayoutState until a layout manager is present to take it. The state is applied
 * at once if a layout manager is already set, otherwise on the next setLayoutManager call, and it
 * is cleared after being applied once.
 */
package com.fennolor.apps.xficonnect.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that keeps its layout manager's scroll state across a restore even when the
 * screen sets the layout manager only after the view state was restored (the list screens set it
 * once their data is there).
 */
public class StateFulRecyclerView extends RecyclerView {
    private static final String KEY_SUPER_STATE = "StateFulRecyclerView.super";
    private static final String KEY_LAYOUT_STATE = "StateFulRecyclerView.layout";

    private Parcelable mPendingLayoutState = null;

    public StateFulRecyclerView(Context context) {
        super(context);
    }

    public StateFulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateFulRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        LayoutManager layoutManager = getLayoutManager();
        bundle.putParcelable(KEY_LAYOUT_STATE,
                layoutManager != null ? layoutManager.onSaveInstanceState() : mPendingLayoutState);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Lets the layout manager's Parcelable be unmarshalled with this class's loader.
            bundle.setClassLoader(getClass().getClassLoader());
            mPendingLayoutState = bundle.getParcelable(KEY_LAYOUT_STATE);
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
            restoreLayoutState();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        restoreLayoutState();
    }

    private void restoreLayoutState() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null && mPendingLayoutState != null) {
            layoutManager.onRestoreInstanceState(mPendingLayoutState);
            // Cleared so a later setLayoutManager call does not reapply the old scroll position.
            mPendingLayoutState = null;
        }
    }
}
