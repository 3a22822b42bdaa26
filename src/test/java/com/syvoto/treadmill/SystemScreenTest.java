/*
 * Opens the system screen as a user does, through home's Setting button, with a fresh DataManager
 * so each test boots again. Technician screens are reached by typing a word into the device
 * button's password dialog, and the started activity is then read from the application's queue of
 * started intents. Root-shell commands go to a log file whose path comes from FAKE_SU_LOG or a
 * default under target, which tests read back to see what ran. Other tests seed the package
 * manager, activity manager, machine database or an HTTP server on the configured port before the
 * screen opens.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.lannera.data.database.DBManager;
import com.lannera.data.database.dMachine;
import com.lannera.machine.MachineManager;
import com.lannera.system.ProcessInfo;
import com.syvoto.treadmill.ui.factorymode.FactoryModeActivity;
import com.syvoto.treadmill.ui.machine.MachineActivity;
import com.syvoto.treadmill.ui.process.ProcessActivity;
import com.syvoto.treadmill.ui.system.SystemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.ServerStandIn;

/** The system screen as home's Setting button opens it: device page, technician entries, process list, refuel page, log report. */
@RunWith(RobolectricTestRunner.class)
public class SystemScreenTest {

	/**
	 * Shared with UpgradeTest, which reads the same log; the environment variable wins when set.
	 */
	static final File SU_LOG = new File(System.getenv("FAKE_SU_LOG") != null ? System.getenv("FAKE_SU_LOG") : "target/device/su.log");

	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// a new DataManager runs the boot again, as a new process would
		DataManager.gDataManager = null;
		// Deleting the log means each check of it sees only commands from the current test.
		SU_LOG.delete();
	}

	/** Starts the app on the model and presses home's Setting button. */
	static SystemActivity openSystem(AppHost host, String model) {
		MainActivity main = host.start(model);
		main.findViewById(R.id.btn_setting).performClick();
		return host.open(SystemActivity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses the device button and confirms the word in the password dialog. */
	private static void enter(SystemActivity system, String word) {
		system.findViewById(R.id.btn_device).performClick();
		// The latest dialog is the one the device button just opened.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The field is found by walking the decor view rather than by id.
		find(dlg.getWindow().getDecorView()).setText(word);
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the confirm posted, such as starting the chosen screen or showing a
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns the first EditText met, or null if there is none.
	 */
	private static EditText find(View v) {
		if (v instanceof EditText) return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText et = find(((ViewGroup) v).getChildAt(i));
			if (et != null) return et;
		}
		return null;
	}

	private String nextStarted() {
		// Screens are started through the application, so the queue is read from host.app rather
		// than the activity; each call removes the intent it returns.
		Intent i = shadowOf(host.app).getNextStartedActivity();
		return i.getComponent().getClassName();
	}

	@Test
	public void devicePageShowsVersionsModelProducerAndLogo() {
		SystemActivity system = openSystem(host, "DK05AH");
		assertEquals("treadmill.cn.generic.1.0", text(system, R.id.textVersion));
		assertEquals("device stand-in 1.0", text(system, R.id.textkVersion).trim());
		assertEquals("DK05AH", text(system, R.id.textDeviceType));
		assertEquals("Example Fitness Works", text(system, R.id.textProducer));
		assertEquals(View.VISIBLE, system.findViewById(R.id.layout_logo).getVisibility());
	}

	@Test
	public void rs232ModelHidesLogo() {
		SystemActivity system = openSystem(host, "DK01A");
		assertEquals("DK01A", text(system, R.id.textDeviceType));
		assertEquals(View.INVISIBLE, system.findViewById(R.id.layout_logo).getVisibility());
		assertEquals(View.VISIBLE, system.findViewById(R.id.layout_producer).getVisibility());
	}

	@Test
	public void technicianWordsOpenTheirScreens() {
		SystemActivity system = openSystem(host, "DK05AH");
		enter(system, "es");
		assertEquals(MachineActivity.class.getName(), nextStarted());
		enter(system, "jfpbjxt");
		assertEquals("com.android.settings.Settings", nextStarted());
		enter(system, "jfpbjcc");
		assertEquals(FactoryModeActivity.class.getName(), nextStarted());
		// Upper case opens the same screen as the lower-case word in the process test, so this
		// word matches regardless of case.
		enter(system, "JFPBJCP");
		assertEquals(ProcessActivity.class.getName(), nextStarted());
		enter(system, "jfpbj");
		// A word that matches no entry shows the wrong-password toast and starts nothing.
		assertEquals(system.getString(R.string.login_txt_errorpasswd), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
	}

	@Test
	public void processListShowsMemoryAndForceStopsThroughRootShell() throws Exception {
		PackageInfo music = new PackageInfo();
		music.packageName = "com.example.music";
		music.applicationInfo = new ApplicationInfo();
		music.applicationInfo.packageName = music.packageName;
		music.applicationInfo.nonLocalizedLabel = "Music";
		shadowOf(host.app.getPackageManager()).installPackage(music);
		ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		// Only com.example.music has an installed package; com.example.gone has none.
		shadowOf(am).setProcesses(Arrays.asList(
				new ActivityManager.RunningAppProcessInfo("com.example.music", 4321, new String[] { "com.example.music" }),
				new ActivityManager.RunningAppProcessInfo("com.example.gone", 4322, new String[] { "com.example.gone" })));
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 300 MiB free of 1 GiB total, formatted by Formatter both on the screen and in the
		// expected text.
		mi.availMem = 300L << 20;
		mi.totalMem = 1L << 30;
		shadowOf(am).setMemoryInfo(mi);

		enter(openSystem(host, "DK05AH"), "jfpbjcp");
		ProcessActivity process = host.open(ProcessActivity.class);
		ListView list = (ListView) process.findViewById(R.id.listView1);
		// The process with no package is left out of the list, leaving one row.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Music", ((TextView) row.findViewById(R.id.pkgname)).getText().toString());
		// the host can't measure another process's memory, so iProcess reads it as 0
		assertEquals("0K", ((TextView) row.findViewById(R.id.pkgmemory)).getText().toString());
		ProcessInfo big = new ProcessInfo();
		big.memory = 1536;
		// memoryToString treats memory as kilobytes: 1536 K / 1024 = 1.5 M.
		assertEquals("1.5M", big.memoryToString());
		assertEquals("可用: " + Formatter.formatFileSize(process, mi.availMem) + " / 总共: " + Formatter.formatFileSize(process, mi.totalMem),
				text(process, R.id.textView2));

		// Select all, then kill; the kill goes through the root shell, so the log must hold a
		// force-stop for the listed package.
		process.findViewById(R.id.btn_selall).performClick();
		process.findViewById(R.id.btn_kill).performClick();
		String su = new String(Files.readAllBytes(SU_LOG.toPath()), StandardCharsets.UTF_8);
		assertTrue(su, su.contains("am force-stop com.example.music\n"));
	}

	@Test
	public void refuelPageShowsOilFiguresAndRefuelResetsDistance() throws Exception {
		// MachineManager reads the totals through the context it was made with, the first in this JVM
		Field context = MachineManager.class.getDeclaredField("mContext");
		context.setAccessible(true);
		// The database is opened on that same context, so the totals written here are the ones the
		// page reads.
		DBManager db = new DBManager((Context) context.get(MachineManager.getInstance(host.app)));
		dMachine m = db.machine_query();
		m.TotalDistance = 12.5;
		m.RefuelDistanceLast = 2.5;
		db.machine_update(m);
		db.close_database();

		SystemActivity system = openSystem(host, "DK05AH");
		// 12.5 km in total less 2.5 km at the last refuel gives 10.0 km since it.
		assertEquals("10.0 km", text(system, R.id.txt_lastdistance));
		assertEquals("10.0 km", text(system, R.id.txt_step));
		assertEquals("50", text(system, R.id.txt_value));
		system.findViewById(R.id.btn_refuel).performClick();
		assertEquals("0.0 km", text(system, R.id.txt_lastdistance));
		// the refuel is stored: after a new start the page still counts from it
		AppHost.newProcess();
		system = openSystem(host, "DK05AH");
		assertEquals("0.0 km", text(system, R.id.txt_lastdistance));
	}

	@Test
	public void logReportIsPostedToTheServerAndToasted() throws Exception {
		// The port comes from the treadmill.server.url property, so the app's post reaches this
		// server.
		ServerStandIn server = new ServerStandIn(Files.createTempDirectory("standin").toFile(),
				new URL(System.getProperty("treadmill.server.url")).getPort());
		try {
			enter(openSystem(host, "DK05AH"), "jfpbjrz");
			File report = new File(host.app.getCacheDir(), "log_report.txt");
			assertEquals("Log report sent: " + report.getPath(), ShadowToast.getTextOfLatestToast());
			// One report gives exactly one post.
			assertEquals(1, server.posted.size());
			// The posted body is URL-encoded, so it is decoded before the checks: it must name the
			// transferLog path and carry the package name and version.
			String post = URLDecoder.decode(server.posted.get(0), "UTF-8");
			assertTrue(post, post.startsWith("/lsu/system/transferLog "));
			assertTrue(post, post.contains("log=com.syvoto.treadmill treadmill.cn.generic.1.0 "));
		} finally {
			server.stop();
		}
	}

	@Test
	public void logReportFailsWithoutServer() {
		// No server is started here, so the post fails and the toast says so.
		enter(openSystem(host, "DK05AH"), "jfpbjrz");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Log report failed: "));
	}
}
