package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannera.data.DataBroadcast;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.machine.MachineManager;
import com.syvoto.treadmill.ui.aerobic.AerobicActivity;
import com.syvoto.treadmill.ui.custom.CustomActivity;
import com.syvoto.treadmill.ui.dslv.DragSortListView;
import com.syvoto.treadmill.ui.element.MyDialog;
import com.syvoto.treadmill.ui.element.WheelView;
import com.syvoto.treadmill.ui.fast.FastActivity;
import com.syvoto.treadmill.ui.level.LevelActivity;
import com.syvoto.treadmill.ui.smart.SmartActivity;
import com.syvoto.treadmill.ui.strenuous.StrenuousActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

/**
 * The program screens SmartActivity opens: a tile (or Custom's Start) opens RunActivity on its
 * program, and once started the motor board of DK05AH (485-A) gets each piece's speed and
 * incline in turn as the machine's clock passes the piece's minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {

	private final AppHost host = new AppHost();

	/** No run of an earlier test goes on, and the board's record starts empty. */
	@Before
	public void setUp() {
		tearDown();
		AppHost.device("event.out").delete();
	}

	@After
	public void tearDown() {
		MachineManager.getInstance(host.app).stop(false);
	}

	/** Waits until the motor board has been sent the frames, and says whether it was. */
	private boolean sent(String frames) throws Exception {
		for (int i = 0; i < 50 && !AppHost.output("event.out").contains(frames); i++) {
			host.idle(100);
		}
		return AppHost.output("event.out").contains(frames);
	}

	/**
	 * Starts the app on DK05AH. The boot asks for a model only on the first start in a JVM, so
	 * the model is picked again on MachineActivity, as the device page lets a user do.
	 */
	private MainActivity start() {
		MainActivity main = host.start("DK05AH");
		host.useModel("DK05AH");
		host.bindServices();
		return main;
	}

	/** Starts the app and opens a program screen with SmartActivity's button. */
	private <T extends Activity> T openProgram(int button, Class<T> cls) {
		MainActivity main = start();
		main.findViewById(R.id.btn_smart).performClick();
		SmartActivity smart = host.open(SmartActivity.class);
		smart.findViewById(button).performClick();
		return host.open(cls);
	}

	/** Lays the screen out as the console shows it and returns the pager's first page of tiles. */
	private static ViewGroup firstPage(Activity activity, int pager) throws Exception {
		AppHost.draw(activity, new File("target/programs/" + activity.getClass().getSimpleName() + ".png"));
		return (ViewGroup) ((ViewPager) activity.findViewById(pager)).getChildAt(0);
	}

	/** Presses RunActivity's start and waits out the countdown until the run has begun. */
	private RunActivity startRun() {
		RunActivity run = host.open(RunActivity.class);
		run.findViewById(R.id.btn_start).performClick();
		for (int i = 0; i < 100 && !MachineManager.getInstance(run).isStarted(); i++) {
			host.idle(100);
		}
		return run;
	}

	/** Moves the machine's clock on, as the program's minutes pass. */
	private static void runFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void eachShippedModelLoadsTheProgramsItsScreensNeed() {
		host.start("DK01A");
		for (String model : new String[] { "DK01A", "DK05AH" }) {
			host.useModel(model);
			PieceDataManager data = PieceDataManager.getInstance();
			int slim = data.getArray(User.ModeType.MODE_SLIM).getBulkCount();
			int strenuous = data.getArray(User.ModeType.MODE_STRENUOUS).getBulkCount();
			int level = data.getArray(User.ModeType.MODE_CHALLENGE).getBulkCount();
			assertTrue(model, data.getArray(User.ModeType.MODE_AEROBIC).getBulkCount() >= 8);
			assertTrue(model, slim > 0 && slim <= 12 && strenuous > 0 && strenuous <= 12 && level > 0 && level <= 24);
			// A piece's <time> is in minutes and runs in seconds.
			assertEquals(120, data.getArray(User.ModeType.MODE_SLIM).getBulk(0).getPiece(0).Time);
		}
	}

	@Test
	public void fastTileRunsItsProgramPieceByPiece() throws Exception {
		FastActivity fast = openProgram(R.id.btn_slim, FastActivity.class);
		ViewGroup page = firstPage(fast, R.id.fast_pager);
		assertEquals(6, page.getChildCount());
		ColumnChartView chart = (ColumnChartView) page.getChildAt(1).findViewById(R.id.chart_fast);
		assertEquals(5, chart.getColumnChartData().getColumns().size());
		page.getChildAt(1).performClick();
		startRun();
		// slim.xml program 2: 4.0 km/h at incline 1 for 2 minutes, then 6.5 km/h at 3.
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:040][SETINC:010]"));
		assertFalse(AppHost.output("event.out").contains("[SETSPD:065]"));
		runFor(121);
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:065][SETINC:030]"));
	}

	@Test
	public void aerobicTileRunsItsProgramPieceByPiece() throws Exception {
		AerobicActivity aerobic = openProgram(R.id.btn_aerobic, AerobicActivity.class);
		ViewGroup page = firstPage(aerobic, R.id.formula_pager);
		assertEquals(8, page.getChildCount());
		assertNotNull(((ImageView) page.getChildAt(0).findViewById(R.id.image)).getDrawable());
		page.getChildAt(0).performClick();
		startRun();
		// aerobic.xml program 1: 3.0 km/h flat for 3 minutes, then 5.0 km/h at 1.
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:030][SETINC:000]"));
		runFor(181);
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:050][SETINC:010]"));
	}

	@Test
	public void strenuousTileRunsItsProgramPieceByPiece() throws Exception {
		StrenuousActivity strenuous = openProgram(R.id.btn_strenuous, StrenuousActivity.class);
		ViewGroup page = firstPage(strenuous, R.id.strenuous_pager);
		assertEquals(6, page.getChildCount());
		ComboLineColumnChartData chart = ((ComboLineColumnChartView) page.getChildAt(1)
				.findViewById(R.id.chart_strenuous)).getComboLineColumnChartData();
		// Speed columns and an incline line, one point a piece: 3, 5, 7, 5, 3.
		assertEquals(5, chart.getColumnChartData().getColumns().size());
		assertEquals(7f, chart.getLineChartData().getLines().get(0).getValues().get(2).getY(), 0f);
		page.getChildAt(1).performClick();
		startRun();
		// strenuous.xml program 2: 5.0 km/h at 3 for 2 minutes, then 8.5 km/h at 5.
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:050][SETINC:030]"));
		runFor(121);
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:085][SETINC:050]"));
	}

	@Test
	public void levelTilesAboveTheUsersLevelAreLocked() throws Exception {
		MainActivity main = start();
		User user = DataManager.getInstance(main).getUser().clone();
		user.Level = 3;
		DataManager.getInstance(main).updateUser(user);
		main.findViewById(R.id.btn_smart).performClick();
		host.open(SmartActivity.class).findViewById(R.id.btn_level).performClick();
		LevelActivity level = host.open(LevelActivity.class);
		ViewGroup page = firstPage(level, R.id.level_pager);
		assertEquals(8, page.getChildCount());
		assertFalse(page.getChildAt(3).findViewById(R.id.chart_fast).isShown());
		page.getChildAt(3).performClick();
		assertNull(shadowOf(host.app).getNextStartedActivity());
		assertTrue(page.getChildAt(2).findViewById(R.id.chart_fast).isShown());
		page.getChildAt(2).performClick();
		startRun();
		// level.xml level 3: 4.0 km/h at 1 for 2 minutes, then 6.0 km/h at 2.
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:040][SETINC:010]"));
		runFor(121);
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:060][SETINC:020]"));
	}

	/**
	 * Drags the wheel by whole rows (up for positive rows) and lets go, as a finger would: the
	 * finger travels the rows plus the touch slop, which the wheel takes before it scrolls.
	 */
	private static void turn(WheelView wheel, int rows) {
		int slop = ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop();
		int dy = rows * wheel.getHeight() / 3 + (rows > 0 ? slop : -slop);
		int x = wheel.getWidth() / 2;
		int y = wheel.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		}
		// Held still before letting go, so the wheel snaps without a fling.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Touches the list at the middle of the row's view with this id and moves the finger to another row. */
	private static void touch(DragSortListView list, int row, int id, int toRow) {
		View v = list.getChildAt(row).findViewById(id);
		Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
		list.offsetDescendantRectToMyCoords(v, r);
		int y = list.getChildAt(toRow).getTop() + list.getChildAt(toRow).getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, r.centerX(), y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(DragSortListView list, int row) {
		View v = list.getChildAt(row);
		return ((TextView) v.findViewById(R.id.time)).getText() + " " + ((TextView) v.findViewById(R.id.speed)).getText()
				+ " " + ((TextView) v.findViewById(R.id.slope)).getText();
	}

	@Test
	public void customPiecesArePickedMovedRemovedAndRun() throws Exception {
		CustomActivity custom = openProgram(R.id.btn_custom, CustomActivity.class);
		AppHost.draw(custom, new File("target/programs/CustomActivity.png"));
		WheelView time = (WheelView) custom.findViewById(R.id.whell_time);
		WheelView speed = (WheelView) custom.findViewById(R.id.whell_speed);
		WheelView slope = (WheelView) custom.findViewById(R.id.whell_slope);
		DragSortListView list = (DragSortListView) custom.findViewById(R.id.cutstom_list);
		// 3 minutes at 3.0 km/h and incline 2; 3 minutes at 5.0 and 3; 1 minute at 4.0 and 4.
		turn(time, 2);
		turn(speed, 4);
		turn(slope, 2);
		custom.findViewById(R.id.btn_add).performClick();
		turn(speed, 4);
		turn(slope, 1);
		custom.findViewById(R.id.btn_add).performClick();
		turn(time, -2);
		turn(speed, -2);
		turn(slope, 1);
		custom.findViewById(R.id.btn_add).performClick();
		AppHost.draw(custom, new File("target/programs/CustomActivity.png"));
		String min = custom.getString(R.string.unit_txt_minute);
		String deg = custom.getString(R.string.unit_txt_degree);
		assertEquals(3, list.getChildCount());
		assertEquals("3.0  " + min + " 3.0  km/h 2  " + deg, row(list, 0));
		assertEquals("1.0  " + min + " 4.0  km/h 4  " + deg, row(list, 2));
		// The first piece is dragged by its handle to the last place, then the middle one removed.
		touch(list, 0, R.id.drag_handle, 2);
		AppHost.draw(custom, new File("target/programs/CustomActivity.png"));
		assertEquals(3, list.getChildCount());
		assertEquals("3.0  " + min + " 3.0  km/h 2  " + deg, row(list, 2));
		touch(list, 1, R.id.click_remove, 1);
		AppHost.draw(custom, new File("target/programs/CustomActivity.png"));
		assertEquals(2, list.getChildCount());
		assertEquals("3.0  " + min + " 5.0  km/h 3  " + deg, row(list, 0));
		custom.findViewById(R.id.btn_start).performClick();
		TimeBulkArray.TimeBulk saved = PieceDataManager.getInstance().getArray(User.ModeType.MODE_CUSTOM).getBulk(0);
		assertEquals(2, saved.getPieceCount());
		assertEquals(180, saved.getPiece(1).Time);
		RunActivity run = startRun();
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:050][SETINC:030]"));
		runFor(181);
		assertTrue(AppHost.output("event.out"), sent("[SETSPD:030][SETINC:020]"));
		// The run ends when the last piece's minutes are over.
		runFor(181);
		for (int i = 0; i < 50 && MachineManager.getInstance(run).isStarted(); i++) {
			host.idle(100);
		}
		assertFalse(MachineManager.getInstance(run).isStarted());
	}

	@Test
	public void customStartWithNoPieceDoesNothing() throws Exception {
		CustomActivity custom = openProgram(R.id.btn_custom, CustomActivity.class);
		TimeBulkArray programs = PieceDataManager.getInstance().getArray(User.ModeType.MODE_CUSTOM);
		TimeBulkArray.TimeBulk before = programs.getBulk(0);
		custom.findViewById(R.id.btn_start).performClick();
		assertNull(shadowOf(host.app).getNextStartedActivity());
		assertSame(before, programs.getBulk(0));
	}

	@Test
	public void programMissingForTheModelShowsNoDataDialog() throws Exception {
		FastActivity fast = openProgram(R.id.btn_slim, FastActivity.class);
		ViewGroup page = firstPage(fast, R.id.fast_pager);
		// The model's programs are loaded again, from files that lack them.
		PieceDataManager.getInstance().init(fast, AppHost.dataPath(), "none");
		try {
			page.getChildAt(0).performClick();
			RunActivity run = host.open(RunActivity.class);
			run.findViewById(R.id.btn_start).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			MyDialog dialog = (MyDialog) ShadowDialog.getLatestDialog();
			assertEquals(run.getString(R.string.slim_txt_nodata),
					((TextView) dialog.findViewById(R.id.txt_dialog_info)).getText().toString());
			host.idle(500);
			assertFalse(MachineManager.getInstance(run).isStarted());
			assertFalse(AppHost.output("event.out").contains("[SETSPD:040]"));
		} finally {
			PieceDataManager.getInstance().init(fast, AppHost.dataPath(), "DK05AH");
		}
	}

	/** A program file with a syntax error, here a piece not closed, is reported and none of its programs are kept. */
	@Test
	public void programFileWithASyntaxErrorIsReportedAndKeepsNoPrograms() throws Exception {
		File file = new File(AppHost.dataPath(), "machines/typo/aerobic.xml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<aerobic>\n"
				+ "\t<bulk><piece><speed>30</speed><slope>0</slope><time>2</time></piece></bulk>\n"
				+ "\t<bulk><piece><speed>50</speed><slope>0</slope><time>3</time></bulk>\n</aerobic>\n").getBytes("UTF-8"));
		try {
			TimeBulkArray programs = new TimeBulkArray();
			programs.init(host.app, AppHost.dataPath(), "machines/typo/aerobic.xml");
			assertEquals(0, programs.getBulkCount());
			java.util.List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
			assertEquals(DataBroadcast.MSG_FITNESS_DATA_ERROR, sent.get(sent.size() - 1).getIntExtra("msgtype", 0));
		} finally {
			file.delete();
			file.getParentFile().delete();
		}
	}
}
