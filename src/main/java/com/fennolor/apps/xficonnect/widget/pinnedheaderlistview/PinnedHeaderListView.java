package com.fennolor.apps.xficonnect.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that, while enabled and given a PinnedHeaderListAdapter with pinning on, draws the
 * header of the partition at the top of the list over its first row; the next partition's header
 * pushes it up as it scrolls in.
 */
public class PinnedHeaderListView extends ListView {
    private boolean mPinnedHeaderEnabled = true;
    private View mPinnedHeader = null;
    private int mPinnedPartition = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void enablePinnedHeader(boolean enable) {
        mPinnedHeaderEnabled = enable;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mPinnedHeader = null;
        mPinnedPartition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mPinnedHeaderEnabled || !(getAdapter() instanceof PinnedHeaderListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedHeaderListAdapter adapter = (PinnedHeaderListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int partition = adapter.getPartitionForPosition(first);
        if (!adapter.getPinnedPartitionHeadersEnabled() || partition < 0 || partition >= adapter.getPinnedHeaderCount()) {
            return;
        }
        if (partition != mPinnedPartition) {
            mPinnedHeader = adapter.getPinnedHeaderView(partition, null, this);
            mPinnedPartition = partition;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, width, height);

        // The next partition's header row, once it reaches the pinned one, pushes it up.
        int top = getPaddingTop();
        if (getChildCount() > 1 && adapter.getPartitionForPosition(first + 1) != partition) {
            int nextTop = getChildAt(1).getTop();
            if (nextTop < top + height) {
                top = nextTop - height;
            }
        }
        int saved = canvas.save();
        canvas.translate(getPaddingLeft(), top);
        mPinnedHeader.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
