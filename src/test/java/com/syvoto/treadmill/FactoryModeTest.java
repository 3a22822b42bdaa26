/*
 * Checks the factory test screens end to end. They form a four-page pager (speaker, keys, Wi-Fi,
 * results) reached from the system screen's device button. setUp nulls static singletons so each
 * test boots afresh, registers the test sound with Robolectric's media player and records every
 * player created. open() walks the UI into FactoryModeActivity. The helpers find pages by their
 * pager fragment tag, click and idle, read the result labels, and write key frames into the device
 * directory. Wi-Fi tests set ShadowWifiManager's scan and connection before calling open(), and
 * the result test runs a ServerStandIn to receive the submitted results.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.lannera.version.iVersion;
import com.lannera.wifi.WifiScan;
import com.lannera.wifi.myWifiManager;
import com.syvoto.treadmill.ui.factorymode.FactoryKeyFragment;
import com.syvoto.treadmill.ui.factorymode.FactoryModeActivity;
import com.syvoto.treadmill.ui.factorymode.FactoryTest;
import com.syvoto.treadmill.ui.system.SystemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ServerStandIn;

/** Factory mode as the technician entry opens it: speaker, key and Wi-Fi tests, and the result page. */
@RunWith(RobolectricTestRunner.class)
public class FactoryModeTest {

	/**
	 * Field initialisers run before setUp, so this host exists first; open() and every helper use
	 * its app.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Every MediaPlayer created during the test, in creation order; open() clears the list so only
	 * players made from factory mode on remain.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Set only by open(); page, current, press and result throw a NullPointerException if called
	 * before it.
	 */
	private FactoryModeActivity factory;

	@Before
	public void setUp() throws Exception {
		// a new DataManager runs the boot again, as a new process would; so do new test and Wi-Fi singletons
		DataManager.gDataManager = null;
		drop(FactoryTest.class, "gFactoryTest");
		drop(WifiScan.class, "g_wifiscan");
		drop(myWifiManager.class, "g_wifimanager");
		// the test sound, R.raw.yes, as the host's media player knows it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + host.app.getPackageName() + "/" + R.raw.yes),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The media info above gives R.raw.yes a 1000 ms duration and no prepare delay. The
		// listener collects each new player so testSound can find the one for that sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() throws Exception {
		// Closes the Wi-Fi manager singleton this test used; the next setUp nulls its field again.
		myWifiManager.getInstance(host.app).exit();
	}

