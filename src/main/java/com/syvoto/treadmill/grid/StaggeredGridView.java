package com.syvoto.treadmill.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the mount screen; a plain GridView, so it can be declared in a layout.
 */
public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
