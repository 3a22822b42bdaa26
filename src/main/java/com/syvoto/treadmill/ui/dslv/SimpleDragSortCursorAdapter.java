package com.syvoto.treadmill.ui.dslv;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter for a DragSortListView. The list reports moves and removals to its listeners,
 * and the owner rebuilds the cursor, so the adapter only binds columns to views.
 */
public class SimpleDragSortCursorAdapter extends SimpleCursorAdapter {

	public SimpleDragSortCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}
