/*
 * Runs the upgrade flow against an HTTP server serving a temporary folder on the port from
 * treadmill.upgrade.url. Each test starts with no DataManager and no upgrader singleton, so
 * opening the system screen boots again and makes a new upgrader, which fetches the upgrade list.
 * APKs are built on the fly with aapt so their version name can be chosen, and installs are
 * checked in the root-shell log shared with SystemScreenTest. The last two tests call ApkXmlParser
 * and httpDownload directly.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.lannera.data.DataManager;
import com.lannera.upgrade.ApkXmlParser;
import com.lannera.upgrade.httpDownload;
import com.lannera.upgrade.treadmill.TreadmillUpgrader;
import com.syvoto.treadmill.ui.system.SystemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.ServerStandIn;

/** The Upgrade button of the device page offers a newer APK from the upgrade server or the USB root and installs it through the root shell. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * Holds built APKs, manifests and the served folder; removed after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AppHost host = new AppHost();
	private ServerStandIn server;
	/**
	 * Root served by the server; paths in the upgrade list resolve against it.
	 */
	private File www;

	@Before
	public void setUp() throws Exception {
		DataManager.gDataManager = null;
		// Cleared before each test and again after it, so an upgrader never outlives the test that
		// made it.
		dropUpgrader();
		SystemScreenTest.SU_LOG.delete();
		www = tmp.newFolder("www");
		server = new ServerStandIn(www, new URL(System.getProperty("treadmill.upgrade.url")).getPort());
	}

	@After
	public void tearDown() throws Exception {
		dropUpgrader();
		server.stop();
	}

	/** Stops the upgrader an earlier start made, so the next start makes a new one, as a new process would. */
	private static void dropUpgrader() throws Exception {
		// The singleton field is read by reflection; Exit stops a live upgrader before the field
		// is cleared.
		Field f = TreadmillUpgrader.class.getDeclaredField("gTreadmillUpgrader");
		f.setAccessible(true);
		if (f.get(null) != null) {
			((TreadmillUpgrader) f.get(null)).Exit();
		}
		f.set(null, null);
	}

	/** Builds an APK of the app with the given version name with aapt. */
	private File apk(String versionName, File out) throws Exception {
		File manifest = new File(tmp.newFolder(), "AndroidManifest.xml");
		// Only a manifest is packaged; versionCode is fixed at 2, which
		// apkVersionCodeIsReadFromItsManifest checks.
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.syvoto.treadmill\" android:versionCode=\"2\" android:versionName=\"" + versionName + "\" />")
				.getBytes(StandardCharsets.UTF_8));
		out.getParentFile().mkdirs();
		// Needs aapt on the path and the framework APK at this location; a non-zero exit fails the
		// test.
		Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
		assertEquals(0, p.waitFor());
		return out;
	}

	/** Writes the server's upgrade list: pairs of version name and path. */
	private void config(String... machines) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<machines>\n");
		// Arguments come in pairs, so their count must be even; each pair becomes one machine
		// entry with version code 2.
		for (int i = 0; i < machines.length; i += 2) {
			xml.append("<machine><versionname>").append(machines[i]).append("</versionname><versioncode>2</versioncode><path>")
					.append(machines[i + 1]).append("</path><date>2026-12-01</date></machine>\n");
		}
		// Written at the path the upgrader requests, as the request log below shows.
		File f = new File(www, "app/upgrade/treadmill_upgrade_config.xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.append("</machines>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Presses Upgrade and confirms the install dialog; returns its message. */
	private static String upgrade(SystemActivity system) {
		system.findViewById(R.id.btn_upgrade).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The message is read before the positive button closes the dialog.
		String msg = shadowOf(dlg).getMessage().toString();
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	private static String suLog() throws Exception {
		return new String(Files.readAllBytes(SystemScreenTest.SU_LOG.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void newerApkForThisModelIsDownloadedAndInstalled() throws Exception {
		// Two entries: another model's 9.0 and this model's generic 2.0; only the generic APK may
		// be fetched.
		config("treadmill.cn.other.9.0", "/app/upgrade/other.apk", "treadmill.cn.generic.2.0", "/app/upgrade/generic.apk");
		apk("treadmill.cn.generic.2.0", new File(www, "app/upgrade/generic.apk"));
		SystemActivity system = SystemScreenTest.openSystem(host, "DK05AH");
		TreadmillUpgrader upgrader = TreadmillUpgrader.getInstance(host.app);
		// Polls up to 100 idle steps for the download to finish.
		for (int i = 0; i < 100 && !upgrader.bDownloaded(); i++) {
			host.idle(100);
		}
		// The list is fetched first, then only this model's APK.
		assertEquals(Arrays.asList("GET /app/upgrade/treadmill_upgrade_config.xml", "GET /app/upgrade/generic.apk"), server.requests);

		assertEquals(system.getString(R.string.update_txt_ask_net) + " (treadmill.cn.generic.2.0)， "
				+ system.getString(R.string.update_txt_ask_doupgrade), upgrade(system));
		// A successful install shows this toast, and the log holds a copy of the downloaded APK
		// over the system app.
		assertEquals("exec成功 ", ShadowToast.getTextOfLatestToast());
		assertTrue(suLog().contains("cat " + DataManager.getInternalWriteDataPath() + "/treadmill.apk > /system/app/treadmill.apk\n"));
	}

	@Test
	public void newerApkOnUsbRootIsInstalled() throws Exception {
		// An APK on the USB root is offered with no server entry; its 1.1 is newer than the
		// running 1.0.
		File usb = apk("treadmill.cn.generic.1.1", new File(DataManager.getExternalRootPath(), "treadmill.apk"));
		SystemActivity system = SystemScreenTest.openSystem(host, "DK05AH");

		assertEquals(system.getString(R.string.update_txt_ask_u) + " (treadmill.cn.generic.1.1)， "
				+ system.getString(R.string.update_txt_ask_doupgrade), upgrade(system));
		assertEquals("exec成功 ", ShadowToast.getTextOfLatestToast());
		assertTrue(suLog().contains("cat " + usb.getPath() + " > /system/app/treadmill.apk\n"));
	}

	@Test
	public void noNewerVersionIsSaid() throws Exception {
		config("treadmill.cn.generic.1.0", "/app/upgrade/generic.apk", "treadmill.cn.other.9.0", "/app/upgrade/other.apk");
		SystemActivity system = SystemScreenTest.openSystem(host, "DK05AH");
		// Waits for the list request, then idles 500 more so the answer is handled before Upgrade
		// is pressed.
		for (int i = 0; i < 100 && server.requests.isEmpty(); i++) {
			host.idle(100);
		}
		host.idle(500);
		// The list holds only the running version for this model, so no APK is requested.
		assertEquals(Arrays.asList("GET /app/upgrade/treadmill_upgrade_config.xml"), server.requests);

		system.findViewById(R.id.btn_upgrade).performClick();
		assertEquals(system.getString(R.string.update_txt_nonew), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void apkVersionCodeIsReadFromItsManifest() throws Exception {
		File apk = apk("treadmill.cn.generic.2.0", new File(tmp.getRoot(), "v2.apk"));
		assertEquals(2, new ApkXmlParser().parseXml(apk.getPath()));
	}

	@Test
	public void downloadWaitsWhileAnotherProcessLocksTheFile() throws Exception {
		Files.write(new File(www, "a.txt").toPath(), "new".getBytes(StandardCharsets.UTF_8));
		File local = tmp.newFile("a.txt");
		File locker = tmp.newFile("Locker.java");
		Files.write(locker.toPath(), ("public class Locker { public static void main(String[] a) throws Exception {"
				+ " java.nio.channels.FileLock l = new java.io.RandomAccessFile(a[0], \"rw\").getChannel().lock();"
				+ " System.out.println(\"locked\"); Thread.sleep(1000); System.out.println(\"releasing\"); l.release(); } }")
				.getBytes(StandardCharsets.UTF_8));
		// A child JVM runs Locker from source: it locks the local file, prints locked, holds the
		// lock 1000 ms, then prints releasing and lets go.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", locker.getPath(), local.getPath()).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		// Reading locked first makes sure the lock is held before the download starts.
		assertEquals("locked", out.readLine());

		assertEquals(0, new httpDownload().download(System.getProperty("treadmill.upgrade.url") + "/a.txt", local.getPath()));
		// The releasing line already waiting shows the download returned only after the lock was
		// let go.
		assertTrue("returned before the other process let go of its lock", out.ready());
		assertEquals("new", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		// No descriptor of this process still points at the file, so the download closed it; this
		// relies on Linux's /proc.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(local.getCanonicalPath().equals(fd.getCanonicalPath()));
		}
		// Waits for the child to exit before the test ends.
		p.waitFor();
	}
}
