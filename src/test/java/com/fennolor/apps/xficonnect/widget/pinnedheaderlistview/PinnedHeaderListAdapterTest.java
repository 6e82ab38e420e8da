/*
 * Checks that the adapter's flat positions, headers included, map back to a partition and a cursor
 * row. A small Adapter subclass binds headers to "header N" and rows to the cursor's name column.
 * The test builds three partitions with different header and show-when-empty flags, swaps cursors
 * in and out, then reads counts, partitions, offsets, ids and bound views. The expected layouts in
 * the inline comments follow from those flags alone.
 */
package com.fennolor.apps.xficonnect.widget.pinnedheaderlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The connection list's rows: list positions, headers included, map back to a partition and a cursor row. */
@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListAdapterTest {

    /**
     * Builds a two-column cursor whose _id is the row index, so rows("a", "b") gives ids 0 and 1;
     * with no names the cursor is empty but not null.
     */
    private static Cursor rows(String... names) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "DeviceName" });
        for (int i = 0; i < names.length; i++) cursor.addRow(new Object[] { i, names[i] });
        return cursor;
    }

    /**
     * Minimal subclass whose bound views can be compared as text: a header shows its partition
     * index and a row shows column 1 (DeviceName).
     */
    private static class Adapter extends PinnedHeaderListAdapter {
        Adapter(Context context) { super(context); }
        protected View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent) { return new TextView(context); }
        protected void bindHeaderView(View view, int partition, Cursor cursor) { ((TextView) view).setText("header " + partition); }
        protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) { return new TextView(context); }
        protected void bindView(View view, int partition, Cursor cursor, int position) { ((TextView) view).setText(cursor.getString(1)); }
    }

    @Test
    public void positionsMapToPartitionAndRowAcrossHeadersAndEmptyPartitions() {
        Adapter adapter = new Adapter(RuntimeEnvironment.getApplication());
        adapter.addPartition(false, true);  // hidden while empty
        adapter.addPartition(true, true);   // header even when empty
        adapter.addPartition(false, false); // no header
        Cursor first = rows("old");
        adapter.changeCursor(0, first);
        // Replacing a partition's cursor closes the old one, which the next assertion checks;
        // partition 0 now holds an empty cursor and, by its flags, shows nothing.
        adapter.changeCursor(0, rows());
        assertTrue(first.isClosed());
        adapter.changeCursor(2, rows("a", "b"));
        // rows: [header 1] [a] [b]
        assertEquals(3, adapter.getCount());
        assertEquals(1, adapter.getPartitionForPosition(0));
        // An offset of -1 marks a header rather than a cursor row, and headers are not enabled.
        assertEquals(-1, adapter.getOffsetInPartition(0));
        assertFalse(adapter.isEnabled(0));
        assertEquals(2, adapter.getPartitionForPosition(2));
        assertEquals(1, adapter.getOffsetInPartition(2));
        // Position 2 is row 1 of partition 2, whose _id from rows() is 1.
        assertEquals(1, adapter.getItemId(2));
        assertEquals("b", ((TextView) adapter.getView(2, null, null)).getText().toString());
        assertEquals("header 1", ((TextView) adapter.getView(0, null, null)).getText().toString());

        // Filling partition 0 makes its header appear, which moves every later position two places
        // down.
        adapter.changeCursor(0, rows("x"));
        // rows: [header 0] [x] [header 1] [a] [b]
        assertEquals(5, adapter.getCount());
        assertEquals(0, adapter.getOffsetInPartition(1));
        assertEquals(1, adapter.getPartitionForPosition(2));
        // A position past the end (the count is 5) maps to partition -1.
        assertEquals(-1, adapter.getPartitionForPosition(5));
    }
}