	/**
	 * Nulls a static field by reflection, private ones included. A wrong name throws
	 * NoSuchFieldException, and set(null, ...) on an instance field throws a NullPointerException.
	 */
	private static void drop(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts the app on DK05AH, opens the system screen and gives the factory word on the device page. */
	private void open() {
		// The device button opens an AlertDialog; the first EditText found in its view tree gets
		// the word, and the positive button confirms it.
		host.start("DK05AH").findViewById(R.id.btn_setting).performClick();
		host.open(SystemActivity.class).findViewById(R.id.btn_device).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		find(dlg.getWindow().getDecorView(), EditText.class).setText("jfpbjcc");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm posted. players is cleared only after that, so players made
		// before factory mode are ignored.
		shadowOf(Looper.getMainLooper()).idle();
		players.clear();
		factory = host.open(FactoryModeActivity.class);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first from v itself; the first match in child order wins. Returns null when
		// nothing matches, so callers here fail with a NullPointerException on a miss.
		if (cls.isInstance(v)) return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) return t;
		}
		return null;
	}

	/** The view of pager page i (0 speaker, 1 key, 2 Wi-Fi, 3 result). */
	private View page(int i) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
		// getView is null once the pager has dropped that page's view.
		return factory.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.factorymode_pager + ":" + i).getView();
	}

	private int current() {
		return ((ViewPager) factory.findViewById(R.id.factorymode_pager)).getCurrentItem();
	}

	private void press(int page, int id) {
		page(page).findViewById(id).performClick();
		// The 100 ms idle lets the click's page change and posted work settle before the next
		// read.
		host.idle(100);
	}

	private String result(int id) {
		// On page 3, text_result1, text_result2 and text_result3 hold the speaker, key and Wi-Fi
		// results in that order.
		return ((TextView) page(3).findViewById(id)).getText().toString();
	}

	/** The last player made for R.raw.yes since factory mode opened. */
	private ShadowMediaPlayer testSound() {
		ShadowMediaPlayer last = null;
		for (MediaPlayer p : players) {
			// Later matches overwrite earlier ones, so the newest R.raw.yes player is returned;
			// null if none was made.
			if (shadowOf(p).getSourceResId() == R.raw.yes) last = shadowOf(p);
		}
		return last;
	}

	private ShadowWifiManager wifi() {
		// Robolectric's shadow of the app's WifiManager; tests set scan results, connection info
		// and add-network failure on it.
		return shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE));
	}

	private static WifiInfo joined(String ssid) {
		// COMPLETED is the supplicant state of a finished association, so the info reads as joined
		// to ssid.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		return info;
	}

	/** Puts key frames (type 0x17, raw code) into the stand-in's key-board input. */
	private static void keys(int... codes) throws Exception {
		// Writes two bytes per key, so keys(0x7C) writes {0x17, 0x7C}; the cast keeps the low 8
		// bits of each code.
		byte[] b = new byte[codes.length * 2];
		for (int i = 0; i < codes.length; i++) {
			b[i * 2] = 0x17;
			b[i * 2 + 1] = (byte) codes[i];
		}
		File dir = new File(System.getProperty("device.dir"));
		// Writing under a temporary name and then moving it atomically makes uartComm.in appear
		// whole, so a reader never sees only part of the frames.
		File tmp = new File(dir, "uartComm.in.tmp");
		Files.write(tmp.toPath(), b);
		Files.move(tmp.toPath(), new File(dir, "uartComm.in").toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	public void testModelPickedOnTheFirstStartOpensFactoryModeAndIsNotSaved() {
		// Picking this test model on the first start goes straight to factory mode, and
		// getSaveName stays empty.
		MainActivity main = host.start("远航内部测试B-无扬升");
		assertTrue(host.open(FactoryModeActivity.class) != null);
		assertEquals("", iVersion.getInstance().getSaveName(main));
	}

	@Test
	public void speakerPlaysTestSoundAndPassIsRecorded() {
		open();
		assertEquals(0, current());
		// The speaker page starts the test sound as soon as factory mode opens.
		assertEquals(ShadowMediaPlayer.State.STARTED, testSound().getState());
		press(0, R.id.btn_pass);
		// Pass takes the player to END, the state after release, and moves the pager to the key
		// page.
		assertEquals(ShadowMediaPlayer.State.END, testSound().getState());
		assertTrue(FactoryTest.getInstance().speakerTest.isPass());
		assertEquals(1, current());
	}

	@Test
	public void keyFramesLightTheirTilesAndAllKeysPassUntilReset() throws Exception {
		open();
		press(0, R.id.btn_pass);
		GridLayout grid = (GridLayout) page(1).findViewById(R.id.gridLayout1);
		// DK05AH's keymap enables 21 keys; tiles follow the key types' order
		assertEquals(21, grid.getChildCount());
		assertEquals("风扇", ((Button) grid.getChildAt(2)).getText().toString());
		assertEquals("速度 +", ((Button) grid.getChildAt(3)).getText().toString());
		// Twenty codes: 0x61 to 0x69 (9) and 0x71 to 0x7B (11). The 21st key, 0x7C, is held back,
		// so one tile stays unlit.
		int[] codes = { 0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7A, 0x7B };
		keys(codes);
		host.idle(500);
		// all but 0x7C, 程式4, the 13th tile
		for (int i = 0; i < grid.getChildCount(); i++) {
			// btn_ok_focus marks a key that was received and btn_ok one still waiting; index 12 is
			// the held-back key.
			assertEquals(i == 12 ? R.drawable.btn_ok : R.drawable.btn_ok_focus, shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		// Twenty keys out of 21 is not a pass.
		assertFalse(FactoryTest.getInstance().keyTest.isPass());
		keys(0x7C);
		host.idle(300);
		assertEquals(R.drawable.btn_ok_focus, shadowOf(grid.getChildAt(12).getBackground()).getCreatedFromResId());
		assertTrue(FactoryTest.getInstance().keyTest.isPass());
		// Reset starts over: the keys pressed before it count only when pressed again
		press(1, R.id.btn_reset);
		assertEquals(R.drawable.btn_ok, shadowOf(grid.getChildAt(12).getBackground()).getCreatedFromResId());
		keys(codes);
		host.idle(500);
		// The same 20 codes again still leave 0x7C out, so the test stays failed; this shows Reset
		// cleared the earlier 0x7C.
		assertFalse(FactoryTest.getInstance().keyTest.isPass());
	}

	/** The key page, its view dropped two pages away and made again, takes key frames with one receiver. */
	@Test
	public void keyPageMadeAgainHasOneKeyReceiver() {
		// The clicks go speaker to keys to Wi-Fi to results, then Again back to the speaker and
		// Pass onto the key page, which is built anew.
		open();
		press(0, R.id.btn_pass);
		press(1, R.id.btn_pass);
		press(2, R.id.btn_cancel);
		press(3, R.id.btn_again);
		press(0, R.id.btn_pass);
		assertEquals(1, current());
		int receivers = 0;
		// A receiver counts only if its class is declared inside FactoryKeyFragment, so other
		// screens' receivers for this action are ignored. A count of two would mean the dropped
		// view's receiver still listens.
		for (BroadcastReceiver r : shadowOf(host.app).getReceiversForIntent(new Intent("com.syvoto.treadmill.ui"))) {
			if (r.getClass().getEnclosingClass() == FactoryKeyFragment.class) receivers++;
		}
		assertEquals(1, receivers);
	}

	/** The console is on its stored network; the page lists the scan and joins the network tapped with its password. */
	@Test
	public void wifiPageListsNetworksAndShowsConnectProgress() throws Exception {
		// Two WPA2 networks are scanned. The -40 dBm one is the joined network; Lab is used later
		// for the password flow.
		wifi().setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("TPGuest_AC7E", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412),
				ShadowScanResult.newInstance("Lab", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -60, 2437)));
		wifi().setConnectionInfo(joined("TPGuest_AC7E"));
		open();
		press(0, R.id.btn_pass);
		press(1, R.id.btn_pass);
		assertEquals(2, current());
		// Runs main-looper work due within the next five seconds, so the scan is listed before any
		// row is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ExpandableListView list = (ExpandableListView) page(2).findViewById(R.id.expandableListView1);
		// Position 0 is clicked before any network row; with two networks listed, Lab's row is at
		// position 2 below.
		list.performItemClick(null, 0, 0);
		List<String> shown = AppHost.draw(factory, new File("target/factory-wifi.png"));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("text txt_ssid: TPGuest_AC7E", "text txt_auth: Connected", "text txt_ssid: Lab")));
		// the stored network's level, -40 dBm, shifted by 100
		assertEquals(60, ((ProgressBar) page(2).findViewById(R.id.progressBar1)).getProgress());
		assertTrue(FactoryTest.getInstance().wifiTest.isPass());

		list.performItemClick(null, 2, 0);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dlg.findViewById(R.id.wifi_pwd)).setText("lab-pass1");
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle(300);
		// While connecting, the list is not clickable; it becomes clickable again after success or
		// failure.
		assertFalse(list.isClickable());
		assertEquals(factory.getString(R.string.wifi_connecting), ShadowToast.getTextOfLatestToast());
		// the host joins the network
		wifi().setConnectionInfo(joined("Lab"));
		// The idle gives the page time to see the new connection info.
		host.idle(2500);
		assertTrue(list.isClickable());
		assertEquals(factory.getString(R.string.wifi_connect_success), ShadowToast.getTextOfLatestToast());
		WifiConfiguration config = wifi().getWifiConfiguration(wifi().getLastEnabledNetwork().first);
		// WifiConfiguration keeps an SSID and a passphrase in double quotes, so the typed values
		// come back quoted.
		assertEquals("\"Lab\"", config.SSID);
		assertEquals("\"lab-pass1\"", config.preSharedKey);
	}

	/** An empty password: Android refuses the network, and the page shows the failure. */
	@Test
	public void wifiEmptyPasswordShowsFailure() {
		// setAddNetworkFailure makes WifiManager.addNetwork return -1, the refusal the page has to
		// report.
		wifi().setScanResults(Arrays.asList(ShadowScanResult.newInstance("Lab", "00:11:22:33:44:66", "[WPA2-PSK-CCMP]", -60, 2437)));
		wifi().setAddNetworkFailure();
		open();
		press(0, R.id.btn_pass);
		press(1, R.id.btn_pass);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ExpandableListView list = (ExpandableListView) page(2).findViewById(R.id.expandableListView1);
		list.performItemClick(null, 0, 0);
		// With one network listed, its row follows position 0 at position 1.
		list.performItemClick(null, 1, 0);
		// The count is taken before confirming; exactly one toast must follow, and it is the
		// failure one.
		int toasts = ShadowToast.shownToastCount();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("", ((EditText) dlg.findViewById(R.id.wifi_pwd)).getText().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle(300);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(factory.getString(R.string.wifi_connect_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isClickable());
		assertEquals(myWifiManager.STATE_FAILED, myWifiManager.getInstance(host.app).getState());
	}

	/** Speaker passed, keys skipped, Wi-Fi found networks: the result page shows each, Submit posts them. */
	@Test
	public void resultShowsEachTestAndSubmitPostsThem() throws Exception {
		wifi().setScanResults(Arrays.asList(ShadowScanResult.newInstance("TPGuest_AC7E", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412)));
		wifi().setConnectionInfo(joined("TPGuest_AC7E"));
		// The server takes the port from the treadmill.server.url system property; each request it
		// receives is added to its posted list.
		ServerStandIn server = new ServerStandIn(Files.createTempDirectory("standin").toFile(),
				new URL(System.getProperty("treadmill.server.url")).getPort());
		try {
			open();
			press(0, R.id.btn_pass);
			press(1, R.id.btn_pass);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			press(2, R.id.btn_pass);
			assertEquals(3, current());
			assertEquals(Arrays.asList("通过", "不通过", "通过"), Arrays.asList(result(R.id.text_result1), result(R.id.text_result2), result(R.id.text_result3)));
			press(3, R.id.btn_submit);
			assertTrue(factory.isFinishing());
			assertEquals(1, server.posted.size());
			String post = URLDecoder.decode(server.posted.get(0), "UTF-8");
			// Once decoded, an entry is the path, a space, then parameters joined by &. Splitting
			// on space or & gives speaker, key and wifi, with 1 for pass and 0 for fail.
			assertTrue(post, post.startsWith("/lsu/admin/replyComplaint "));
			assertTrue(post, Arrays.asList(post.split("[ &]")).containsAll(Arrays.asList("speaker=1", "key=0", "wifi=1")));
		} finally {
			// Stopped even when an assertion fails, so the port is freed.
			server.stop();
		}
	}

	/** Skipping from the speaker records it failed; Again clears the results and returns to the speaker page. */
	@Test
	public void skippedSpeakerFailsAndAgainClearsResults() {
		open();
		press(0, R.id.btn_pass);
		press(1, R.id.btn_cancel);
		// After the key page's Cancel, the speaker result still shows the earlier pass.
		assertEquals("通过", result(R.id.text_result1));
		press(3, R.id.btn_again);
		assertEquals(0, current());
		// Cancel on the speaker page jumps to page 3, and the speaker result now shows the fail
		// text.
		press(0, R.id.btn_cancel);
		assertEquals(3, current());
		assertEquals("不通过", result(R.id.text_result1));
	}
}
