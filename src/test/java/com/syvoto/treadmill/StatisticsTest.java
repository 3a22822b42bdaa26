/*
 * Seeds the database with exercise pieces for a new logged-in user and for the boot user, opens
 * the statistics screen from home and reads each chart's data back after its button is pressed.
 * The speed, slope and rate charts list today's pieces, one point each. The distance, time and
 * calorie charts give one column per day with a run, summed per day, between a transparent first
 * and last column that days() strips. setUp boots a new process and user before each test, so
 * every test starts with no runs for that user.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.lannera.data.ExercisePiece;
import com.lannera.data.User;
import com.syvoto.treadmill.ui.statistic.StatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

/** Statistics (home Data): today's line charts and the month's day columns come from the user's stored runs. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private AppHost host;
	private MainActivity main;
	private DataManager dm;
	/**
	 * The user logged in at boot, kept so a run can be stored for someone other than the new user.
	 */
	private int guestId;

	/** Boots and logs in a new user, who has no runs yet. */
	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		host = new AppHost();
		main = host.start("DK05AH");
		dm = DataManager.getInstance(main);
		guestId = dm.getUser().ID;
		User erin = new User();
		erin.Name = "erin";
		erin.Password = "pw";
		assertEquals(DataManager.ERROR_OK, dm.addUser(erin));
		assertEquals(DataManager.ERROR_OK, dm.login("erin", "pw"));
	}

	/** Stores a run's piece as the app does at each database piece of a run. */
	private void store(int userId, int day, float speed, int slope, int heartRate, double distance, long time, double calorie) {
		// Only the day of the month is set, so each piece falls in the current month and year at
		// the current time of day.
		Calendar date = Calendar.getInstance();
		date.set(Calendar.DAY_OF_MONTH, day);
		ExercisePiece piece = new ExercisePiece();
		piece.UserID = userId;
		piece.Date = date.getTime();
		piece.Speed = speed;
		piece.Slope = slope;
		piece.HeartRate = heartRate;
		piece.Distance = distance;
		piece.Time = time;
		piece.Calorie = calorie;
		dm.addPieceData(piece);
	}

	private StatisticsActivity open() {
		ViewPager pager = (ViewPager) main.findViewById(R.id.adv_pager);
		// The pager is set to its last page and the host idled so the page change has settled
		// before btn_data is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		host.idle(100);
		main.findViewById(R.id.btn_data).performClick();
		return host.open(StatisticsActivity.class);
	}

	/** Presses a chart button and returns the chart's data once drawn. */
	private static ComboLineColumnChartData show(StatisticsActivity stats, int button) throws Exception {
		stats.findViewById(button).performClick();
		// Each chart is also drawn to a file named after the button's resource entry, such as
		// target/statistics-btn_speed.png.
		AppHost.draw(stats, new File("target/statistics-" + stats.getResources().getResourceEntryName(button) + ".png"));
		return ((ComboLineColumnChartView) stats.findViewById(R.id.mychart)).getComboLineColumnChartData();
	}

	/** The points of today's line. */
	private static List<Float> line(ComboLineColumnChartData data) {
		List<Float> ys = new ArrayList<Float>();
		// Only the first line is read, the one holding today's points.
		for (PointValue p : data.getLineChartData().getLines().get(0).getValues()) {
			ys.add(p.getY());
		}
		return ys;
	}

	/** The day columns of the month, without the transparent first and last ones. */
	private static List<Float> days(ComboLineColumnChartData data) {
		List<Column> columns = data.getColumnChartData().getColumns();
		List<Float> values = new ArrayList<Float>();
		// Expects at least the two transparent columns; with only those the sublist is empty.
		for (Column c : columns.subList(1, columns.size() - 1)) {
			values.add(c.getValues().get(0).getValue());
		}
		return values;
	}

	/** Shows the month controls: they open on this month, with no button pressed. */
	private static void openMonth(StatisticsActivity stats) {
		// Pressing a month chart shows the year and month controls, which stay hidden while a
		// today chart is shown.
		stats.findViewById(R.id.btn_distance).performClick();
		assertEquals(View.VISIBLE, stats.findViewById(R.id.layout_time_group).getVisibility());
		Calendar now = Calendar.getInstance();
		assertEquals(String.valueOf(now.get(Calendar.YEAR)), ((TextView) stats.findViewById(R.id.txt_data_year)).getText().toString());
		assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), ((TextView) stats.findViewById(R.id.txt_data_month)).getText().toString());
	}

	@Test
	public void chartsShowTodaysPiecesAndTheMonthsDaysOfTheUser() throws Exception {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// A second day in the same month: day 1, or day 2 when today is the 1st.
		int other = today == 1 ? 2 : 1;
		int userId = dm.getUser().ID;
		store(userId, today, 8.5f, 3, 120, 0.5, 180, 30);
		store(userId, today, 10f, 5, 130, 0.75, 180, 40);
		store(userId, other, 6f, 1, 100, 1.5, 600, 80);
		// the guest's run stays out of this user's charts
		store(guestId, today, 12f, 9, 160, 9, 900, 200);

		StatisticsActivity stats = open();
		// Points follow store order; the stored speed 8.5 comes back as 8.
		assertEquals(Arrays.asList(8f, 10f), line(show(stats, R.id.btn_speed)));
		assertEquals(Arrays.asList(3f, 5f), line(show(stats, R.id.btn_slope)));
		assertEquals(Arrays.asList(120f, 130f), line(show(stats, R.id.btn_rate)));
		assertEquals(View.INVISIBLE, stats.findViewById(R.id.layout_time_group).getVisibility());

		openMonth(stats);
		boolean todayFirst = today < other;
		// Today's two pieces add into one column: 0.5+0.75 = 1.25 km, 180+180 = 360 and 30+40 =
		// 70, against 1.5, 600 and 80 for the other day. Columns run by day, so with today the
		// 15th and other the 1st the list is [1.5, 1.25].
		assertEquals(todayFirst ? Arrays.asList(1.25f, 1.5f) : Arrays.asList(1.5f, 1.25f), days(show(stats, R.id.btn_distance)));
		assertEquals(todayFirst ? Arrays.asList(360f, 600f) : Arrays.asList(600f, 360f), days(show(stats, R.id.btn_time)));
		assertEquals(todayFirst ? Arrays.asList(70f, 80f) : Arrays.asList(80f, 70f), days(show(stats, R.id.btn_calorie)));
		// a year back holds none of these runs
		stats.findViewById(R.id.btn_data_yearprev).performClick();
		assertTrue(days(show(stats, R.id.btn_calorie)).isEmpty());
	}

	@Test
	public void withNoRunsEveryChartIsEmptyAndDraws() throws Exception {
		// With no runs every chart must still build and draw, giving empty data.
		StatisticsActivity stats = open();
		for (int button : new int[] { R.id.btn_speed, R.id.btn_slope, R.id.btn_rate }) {
			assertTrue(line(show(stats, button)).isEmpty());
		}
		openMonth(stats);
		for (int button : new int[] { R.id.btn_distance, R.id.btn_time, R.id.btn_calorie }) {
			assertTrue(days(show(stats, button)).isEmpty());
		}
	}
}
