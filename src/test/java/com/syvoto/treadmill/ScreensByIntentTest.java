/*
 * Drives screens that are reached only by an explicit intent, each opened through launch, which
 * builds the activity with Robolectric, runs it to resumed and idles the shared AppHost. Tests
 * then read views, send key broadcasts or clicks, and step the main looper by hand where animation
 * timing matters. Two tests compare drawable resource ids through Robolectric shadows rather than
 * pixels. The lifecycle tests end by destroying the activity to check that MachineManager's mode
 * is set back to normal. Files written under DataManager's external path are the input for the
 * manual screen.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.lannera.machine.KeyMap;
import com.lannera.machine.MachineManager;
import com.lannera.utility.utility;
import com.syvoto.treadmill.service.FloatService;
import com.syvoto.treadmill.ui.dynamicmetro.MetroCellsList;
import com.syvoto.treadmill.ui.dynamicmetro.MetroConfig;
import com.syvoto.treadmill.ui.dynamicmetro.MetroConfigs;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayoutChildView;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.syvoto.treadmill.ui.machine.CheckKeyBoardActivity;
import com.syvoto.treadmill.ui.machine.RefuelActivity;
import com.syvoto.treadmill.ui.mount.MountActivity;
import com.syvoto.treadmill.ui.scene.SceneActivity;
import com.syvoto.treadmill.ui.system.SystemActivity;
import com.syvoto.treadmill.ui.user.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/** The screens the manifest declares but nothing in the app starts, each started by intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensByIntentTest {

	/**
	 * One host per test instance; its app is the context for every intent built here.
	 */
	private final AppHost host = new AppHost();

	private <T extends Activity> ActivityController<T> launch(Class<T> cls) {
		// setup() takes the activity through create, start and resume before host.idle runs, so
		// callers get a screen that is already laid out. The controller is returned so later
		// lifecycle steps can be driven by the test.
		ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(host.app, cls)).setup();
		host.idle(100);
		return c;
	}

	private static void write(File f, String text) throws Exception {
		// Missing parent folders are made first, since the external data path may not exist yet in
		// a fresh run.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String text(Activity a, int id) {
		// The id must name a TextView; any other id throws a NullPointerException or
		// ClassCastException here.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(View v) {
		// Robolectric records which resource a drawable was made from, so comparing this with
		// R.drawable ids checks a button's state without looking at pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void manualFromExternalDataFolderIsShown() throws Exception {
		// The manual's name follows the default locale's language, so the test matches whatever
		// locale the JVM runs with.
		String name = "manual_" + Locale.getDefault().getLanguage();
		File internal = new File(DataManager.getInternalDataPath());
		// The internal copies are removed first; otherwise the later reads could pass on files
		// left by an earlier run instead of ones the screen copied.
		new File(internal, name + ".html").delete();
		new File(internal, name + ".files/p.png").delete();
		write(new File(DataManager.getExternalDataPath(), name + ".html"), "<html>stick</html>");
		write(new File(DataManager.getExternalDataPath(), name + ".files/p.png"), "png");
		ManualActivity manual = launch(ManualActivity.class).get();
		String url = shadowOf((WebView) manual.findViewById(R.id.webView_manual)).getLastLoadedUrl();
		// The web view loads the internal copy, not the external file, and the page and its files
		// folder must both arrive with their content unchanged.
		assertEquals("file://" + new File(internal, name + ".html"), url);
		assertEquals("<html>stick</html>", read(new File(internal, name + ".html")));
		assertEquals("png", read(new File(internal, name + ".files/p.png")));
	}

	@Test
	public void checkKeyBoardLightsEachConsoleKey() {
		// The key grid depends on the selected model, so the model is set before the screen opens.
		host.useModel("DK05AH");
		ActivityController<CheckKeyBoardActivity> c = launch(CheckKeyBoardActivity.class);
		CheckKeyBoardActivity check = c.get();
		MachineManager mm = MachineManager.getInstance(check);
		// Opening the screen switches the machine into key-check mode; destroying it must restore
		// normal mode, checked at the end.
		assertEquals(MachineManager.MODE_CHECKKEY, mm.getMMode());
		ViewGroup grid = (ViewGroup) check.findViewById(R.id.gridLayout1);
		ArrayList<KeyMap.KeyName> keys = KeyMap.getEnableKey();
		// One tile per enabled key, in the same order as KeyMap lists them.
		assertEquals(keys.size(), grid.getChildCount());
		for (int i = 0; i < keys.size(); i++) {
			Button tile = (Button) grid.getChildAt(i);
			assertEquals(keys.get(i).name, tile.getText().toString());
			assertEquals(R.drawable.btn_ok, background(tile));
			// As MachineService reports a key frame: the command type, then the key type.
			new UIBroadcast(host.app).sendKeyFromThread((byte) 0x17, keys.get(i).key);
			// The broadcast is sent as if from another thread, so the host idles before the tile's
			// background is read.
			host.idle(40);
			assertEquals(R.drawable.btn_ok_focus, background(tile));
		}
		check.findViewById(R.id.btn_ok).performClick();
		// OK resets the tiles: the first one, lit in the loop, is back to its plain background.
		assertEquals(R.drawable.btn_ok, background(grid.getChildAt(0)));
		check.findViewById(R.id.btn_cancel).performClick();
		assertTrue(check.isFinishing());
		c.pause().stop().destroy();
		assertEquals(MachineManager.MODE_NORMAL, mm.getMMode());
	}

	@Test
	public void refuelShowsOilFiguresAndRefuels() {
		host.useModel("DK01A");
		ActivityController<RefuelActivity> c = launch(RefuelActivity.class);
		RefuelActivity refuel = c.get();
		MachineManager mm = MachineManager.getInstance(refuel);
		// While the refuel screen is open the machine is disabled.
		assertEquals(MachineManager.MODE_DISABLE, mm.getMMode());
		// The expected text is built as the screen formats it: the oil distance trimmed by
		// utility.doubletrim to 2 places, then " km".
		String last = utility.doubletrim(mm.getOilLast(), 2) + " km";
		assertEquals(last, text(refuel, R.id.txt_lastdistance));
		assertEquals("20.0 km", text(refuel, R.id.txt_step));
		assertEquals("30", text(refuel, R.id.txt_value));
		refuel.findViewById(R.id.btn_refuel).performClick();
		// With this model's figures a refuel click leaves both texts as they were.
		assertEquals(last, text(refuel, R.id.txt_lastdistance));
		assertEquals("20.0 km", text(refuel, R.id.txt_step));
		c.pause().stop().destroy();
		assertEquals(MachineManager.MODE_NORMAL, mm.getMMode());
	}

	@Test
	public void mountLaysOutSevenTilesThatFlipWhenTapped() throws Exception {
		MountActivity mount = launch(MountActivity.class).get();
		// Drawing forces a layout pass, which gives the tiles the positions read below.
		AppHost.draw(mount, new File("target/mount.png"));
		ViewGroup metro = (ViewGroup) mount.findViewById(R.id.metro_layout);
		assertEquals(7, metro.getChildCount());
		// A 1280-wide grid has 320-pixel cells; each tile is inset by 4 on every side.
		String[] names = { "i1", "i2", "i3", "ii1", "ii2", "ii3", "ii4" };
		// Each entry is {row, column, span in cells} for the tile of the same index in names. For
		// i2, {0, 1, 2}: left 1*320+4 = 324, top 0*320+4 = 4, width 2*320-8 = 632.
		int[][] cells = { { 0, 0, 1 }, { 0, 1, 2 }, { 0, 3, 1 }, { 1, 0, 1 }, { 1, 1, 1 }, { 1, 2, 1 }, { 1, 3, 1 } };
		for (int i = 0; i < 7; i++) {
			MetroLayoutChildView tile = null;
			// Tiles are found by name because the child order need not match the order of names.
			for (int j = 0; j < 7; j++) {
				if (names[i].equals(((MetroLayoutChildView) metro.getChildAt(j)).getMetroButtonName())) {
					tile = (MetroLayoutChildView) metro.getChildAt(j);
				}
			}
			assertEquals("simple" + (i + 1) + "_function", tile.getLayoutName());
			assertEquals(cells[i][1] * 320 + 4, tile.getLeft());
			assertEquals(cells[i][0] * 320 + 4, tile.getTop());
			assertEquals(cells[i][2] * 320 - 8, tile.getWidth());
		}
		MetroLayoutChildView tile = (MetroLayoutChildView) metro.getChildAt(0);
		tile.performClick();
		AppHost.draw(mount, new File("target/mount.png"));
		// The click posts the flip; idling the main looper starts it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tile.isAnimationRunning());
		// Drawn by hand, the window has no frame clock: the host steps the flip to a frame 3.1 s on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		// Asking the animation for its transformation at the advanced clock time lets it see that
		// its duration has passed, so it ends.
		tile.getMetroFunctionView().getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tile.isAnimationRunning());
	}

	/**
	 * Linear search by button name; returns null when no tile has that name.
	 */
	private static MetroLayoutChildView tile(ViewGroup metro, String name) {
		for (int i = 0; i < metro.getChildCount(); i++) {
			if (name.equals(((MetroLayoutChildView) metro.getChildAt(i)).getMetroButtonName())) {
				return (MetroLayoutChildView) metro.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void mountTilesAreDeletedAddedAndClearedOnTheGrid() throws Exception {
		MountActivity mount = launch(MountActivity.class).get();
		AppHost.draw(mount, new File("target/mount.png"));
		MetroLayout metro = (MetroLayout) mount.findViewById(R.id.metro_layout);
		// The cells list is the layout's record of which grid cells are used and which are free.
		MetroCellsList cells = metro.getMetroCellsList();
		// ii1 (cell 1_0) is long-pressed into edit mode and deleted with its delete button (id 1),
		// then i1 is long-pressed.
		MetroLayoutChildView ii1 = tile(metro, "ii1");
		ii1.performLongClick();
		ii1.getMetroFunctionView().findViewById(1).performClick();
		tile(metro, "i1").performLongClick();
		// Seven tiles less ii1 leaves six, and its cell 1_0 is no longer marked used.
		assertEquals(6, metro.getChildCount());
		assertNull(cells.getUsedCellByRowCol(1, 0));
		// i3's cell is not free, and asking for it adds no row.
		assertNull(cells.getNullCellByRowCol(0, 3, true));
		assertEquals(3, cells.getCrrentRowCount());
		// A tile with no layout of its own shows its name.
		MetroConfig config = new MetroConfig("i8");
		config.setFirstCellId("1_0");
		// The new tile goes into cell 1_0, the one ii1 freed.
		metro.addView(config);
		assertEquals("i8", ((TextView) tile(metro, "i8").findViewById(R.id.function1_textview)).getText().toString());
		MetroConfigs configs = MetroConfigs.newInstance(mount);
		// Clearing i8 alone empties the store, so after this sequence i8 is the only config it
		// holds.
		configs.clearConfig("i8");
		assertTrue(configs.getAllConfig().isEmpty());
	}

	@Test
	public void testScreenOpensWhatItsButtonsNameAndShowsTheBarWhileInFront() {
		// The host is started and its services bound first, so FloatService exists and reports the
		// bar hidden before the test screen appears.
		host.start("DK05AH");
		host.bindServices();
		assertEquals(View.INVISIBLE, FloatService.last_visible);
		// Not host.idle: the host would take the bind for a start and create a second FloatService.
		ActivityController<TestActivity> c = Robolectric.buildActivity(TestActivity.class, new Intent(host.app, TestActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		TestActivity test = c.get();
		// Resuming the test screen shows the bar; the pause, stop and restart steps below check
		// that it follows the screen into and out of the front.
		assertEquals(View.VISIBLE, FloatService.last_visible);
		assertTrue(test.findViewById(R.id.main_date) != null);
		int[] buttons = { R.id.btn_start, R.id.btn_scene, R.id.btn_smart, R.id.btn_user, R.id.btn_setting };
		// Matched by index with buttons: both start and smart open RunActivity.
		Class<?>[] opens = { RunActivity.class, SceneActivity.class, RunActivity.class, UserActivity.class, SystemActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			test.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start only.
			assertEquals(opens[i].getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
		}
		c.pause().stop();
		assertEquals(View.INVISIBLE, FloatService.last_visible);
		c.restart().start().resume();
		assertEquals(View.VISIBLE, FloatService.last_visible);
		c.pause().stop().destroy();
		assertEquals(View.INVISIBLE, FloatService.last_visible);
	}
}
