/*
 * Checks how MySeekBar maps a touch position to progress. It also checks that beepTask, begun
 * twice, reports running, and that after stop no beep thread is left alive; the thread is found by
 * scanning live threads for its class name.
 */
package com.syvoto.treadmill.ui.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seek bar drawn from bitmaps, and the start's beeps. */
@RunWith(RobolectricTestRunner.class)
public class ElementsTest {

	private static void touch(MySeekBar bar, int action, int x) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same; the y of 10 lies inside the 40-pixel-high bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 10, 0));
	}

	@Test
	public void seekBarTakesItsProgressFromTheLeftPadding() {
		MySeekBar bar = new MySeekBar(RuntimeEnvironment.getApplication());
		bar.setMax(100);
		bar.layout(0, 0, 400, 40);
		// 325 pixels between the paddings of 30 and 45.
		touch(bar, MotionEvent.ACTION_DOWN, 31);
		// 31 is 1 pixel past the left padding: 1 / 325 × 100 rounds down to 0.
		assertEquals(0, bar.getProgress());
		touch(bar, MotionEvent.ACTION_UP, 323);
		// 323 − 30 = 293 pixels, and 293 / 325 × 100 = 90.2, kept as 90.
		assertEquals(90, bar.getProgress());
	}

	private static boolean beeping() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matched by the end of the class name, since the thread class is nested in beepTask.
			if (t.getClass().getName().endsWith("beepTask$BeepThread") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void beepsBegunTwiceRunOnceAndStop() {
		beepTask.begin();
		// The second begin comes while the first is still running.
		beepTask.begin();
		assertTrue(beepTask.beRunning());
		assertTrue(beepTask.stop());
		assertFalse(beepTask.beRunning());
		assertFalse(beeping());
	}
}
