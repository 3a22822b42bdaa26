/*
 * Checks MainActivity after a DK05AH start. Each home and tool button starts its screen, the sound
 * pool plays a sample only once it has loaded, and the app pages list only launcher apps that the
 * model's appconfig.xml lets through. assertOpens empties the started-activity queue, clicks, and
 * reads the next start. install registers a launcher package with Robolectric's package manager,
 * while touch and find send events to views and search them. The last test reuses a MetroAdapter
 * row for a second tile and checks that the tile's image belongs to the tile the row now shows.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.SoundPool;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.syvoto.treadmill.ui.main.MetroAdapter;
import com.syvoto.treadmill.ui.main.MetroBean;
import com.syvoto.treadmill.ui.scene.SceneActivity;
import com.syvoto.treadmill.ui.smart.SmartActivity;
import com.syvoto.treadmill.ui.statistic.StatisticsActivity;
import com.syvoto.treadmill.ui.system.SystemActivity;
import com.syvoto.treadmill.ui.user.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The home pages' buttons open their screens; the app pages show the apps appconfig lets through. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeAndToolButtonsOpenTheirScreens() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		MainActivity main = host.start("DK05AH");
		assertOpens(host, main, R.id.btn_scene, SceneActivity.class);
		assertOpens(host, main, R.id.btn_start, RunActivity.class);
		assertOpens(host, main, R.id.btn_smart, SmartActivity.class);
		assertOpens(host, main, R.id.btn_user, UserActivity.class);
		assertOpens(host, main, R.id.btn_setting, SystemActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.adv_pager);
		// The data, helper and second settings buttons sit on the pager's last page, so that page
		// is shown and laid out before they are clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		host.idle(100);
		assertOpens(host, main, R.id.btn_data, StatisticsActivity.class);
		assertOpens(host, main, R.id.btn_helper, StatisticsActivity.class);
		assertOpens(host, main, R.id.btn_setting2, SystemActivity.class);
	}

	/** play sounds the sample once it has loaded: a SoundPool plays nothing before. */
	@Test
	public void playSoundsTheSampleOnceItHasLoaded() throws Exception {
		AppHost.newProcess();
		MainActivity main = new AppHost().start("DK05AH");
		main.play(main, R.raw.keydown);
		// pool is private, so reflection reads it to reach its ShadowSoundPool.
		Field pool = MainActivity.class.getDeclaredField("pool");
		pool.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(main));
		// Before the load callback, nothing has played.
		assertFalse(sounds.wasResourcePlayed(R.raw.keydown));
		// Reporting a successful load is what makes the earlier play request sound.
		sounds.notifyResourceLoaded(R.raw.keydown, true);
		assertTrue(sounds.wasResourcePlayed(R.raw.keydown));
	}

	/**
	 * The empty loop drains earlier starts so the read after the click returns the start this
	 * click made; a click that starts nothing fails with a NullPointerException.
	 */
	private static void assertOpens(AppHost host, Activity main, int button, Class<?> screen) {
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}
		main.findViewById(button).performClick();
		assertEquals(screen.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void appPagesShowWhitelistedAppsAndATileStartsItsApp() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		install(host, "org.example.music", "Music Box");
		install(host, "org.example.game", "Game");
		// the model's appconfig lets through only apps named like "Music"
		File config = new File(DataManager.getInternalDataPath() + "/machines/DK05AH/appconfig.xml");
		config.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(config);
		// Written as UTF-8 bytes because the tag names are not ASCII.
		out.write("<app><过滤类型>白名单</过滤类型><程序名>Music</程序名></app>".getBytes("UTF-8"));
		out.close();
		// The finally removes the file, then the DK05AH and machines directories; File.delete
		// removes a directory only when it is empty.
		try {
			MainActivity main = host.start("DK05AH");
			ViewPager pager = (ViewPager) main.findViewById(R.id.adv_pager);
			// Page 1 of the pager holds the app tiles.
			pager.setCurrentItem(1);
			host.idle(100);
			List<String> shown = AppHost.draw(main, new File("target/home-apps.png"));
			assertTrue(shown.toString(), shown.contains("text text: Music Box"));
			assertFalse(shown.toString(), shown.toString().contains("Game"));
			// The label is found by its text, and the icon is the R.id.image view under the same
			// parent.
			View tile = find(pager, "Music Box");
			ImageView image = (ImageView) ((ViewGroup) tile.getParent()).findViewById(R.id.image);
			// A tap, and a press the pager takes over for a swipe, leave the app's icon on its tile.
			touch(image, MotionEvent.ACTION_DOWN);
			touch(image, MotionEvent.ACTION_UP);
			assertNotNull(image.getDrawable());
			touch(image, MotionEvent.ACTION_DOWN);
			touch(image, MotionEvent.ACTION_CANCEL);
			assertNotNull(image.getDrawable());
			// The click starts the package's Main activity, the launcher component install
			// registered.
			image.performClick();
			Intent started = shadowOf(host.app).getNextStartedActivity();
			assertEquals(new ComponentName("org.example.music", "org.example.music.Main"), started.getComponent());
		} finally {
			config.delete();
			config.getParentFile().delete();
			config.getParentFile().getParentFile().delete();
		}
	}

	@Test
	public void aTileRowShownAgainForAnotherTileSwapsItsOwnImages() throws Exception {
		AppHost.newProcess();
		MainActivity main = new AppHost().start("DK05AH");
		List<MetroBean> beans = Arrays.asList(new MetroBean(R.color.nowpublic, "a", R.drawable.metro_level, null),
				new MetroBean(R.color.clean, "b", R.drawable.main_data, null));
		MetroAdapter adapter = new MetroAdapter(beans, main);
		GridView grid = new GridView(main);
		// As a grid scrolled on: the row made for the first tile is given to the second.
		View row = adapter.getView(1, adapter.getView(0, null, grid), grid);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		touch(image, MotionEvent.ACTION_DOWN);
		touch(image, MotionEvent.ACTION_UP);
		// After press and release, the image is the second tile's main_data, not the metro_level
		// left over from the row's first use.
		assertEquals(R.drawable.main_data, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	private static void touch(View v, int action) {
		// Down time and event time are both now; the event is at (10, 10) in the view's
		// coordinates with no meta state.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	private static View find(View v, String text) {
		// Depth-first; returns the first TextView in child order whose text equals text, or null.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Registers pkg with a label and an activity pkg.Main whose filter answers MAIN with LAUNCHER,
	 * so a query for launcher apps finds it.
	 */
	private static void install(AppHost host, String pkg, String label) {
		ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(activity, filter);
	}
}
