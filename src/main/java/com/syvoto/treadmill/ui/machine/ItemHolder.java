/*
 * Plain holder of two text views and two image views, with no behavior.
 */
package com.syvoto.treadmill.ui.machine;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
	public TextView txt_ssid;
	public TextView txt_auth;
	public ImageView img_lock;
	public ImageView img_ssid;
}
