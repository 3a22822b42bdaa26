package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.util.AttributeSet;

import com.lannera.utility.iout;

/**
 * VideoView that remembers where playback stood when it was paused or its surface went away
 * (the window hidden), so the caller can seek back there with getLastPosition.
 */
public class VideoView extends android.widget.VideoView {
	private int lastPosition = 0;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getLastPosition() {
		return lastPosition;
	}

	@Override
	public void pause() {
		// Read before pausing; a view with no prepared player reports 0.
		lastPosition = getCurrentPosition();
		iout.println("VideoView pause lastPosition=" + lastPosition);
		super.pause();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// A hidden window destroys the surface, and with it the player, so the position is read
		// before the superclass does that.
		if (visibility != VISIBLE && isPlaying()) {
			lastPosition = getCurrentPosition();
			iout.println("VideoView hidden lastPosition=" + lastPosition);
		}
		super.onWindowVisibilityChanged(visibility);
	}
}
