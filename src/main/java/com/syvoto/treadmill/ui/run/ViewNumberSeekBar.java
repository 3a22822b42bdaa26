/*
 * Compound view that inflates vnumberseek into itself, combining a label, a numeric display and a
 * vertical seek bar. The constructor sets the number format and gives the bar a range of 100 with
 * progress 56. setNumber writes one value to both the display and the bar.
 */
package com.syvoto.treadmill.ui.run;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.VerticalSeekBar;
import com.syvoto.treadmill.ui.element.ViewNumberTitle;

public class ViewNumberSeekBar extends LinearLayout {
	private Context m_context = null;

	private static int MAX = 5;

	private TextView Name;
	private ViewNumberTitle Number;
	private VerticalSeekBar Seekbar;

	public ViewNumberSeekBar(Context context) {
		this(context, null);
	}

	public ViewNumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this layout makes it the parent, so the findViewById calls below locate the
		// inflated children.
		inflater.inflate(R.layout.vnumberseek, this, true);
		
		Number = (ViewNumberTitle) findViewById(R.id.num_number);
		Name = (TextView) findViewById(R.id.text_label);
		Seekbar = (VerticalSeekBar) findViewById(R.id.seek_number);
		
		Number.setFormat(2, 0);
		
		Seekbar.setMax(100);
		Seekbar.setProgress(56);
	}

	public void Destroy() {

	}

	public void refresh() {

	}

	public void setNumber(int data){
		Number.setNumber(data);
		// The same integer sets the bar position, so it is read against the bar maximum of 100 set
		// in the constructor.
		Seekbar.setProgress(data);
	}

}
