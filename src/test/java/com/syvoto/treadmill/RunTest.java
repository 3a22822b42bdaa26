/*
 * Runs on DK05AH under Robolectric, each started the way a user would start it: from a screen
 * button, a program tile, or the console's start key fed in as board input. Every test checks
 * three things: the frames in the motor board's output record, the numbers on the float bar, and
 * what is stored for the user and the machine. setUp drops the static singletons so each test gets
 * a fresh boot. countdown() must be called after each start press, and runFor() moves the clock
 * the run reads. shown() reads the float bar out of the windows the window manager holds.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.lannera.data.ExercisePiece;
import com.lannera.data.User;
import com.lannera.data.database.DatabaseInterface;
import com.lannera.data.database.dMachine;
import com.lannera.machine.MachineManager;
import com.lannera.system.iMutexLock;
import com.syvoto.treadmill.ui.element.GifDialog;
import com.syvoto.treadmill.ui.fast.FastActivity;
import com.syvoto.treadmill.ui.element.ViewNumberTitle;
import com.syvoto.treadmill.ui.mode.ModeActivity;
import com.syvoto.treadmill.ui.scene.SceneActivity;
import com.syvoto.treadmill.ui.smart.SmartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;

/**
 * Runs started from the app's screens on DK05AH drive its 485-A motor board, show their data on
 * the float bar and are saved.
 */
@RunWith(RobolectricTestRunner.class)
public class RunTest {

	/**
	 * Frames the board gets when the belt is stopped, at speed 0 and incline 0; tests check that
	 * the record ends with them once a run is over.
	 */
	private static final String STOP = "[SETSPD:000][SETINC:000]";

	private AppHost host;
	private MainActivity main;
	/**
	 * Fetched only after the new boot, because dropSingletons clears the static field that
	 * getInstance returns.
	 */
	private MachineManager mm;

	/**
	 * Starts as a new process would: the app's singletons from an earlier test in this JVM are
	 * dropped (a new DataManager's loading thread starts the boot), no run and no run screen.
	 */
	@Before
	public void setUp() throws Exception {
		// Must come before the new AppHost starts the app, or the start would find the previous
		// test's MachineManager, DataManager and RunActivity.instance.
		dropSingletons();
		// Clears the board's input, so bytes an earlier test fed are not read again by the new
		// boot.
		AppHost.device("uartComm.in").delete();
		host = new AppHost();
		main = host.start("DK05AH");
		host.bindServices();
		mm = MachineManager.getInstance(main);
		// Deleted after the boot, so the record holds only what the test sends; the startsWith
		// checks on the first run frames rely on this.
		AppHost.device("event.out").delete();
	}

	/** Lets the boards go and leaves no singleton of this test to the next one. */
	@After
	public void tearDown() throws Exception {
		dropSingletons();
	}

	/**
	 * Reads the private static gMachineManager by reflection and calls exit() on it, if set,
	 * before nulling it. It then clears the DataManager and RunActivity statics and releases
	 * iMutexLock, so a lock still held when a test ends does not block the next start.
	 */
	private static void dropSingletons() throws Exception {
		Field machine = MachineManager.class.getDeclaredField("gMachineManager");
		machine.setAccessible(true);
		if (machine.get(null) != null) {
			((MachineManager) machine.get(null)).exit();
		}
		machine.set(null, null);
		DataManager.gDataManager = null;
		RunActivity.instance = null;
		iMutexLock.unLock();
	}

	/** Waits until the countdown dialog has started the run. */
	private void countdown() {
		// Takes the latest dialog, which must be the showing GifDialog. It polls up to 100 times,
		// 100 ms each, for the run to start, then idles 300 ms more so the dialog's dismissal is
		// processed before the final checks.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GifDialog && dialog.isShowing());
		for (int i = 0; i < 100 && !mm.isStarted(); i++) {
			host.idle(100);
		}
		host.idle(300);
		assertTrue(mm.isStarted());
		assertFalse(dialog.isShowing());
	}

	/** Lets the run's clock go on by the given seconds. */
	private void runFor(int seconds) {
		// Advances the system clock the run counts with, not only the looper, then idles so the
		// updates posted for the new time reach the views.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		host.idle(300);
	}

