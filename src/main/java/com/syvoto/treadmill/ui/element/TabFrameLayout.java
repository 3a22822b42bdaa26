package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame for a row of page tabs. The pager screens implement TabPageChangeListener to switch to
 * the page of a selected tab.
 */
public class TabFrameLayout extends FrameLayout {

	public interface TabPageChangeListener {
		void SelPageTab(int index);
	}

	public TabFrameLayout(Context context) {
		super(context);
	}

	public TabFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
