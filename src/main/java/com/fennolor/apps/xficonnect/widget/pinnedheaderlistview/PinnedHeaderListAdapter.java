package com.fennolor.apps.xficonnect.widget.pinnedheaderlistview;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter made of partitions, each backed by its own cursor and optionally headed by a
 * header row. List positions count the header rows; getPartitionForPosition and
 * getOffsetInPartition map a list position back to a partition and a cursor row (-1 for the
 * header). Headers can be pinned to the top of a PinnedHeaderListView.
 */
public abstract class PinnedHeaderListAdapter extends BaseAdapter {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private static class Partition {
        final boolean mShowIfEmpty;
        final boolean mHasHeader;
        Cursor mCursor = null;

        Partition(boolean showIfEmpty, boolean hasHeader) {
            mShowIfEmpty = showIfEmpty;
            mHasHeader = hasHeader;
        }

        int getItemCount() {
            return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
        }

        /** Rows in the list: the items, plus the header when it is shown. */
        int getRowCount() {
            int count = getItemCount();
            if (mHasHeader && (count > 0 || mShowIfEmpty)) {
                count++;
            }
            return count;
        }

        boolean isHeaderShown() {
            return mHasHeader && (getItemCount() > 0 || mShowIfEmpty);
        }
    }

    private final Context mContext;
    private final ArrayList<Partition> mPartitions = new ArrayList<Partition>();
    private boolean mPinnedPartitionHeadersEnabled = false;

    public PinnedHeaderListAdapter(Context context) {
        mContext = context;
    }

    public void setPinnedPartitionHeadersEnabled(boolean flag) {
        mPinnedPartitionHeadersEnabled = flag;
    }

    public boolean getPinnedPartitionHeadersEnabled() {
        return mPinnedPartitionHeadersEnabled;
    }

    /** Appends a partition; partitions are numbered in the order they are added. */
    public void addPartition(boolean showIfEmpty, boolean hasHeader) {
        mPartitions.add(new Partition(showIfEmpty, hasHeader));
        notifyDataSetChanged();
    }

    /** Gives the partition a new cursor and closes the one it replaces. */
    public void changeCursor(int partition, Cursor cursor) {
        Partition p = mPartitions.get(partition);
        Cursor old = p.mCursor;
        if (old != cursor) {
            p.mCursor = cursor;
            if (old != null && !old.isClosed()) {
                old.close();
            }
        }
        notifyDataSetChanged();
    }

    /** The partition holding this list position, or -1 past the end. */
    public int getPartitionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < mPartitions.size(); i++) {
            int end = start + mPartitions.get(i).getRowCount();
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /** The cursor row of this list position within its partition, -1 for a header row. */
    public int getOffsetInPartition(int position) {
        int start = 0;
        for (Partition p : mPartitions) {
            int end = start + p.getRowCount();
            if (position >= start && position < end) {
                int offset = position - start;
                return p.isHeaderShown() ? offset - 1 : offset;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Partition p : mPartitions) {
            count += p.getRowCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int partition = getPartitionForPosition(position);
        int offset = getOffsetInPartition(position);
        if (partition < 0 || offset < 0) {
            return null;
        }
        Cursor cursor = mPartitions.get(partition).mCursor;
        return cursor.moveToPosition(offset) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        if (cursor != null) {
            int idColumn = cursor.getColumnIndex("_id");
            if (idColumn >= 0) {
                return cursor.getLong(idColumn);
            }
        }
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int partition = getPartitionForPosition(position);
        int offset = getOffsetInPartition(position);
        if (partition < 0) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        return offset < 0 ? VIEW_TYPE_HEADER : getItemViewType(partition, offset);
    }

    /** The view type of an item row; header rows use 0. */
    protected int getItemViewType(int partition, int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Header rows are not clickable. */
    @Override
    public boolean isEnabled(int position) {
        return getPartitionForPosition(position) >= 0 && getOffsetInPartition(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int partition = getPartitionForPosition(position);
        int offset = getOffsetInPartition(position);
        Cursor cursor = mPartitions.get(partition).mCursor;
        View view = convertView;
        if (offset < 0) {
            if (view == null) {
                view = newHeaderView(mContext, partition, cursor, parent);
            }
            bindHeaderView(view, partition, cursor);
        } else {
            if (!cursor.moveToPosition(offset)) {
                throw new IllegalStateException("Cannot move cursor to " + offset + " in partition " + partition);
            }
            if (view == null) {
                view = newView(mContext, partition, cursor, offset, parent);
            }
            bindView(view, partition, cursor, offset);
        }
        return view;
    }

    /** How many partition headers can be pinned: one a partition while pinning is enabled. */
    public int getPinnedHeaderCount() {
        return mPinnedPartitionHeadersEnabled ? mPartitions.size() : 0;
    }

    /** The view pinned at the top of the list while this partition's rows are at the top. */
    public View getPinnedHeaderView(int partition, View convertView, ViewGroup parent) {
        Cursor cursor = mPartitions.get(partition).mCursor;
        View view = convertView != null ? convertView : newHeaderView(mContext, partition, cursor, parent);
        bindHeaderView(view, partition, cursor);
        return view;
    }

    protected abstract View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent);

    protected abstract void bindHeaderView(View view, int partition, Cursor cursor);

    protected abstract View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent);

    protected abstract void bindView(View view, int partition, Cursor cursor, int position);
}
