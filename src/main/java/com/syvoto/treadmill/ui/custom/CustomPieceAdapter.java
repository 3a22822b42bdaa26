/*
 * Hands every argument to SimpleDragSortCursorAdapter unchanged and adds no behaviour, so the list
 * binds the cursor columns named in from to the view ids in to.
 */
package com.syvoto.treadmill.ui.custom;

import android.content.Context;
import android.database.Cursor;

import com.syvoto.treadmill.ui.dslv.SimpleDragSortCursorAdapter;

/**
 * Adapter of the custom-program list (rows of list_item_click_remove).
 */
public class CustomPieceAdapter extends SimpleDragSortCursorAdapter {

	public CustomPieceAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
}
