/*
 * Compound view that inflates the icon-number-unit item layout into itself and passes icon, unit,
 * format and number to its child views through setters. setFormat hands both the format and the
 * digit count to the number view.
 */
package com.syvoto.treadmill.ui.floatbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.ViewNumberTitle;

public class FloatTopItem extends LinearLayout {
    private ImageView Icon;
    private ViewNumberTitle Number;
    private ImageView Unit;
    private Context m_context;

    public FloatTopItem(Context context) {
        // Delegates with null attributes for creation from code.
        this(context, null);
    }

    public FloatTopItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout; the findViewById lookups below depend on running after this call.
        LayoutInflater.from(context).inflate(R.layout.iconnumber_item, this, true);
        this.Icon = (ImageView) findViewById(R.id.img_icon);
        this.Number = (ViewNumberTitle) findViewById(R.id.num_number);
        this.Unit = (ImageView) findViewById(R.id.img_unit);
    }

    public void Destroy() {
    }

    public void refresh() {
    }

    public void setFormat(int format, int digit) {
        this.Number.setFormat(format, digit);
    }


    public void setIcon(int resid) {
        this.Icon.setImageResource(resid);
    }

    public void setName(String str) {
    }

    public void setNumber(long data) {
        this.Number.setNumber(data);
    }

    public void setUnit(int resid) {
        this.Unit.setImageResource(resid);
    }
}
