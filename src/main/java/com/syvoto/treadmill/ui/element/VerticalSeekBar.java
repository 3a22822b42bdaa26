package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar turned upright: the bar is laid out with width and height swapped and drawn rotated by
 * -90 degrees, so the minimum is at the bottom. A touch sets the progress from its height, and the
 * trigger listener hears the finger go down and up.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarTouchTriggerListener {
		void onStartTrigger(VerticalSeekBar seekBar);

		void onStopTrigger(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener changeListener;
	private OnSeekBarTouchTriggerListener triggerListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarTriggerListener(OnSeekBarTouchTriggerListener l) {
		this.triggerListener = l;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// Kept here too, because the start/stop tracking calls of SeekBar are not reachable from a
		// subclass.
		this.changeListener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// SeekBar places the thumb with the unswapped width; laying it out again with the swapped
		// size puts it where the progress now is.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			if (triggerListener != null) {
				triggerListener.onStartTrigger(this);
			}
			if (changeListener != null) {
				changeListener.onStartTrackingTouch(this);
			}
			setPressed(true);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				trackTouch(event);
			}
			setPressed(false);
			getParent().requestDisallowInterceptTouchEvent(false);
			if (changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
			if (triggerListener != null) {
				triggerListener.onStopTrigger(this);
			}
			break;
		}
		return true;
	}

	/**
	 * The rotated track starts paddingLeft above the bottom edge and ends paddingRight below the
	 * top edge; setProgress clamps a touch outside it.
	 */
	private void trackTouch(MotionEvent event) {
		int available = getHeight() - getPaddingLeft() - getPaddingRight();
		if (available <= 0) {
			return;
		}
		float fromBottom = getHeight() - getPaddingLeft() - event.getY();
		int progress = Math.round(getMax() * fromBottom / available);
		if (progress != getProgress()) {
			setProgress(progress);
		}
	}
}
