/*
 * Plain holder of a text view and an arrow image view.
 */
package com.syvoto.treadmill.ui.machine;

import android.widget.ImageView;
import android.widget.TextView;

class GroupHolder {
    public TextView txt_ssid;
    public ImageView img_arrow;
}
