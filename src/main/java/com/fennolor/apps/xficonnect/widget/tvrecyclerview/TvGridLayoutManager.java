package com.fennolor.apps.xficonnect.widget.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/** The grid of a TvRecyclerView: spanCount columns, vertical. */
public class TvGridLayoutManager extends GridLayoutManager {

    public TvGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
