/*
 * Holds one Wi-Fi row's views, stored as the row's tag so recycled rows skip lookups.
 */
package com.syvoto.treadmill.ui.system;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
	public ImageView img_ssid;
	public TextView txt_ssid;
	public TextView txt_auth;
	public ImageView img_lock;

}
