/*
 * Grid cell view that inflates the grid_item layout into itself and lets callers set the text of
 * its name label.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoto.treadmill.R;

public class MainGridItem extends LinearLayout {

    private static int MAX = 5;

    private ImageView Icon;
    private TextView Name;

    private Context m_context;

    /**
     * Chains to the two-argument constructor, so code-built and XML-built items inflate the same
     * layout.
     */
    public MainGridItem(Context context) { this(context, null); }

    public MainGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;

        LayoutInflater.from(context).inflate(R.layout.grid_item, this, true);

        Name = (TextView) findViewById(R.id.name);
    }

    public void setIcon(int resID) { }

    public void setName(String name) { Name.setText(name); }

    public void Destroy() { }
}
