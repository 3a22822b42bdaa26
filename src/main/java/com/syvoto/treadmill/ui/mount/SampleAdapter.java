package com.syvoto.treadmill.ui.mount;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * String adapter of the mount screen's grid; rows are TextViews of the given layout.
 */
public class SampleAdapter extends ArrayAdapter<String> {

	public SampleAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
}