	/** The number the float bar shows in the given item. */
	private long shown(int item) {
		// Walks every view added to the window manager, since the float bar lives in its own
		// window. If several windows hold the item, the last one wins. The result is -1 when none
		// holds it.
		WindowManager wm = (WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE);
		long number = -1;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			View found = v.findViewById(item);
			if (found != null) {
				number = ((ViewNumberTitle) found.findViewById(R.id.num_number)).getNumber();
			}
		}
		return number;
	}

	/**
	 * Calendar.MONTH is zero-based, so March gives 2 and the query asks for month 3.
	 */
	private List<ExercisePiece> todaysPieces(User user) {
		Calendar today = Calendar.getInstance();
		return DataManager.getInstance(main).getUserPieceData(user.ID, today.get(Calendar.YEAR),
				today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void quickStartCountsDownRunsShowsDataAndStops() throws Exception {
		RunActivity run = host.press(main, R.id.btn_start, RunActivity.class);
		run.findViewById(R.id.btn_start).performClick();
		countdown();
		// The run's first frames are 1.0 km/h at incline 5; speeds are sent in tenths of km/h.
		assertTrue(AppHost.output("event.out"), AppHost.output("event.out").startsWith("[SETSPD:010][SETINC:050]"));

		int min = mm.getSpeedUIMin();
		SeekBar speed = (SeekBar) run.findViewById(R.id.seek_speed);
		// The seek bar's progress is offset by the model's UI minimum. Progress 80 - min means 8.0
		// km/h, sent as SETSPD:080, and slope progress 3 - cmdMin means incline 3, sent as
		// SETINC:030.
		speed.setProgress(80 - min);
		((SeekBar) run.findViewById(R.id.seek_slope)).setProgress(3 - mm.getSlopeCmdMin());
		assertTrue(AppHost.output("event.out"), AppHost.output("event.out").endsWith("[SETSPD:080][SETINC:030]"));

		// Bytes fed to the board's input; the heart rate item later shows 72.
		AppHost.feed("uartComm.in", 0x16, 72);
		runFor(30);
		// Distance and calorie are taken at 30 s and must have grown by 60 s, while the time item
		// counts up with the clock.
		long distance = shown(R.id.float_item_distance);
		long calorie = shown(R.id.float_item_calorie);
		assertEquals(30, shown(R.id.float_item_time));
		runFor(30);
		assertEquals(60, shown(R.id.float_item_time));
		assertTrue(shown(R.id.float_item_distance) > distance);
		assertTrue(shown(R.id.float_item_calorie) > calorie);
		assertEquals(72, shown(R.id.float_item_hearrate));

		// Past the model's top speed the board gets nothing and the belt keeps its speed.
		int max = mm.getSpeedUIMax();
		speed.setProgress(max - min);
		String frames = AppHost.output("event.out");
		assertEquals(-1, mm.addSpeed());
		assertEquals(-1, mm.setSpeed(max + 1));
		assertEquals(frames, AppHost.output("event.out"));
		// getSpeed() is in km/h, so it is scaled by 10 and rounded to compare with the limit in
		// tenths; for example 8.0 gives 80.
		assertEquals(max, Math.round(mm.getSpeed() * 10));

		// A second press of the same button stops the run.
		run.findViewById(R.id.btn_start).performClick();
		host.idle(300);
		assertFalse(mm.isStarted());
		assertTrue(AppHost.output("event.out"), AppHost.output("event.out").endsWith(STOP));
	}

	@Test
	public void runStartedByTheStartKeyIsSavedForUserAndMachine() throws Exception {
		// Cloned before the run, so the totals below are compared with the values from before it.
		User user = DataManager.getInstance(main).getUser().clone();
		dMachine machine = DatabaseInterface.getMachine(host.app);
		// The console's start key is fed in as board input; the app opens RunActivity by itself,
		// so the loop polls up to 50 times for it.
		AppHost.feed("uartComm.in", 0x17, 0x63);
		RunActivity run = null;
		for (int i = 0; i < 50 && run == null; i++) {
			host.idle(100);
			run = host.open(RunActivity.class);
		}
		// Lets the newly opened screen's posted work run before countdown() looks for its dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		countdown();

		// Running pieces, one a minute, feed today's statistics while the run goes on.
		runFor(61);
		assertEquals(2, todaysPieces(user).size());
		runFor(120);
		run.findViewById(R.id.btn_start).performClick();
		host.idle(300);
		assertFalse(mm.isStarted());

		// The database piece of the first three minutes, and the run's totals.
		List<ExercisePiece> saved = todaysPieces(user);
		assertEquals(1, saved.size());
		assertEquals(1, saved.get(0).IndexInSection);
		assertEquals(180, saved.get(0).Time);
		assertTrue(saved.get(0).Distance > 0.04);
		// Logging in again reads the user back from storage, so the totals checked below are the
		// saved ones, not the in-memory object.
		assertEquals(DataManager.ERROR_OK, DataManager.getInstance(main).login("guest", "guest"));
		User stored = DataManager.getInstance(main).getUser();
		// The run lasted 61 + 120 = 181 s of clock.
		assertEquals(user.TotalTime + 181, stored.TotalTime);
		assertEquals(user.TotalDistance + mm.getDistance(), stored.TotalDistance, 1e-9);
		// The calorie count is truncated to a whole number before it is added to the stored total.
		assertEquals(user.TotalCalorie + (long) mm.getCalorie(), stored.TotalCalorie);
		assertEquals(machine.TotalTime + 181, DatabaseInterface.getMachine(host.app).TotalTime);
		assertEquals(machine.TotalDistance + mm.getDistance(), DatabaseInterface.getMachine(host.app).TotalDistance, 1e-9);
	}

	@Test
	public void sceneTileRunsItsSceneWithItsVideo() throws Exception {
		// Creates an empty scene2.mp4 so that scene 2's run finds its video. It is deleted in
		// finally so later tests do not see it.
		File video = new File(DataManager.getInternalVideoPath(), "scene2.mp4");
		video.createNewFile();
		try {
			SceneActivity scenes = host.press(main, R.id.btn_scene, SceneActivity.class);
			AppHost.draw(scenes, new File("target/scene-test.png"));
			List<View> tiles = new ArrayList<View>();
			// The visible views with the image id are the scene tiles; index 1 is scene 2, and its
			// parent holds the title text.
			for (View v : all(scenes.getWindow().getDecorView())) {
				if (v.getId() == R.id.image && v.isShown()) {
					tiles.add(v);
				}
			}
			assertEquals(5, tiles.size());
			View tile = (View) tiles.get(1).getParent();
			assertEquals(main.getString(R.string.scene_2), ((TextView) tile.findViewById(R.id.text)).getText().toString());

			tiles.get(1).performClick();
			RunActivity run = host.open(RunActivity.class);
			run.findViewById(R.id.btn_start).performClick();
			countdown();
			assertEquals(User.ModeType.MODE_OUTSCENE, mm.getRunMode());
			assertTrue(AppHost.output("event.out"), AppHost.output("event.out").startsWith("[SETSPD:010][SETINC:050]"));
			android.widget.VideoView screen = (android.widget.VideoView) run.findViewById(R.id.videoview);
			// The video view plays the file created above.
			assertEquals(video.getPath(), shadowOf(screen).getVideoPath());
			assertTrue(screen.isShown());

			run.findViewById(R.id.btn_start).performClick();
			host.idle(300);
			assertTrue(AppHost.output("event.out"), AppHost.output("event.out").endsWith(STOP));
		} finally {
			video.delete();
		}
	}

	@Test
	public void timeTargetPickedOnTheWheelEndsTheRun() throws Exception {
		SmartActivity smart = host.press(main, R.id.btn_smart, SmartActivity.class);
		ModeActivity mode = host.press(smart, R.id.btn_mode, ModeActivity.class);
		// Wheel item 1 is a 2-minute target: the time item shows 30 after 90 s, and the run stops
		// at 90 + 30 = 120 s.
		pick(mode, R.id.whell_time, 1);
		RunActivity run = host.press(mode, R.id.btn_start, RunActivity.class);
		run.findViewById(R.id.btn_start).performClick();
		countdown();
		assertEquals(User.ModeType.MODE_TIMEX, mm.getRunMode());

		// The float bar counts down to the target.
		runFor(90);
		assertTrue(mm.isStarted());
		assertEquals(30, shown(R.id.float_item_time));
		runFor(30);
		assertFalse(mm.isStarted());
		assertTrue(AppHost.output("event.out"), AppHost.output("event.out").endsWith(STOP));
	}

	@Test
	public void distanceAndCalorieTargetsEndTheRunWhenReached() throws Exception {
		SmartActivity smart = host.press(main, R.id.btn_smart, SmartActivity.class);
		ModeActivity mode = host.press(smart, R.id.btn_mode, ModeActivity.class);

		// 1.5 km at 10 km/h take 540 s.
		mode.findViewById(R.id.layoutDistance).performClick();
		pick(mode, R.id.whell_distance, 1);
		RunActivity run = host.press(mode, R.id.btn_start, RunActivity.class);
		run.findViewById(R.id.btn_start).performClick();
		countdown();
		assertEquals(User.ModeType.MODE_DISTANCEX, mm.getRunMode());
		((SeekBar) run.findViewById(R.id.seek_speed)).setProgress(100 - mm.getSpeedUIMin());
		runFor(2);
		// 2 + 530 = 532 s is short of the 540 s needed at 10 km/h; the 11 s that follow bring the
		// clock to 543 s, past the target.
		runFor(530);
		assertTrue(mm.isStarted());
		runFor(11);
		assertFalse(mm.isStarted());
		// Finishes the first run screen, so the next press opens a new RunActivity for the calorie
		// target.
		run.finish();
		host.idle(100);

		// 100 kcal for 50 kg at 10 km/h take 576 s.
		mode.findViewById(R.id.layoutCalorie).performClick();
		pick(mode, R.id.whell_calorie, 1);
		run = host.press(mode, R.id.btn_start, RunActivity.class);
		run.findViewById(R.id.btn_start).performClick();
		countdown();
		assertEquals(User.ModeType.MODE_CALORIEX, mm.getRunMode());
		((SeekBar) run.findViewById(R.id.seek_speed)).setProgress(100 - mm.getSpeedUIMin());
		runFor(2);
		// 2 + 570 = 572 s is short of 576 s; 8 s more gives 580 s, past the target.
		runFor(570);
		assertTrue(mm.isStarted());
		runFor(8);
		assertFalse(mm.isStarted());
	}

	@Test
	public void programPiecesJoinTheRunningPieces() throws Exception {
		User user = DataManager.getInstance(main).getUser().clone();
		SmartActivity smart = host.press(main, R.id.btn_smart, SmartActivity.class);
		FastActivity fast = host.press(smart, R.id.btn_slim, FastActivity.class);
		AppHost.draw(fast, new File("target/fast-test.png"));
		// The first shown GridView holds the slim program tiles; its first child picks the first
		// program.
		for (View v : all(fast.getWindow().getDecorView())) {
			if (v instanceof GridView && v.isShown()) {
				((GridView) v).getChildAt(0).performClick();
				break;
			}
		}
		RunActivity run = host.open(RunActivity.class);
		run.findViewById(R.id.btn_start).performClick();
		countdown();
		assertEquals(User.ModeType.MODE_SLIM, mm.getRunMode());
		// The run's first running piece and the program's first piece.
		assertEquals(2, todaysPieces(user).size());
		// Stops the run, so the belt is not left running when the test ends.
		run.findViewById(R.id.btn_start).performClick();
		host.idle(300);
	}

	/** The run chart's line follows the slopes of the pieces collected. */
	@Test
	public void runChartDrawsTheSlopeLineOfTheCollectedPieces() {
		// One collected piece with slope 3 must give a one-point line at y = 3.
		CurrentFitnessData cd = new CurrentFitnessData();
		ExercisePiece ep = new ExercisePiece();
		ep.Slope = 3;
		cd.addEP(ep);
		List<PointValue> line = cd.generateData().getLineChartData().getLines().get(0).getValues();
		assertEquals(1, line.size());
		assertEquals(3f, line.get(0).getY(), 0f);
	}

	/** Scrolls the wheel by whole rows to the given item, as a finger would, and lets it settle. */
	private void pick(Activity activity, int wheel, int index) throws Exception {
		// Drawing lays the screen out, which gives the wheel its height before the scroll. One row
		// is a third of that height; for example, a 300 px wheel scrolls 100 px for index 1.
		AppHost.draw(activity, new File("target/mode-test.png"));
		ScrollView w = (ScrollView) activity.findViewById(wheel);
		w.scrollTo(0, index * (w.getHeight() / 3));
		host.idle(100);
	}

	/**
	 * Lists the view and all its descendants depth-first, each parent before its children.
	 */
	private static List<View> all(View v) {
		List<View> views = new ArrayList<View>();
		views.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return views;
	}
}
