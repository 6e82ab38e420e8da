package com.fennolor.apps.xficonnect.widget.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The card grids of the sound-profile pages: a RecyclerView laid out by a TvGridLayoutManager. */
public class TvRecyclerView extends RecyclerView {

    public TvRecyclerView(Context context) {
        super(context);
    }

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
