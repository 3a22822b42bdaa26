/*
 * Draws the bar through ProgressBar, which uses the horizontal style unless a style is given. It
 * then draws the current text centred on the bar, using the text's measured bounds. setText stores
 * the new text and redraws.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar with a line of text drawn centred over the bar.
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect bounds = new Rect();

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.WHITE);
		// 16 scaled pixels turned into pixels, so the size follows the user's font scale.
		paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
	}

	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.getTextBounds(text, 0, text.length(), bounds);
		float x = (getWidth() - bounds.width()) / 2f - bounds.left;
		// bounds.top is negative, the height above the baseline, so subtracting it lowers the
		// baseline until the text's box is centred. For example, height 40 with bounds top -12 and
		// bottom 0 gives y = (40 - 12) / 2 + 12 = 26.
		float y = (getHeight() - bounds.height()) / 2f - bounds.top;
		canvas.drawText(text, x, y, paint);
	}
}
