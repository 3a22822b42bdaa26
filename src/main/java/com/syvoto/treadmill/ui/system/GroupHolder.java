/*
 * Holds a group row's arrow view, kept as the row's tag for reuse.
 */
package com.syvoto.treadmill.ui.system;

import android.widget.ImageView;
import android.widget.TextView;

class GroupHolder {
	public TextView txt_ssid;
	public ImageView img_arrow;
}
