/*
 * Runs the app as a DK05AH with its services bound, starts a normal run, and checks that the
 * FloatService bar becomes visible and shows the machine's time, distance, calories and heart
 * rate. The run's clock is moved on ten minutes through the main looper, and short idle loops wait
 * for the machine and then the bar to catch up. The bar's Back button is checked against the key
 * handler's enable switch by watching the key.out device file. Its Home button is then pressed
 * over the run screen.
 */
package com.syvoto.treadmill.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lannera.machine.MachineManager;
import com.syvoto.treadmill.AppHost;
import com.syvoto.treadmill.MainActivity;
import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.ui.element.ViewNumberTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** The floating bar shows the run's figures; its Back and Home buttons act. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {

	/**
	 * Reads the number of the ViewNumberTitle inside one bar item.
	 */
	private static long shown(FloatService bar, int item) {
		return ((ViewNumberTitle) bar.mFloatTopLayout.findViewById(item).findViewById(R.id.num_number)).getNumber();
	}

	@Test
	public void barShowsRunFiguresAndItsButtonsAct() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		MainActivity main = host.start("DK05AH");
		host.bindServices();
		FloatService bar = null;
		// bindServices fills host.services; if no FloatService is among them, bar stays null and
		// its first use throws.
		for (Service s : host.services) {
			if (s instanceof FloatService) {
				bar = (FloatService) s;
			}
		}
		MachineManager mm = MachineManager.getInstance(main);
		// The bar stays hidden until a run starts.
		assertEquals(View.INVISIBLE, bar.mFloatTopLayout.getVisibility());

		assertTrue(mm.startNormal());
		AppHost.feed("uartComm.in", 0x16, 72);
		// Waits at most 100 idles of 20 ms for the fed bytes to show up as a heart rate of 72.
		for (int i = 0; i < 100 && mm.getHeartrate() != 72; i++) {
			host.idle(20);
		}
		// ten minutes of the run go by at once; the clock then stands while the figures arrive
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// Ten minutes are 600 s, which the bar shows as its time figure.
		for (int i = 0; i < 100 && shown(bar, R.id.float_item_time) != 600; i++) {
			host.idle(20);
		}
		assertEquals(View.VISIBLE, bar.mFloatTopLayout.getVisibility());
		assertEquals(600, shown(bar, R.id.float_item_time));
		assertEquals(600, mm.getTime());
		// The bar shows distance in hundredths, so 1.234 km would read 123.
		assertEquals((int) (mm.getDistance() * 100), shown(bar, R.id.float_item_distance));
		// Calories are compared truncated to a whole number.
		assertEquals((long) mm.getCalorie(), shown(bar, R.id.float_item_calorie));
		assertEquals(72, shown(bar, R.id.float_item_hearrate));

		// Back hands the back key to the system, unless keys are off (as under an error screen)
		File keys = AppHost.device("key.out");
		// Deleting the file first lets its existence show whether a key was sent.
		keys.delete();
		KeyHander.getKeyHanderInstance().setKeyEnalble(false);
		bar.mFloatTopLayout.findViewById(R.id.float_top_back).performClick();
		host.idle(300);
		assertFalse(keys.exists());
		KeyHander.getKeyHanderInstance().setKeyEnalble(true);
		bar.mFloatTopLayout.findViewById(R.id.float_top_back).performClick();
		host.idle(300);
		// With keys on, a single byte of 1 is written to key.out.
		assertArrayEquals(new byte[] { 1 }, Files.readAllBytes(keys.toPath()));

		// Home over the run screen closes it and brings up the home screen; the run goes on
		main.findViewById(R.id.btn_start).performClick();
		RunActivity run = host.open(RunActivity.class);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(host.app, RunActivity.class);
		// The shadowed ActivityManager reports RunActivity as the top task, which is the case the
		// Home press is meant to meet here.
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		bar.mFloatTopLayout.findViewById(R.id.float_top_home).performClick();
		assertTrue(run.isFinishing());
		Intent home = shadowOf(host.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// With CLEAR_TOP, the started home screen clears whatever lies above an existing
		// MainActivity.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Leaving the run screen does not stop the machine.
		assertTrue(mm.isStarted());
	}
}
