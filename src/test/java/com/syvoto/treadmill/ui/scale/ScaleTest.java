/*
 * Takes a DK05AH through Home and Smart to ScaleActivity, then plays the scale's part through
 * Robolectric's Bluetooth shadows: the LE scan callback is handed the scale's device, its GATT
 * connection is reported as up, and weight frames arrive as characteristic changes. The user's
 * height is set to 175 cm first, so BMI and the scale program can be checked against known
 * numbers. The tests cover three cases: a weight's display and its entry in BlueToothHistory after
 * the frames stop, a frame with a bad checksum, and a run started after the scale disconnects.
 */
package com.syvoto.treadmill.ui.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lannera.bluetooth.BlueToothHistory;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.machine.MachineManager;
import com.syvoto.treadmill.AppHost;
import com.syvoto.treadmill.MainActivity;
import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.ui.smart.SmartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

/** The body scale: found by the scan, connected over GATT, its weight frames read on ScaleActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

	/**
	 * Address of the device that the scan reports and that the GATT link connects to.
	 */
	private static final String SCALE = "C8:FD:19:00:00:01";

	/**
	 * JUnit makes a new instance for each test, so each test has its own host.
	 */
	private final AppHost host = new AppHost();
	private ScaleActivity scale;
	private BluetoothGatt gatt;

	/** Home → Smart → Scale on a DK05AH of 175 cm; Scan finds the scale and the GATT link comes up. */
	private void openScale() {
		MainActivity main = host.start("DK05AH");
		host.useModel("DK05AH");
		host.bindServices();
		User user = DataManager.getInstance(main).getUser();
		user.Height = 175;
		// Height is stored before the screens open, so BMI uses 175 cm.
		DataManager.getInstance(main).updateUser(user);
		main.findViewById(R.id.btn_smart).performClick();
		SmartActivity smart = host.open(SmartActivity.class);
		assertTrue(smart.findViewById(R.id.btn_scale).isShown());
		smart.findViewById(R.id.btn_scale).performClick();
		scale = host.open(ScaleActivity.class);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth must be on before Scan is pressed.
		shadowOf(adapter).setEnabled(true);
		scale.findViewById(R.id.btn_scan).performClick();
		BluetoothDevice device = adapter.getRemoteDevice(SCALE);
		// Reports the scale to the scan's callback with an RSSI of −60 and an empty scan record.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
		// The first GATT the device has opened is the app's link to the scale.
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(gatt).notifyConnection(SCALE);
		host.idle(100);
	}

	/** The scale notifies a frame: 'P' at [1], flags at [3], weight in 1/20 kg at [4..5], sum of [0..18] at [19]. */
	private void notify(int flags, int weight, int sumError) {
		byte[] f = new byte[20];
		f[1] = 'P';
		f[3] = (byte) flags;
		// Weight is big-endian: 1400 is 5 × 256 + 120, so bytes 4 and 5 hold 5 and 120.
		f[4] = (byte) (weight >> 8);
		f[5] = (byte) weight;
		for (int i = 0; i < 19; i++) {
			// Each += wraps to a byte, so the checksum is the sum modulo 256; for flags 0 and
			// weight 1400 it is 80 + 5 + 120 = 205.
			f[19] += f[i];
		}
		// A nonzero sumError puts the checksum off by that amount.
		f[19] += sumError;
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		c.setValue(f);
		// Delivered straight to the app's GATT callback; the idle then lets the screen update.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, f);
		host.idle(100);
	}

	private String text(int id) {
		return ((TextView) scale.findViewById(id)).getText().toString();
	}

	@Test
	public void weightShowsBmiAndEntersHistoryOnTimeout() {
		openScale();
		notify(0, 1400, 0);
		// 1400 twentieths of a kilogram is 70.0 kg.
		assertEquals("70.0 KG", text(R.id.txt_weight));
		// 70 / 1.75² = 22.9, shown as 23.
		assertEquals("BMI : 23 正常", text(R.id.txt_bmi));
		// The scale falls silent: TouchDog's scale slot times out 2 s after the last frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		host.idle(500);
		String name = DataManager.getInstance(scale).getUser().Name;
		BlueToothHistory history = BlueToothHistory.getInstance(scale);
		history.reload(name);
		assertEquals(1, history.getCount());
		// History keeps the weight in the frame's units of 1/20 kg, not in kilograms.
		assertEquals(1400, history.get(0).weight);
		assertEquals(1, ((ListView) scale.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void badChecksumChangesNothingAStandbyFrameShowsItsWeight() {
		openScale();
		notify(0, 1400, 1);
		// With the checksum off by one, the frame is ignored: no weight, no BMI, and Start stays
		// disabled.
		assertEquals("", text(R.id.txt_weight));
		assertEquals("", text(R.id.txt_bmi));
		assertFalse(scale.findViewById(R.id.btn_start).isEnabled());
		// The frame with flags 0x08, which the test name calls standby, still shows its weight
		// when its checksum is correct.
		notify(0x08, 1400, 0);
		assertEquals("70.0 KG", text(R.id.txt_weight));
	}

	@Test
	public void startAfterDisconnectRunsProgramFromWeight() throws Exception {
		File motor = AppHost.device("event.out");
		openScale();
		// 2000 twentieths of a kilogram is 100 kg.
		notify(0, 2000, 0);
		shadowOf(gatt).notifyDisconnection(SCALE);
		host.idle(100);
		// Start works after the scale has disconnected, using the last weight received.
		scale.findViewById(R.id.btn_start).performClick();
		RunActivity run = host.open(RunActivity.class);
		assertNotNull(run);
		User user = DataManager.getInstance(run).getUser();
		assertEquals(User.ModeType.MODE_SCALE, user.getModeType());
		// The scale program is looked up by the mode value the user was given.
		TimeBulkArray.TimeBulk bulk = PieceDataManager.getInstance().getArray(User.ModeType.MODE_SCALE).getBulk(user.getModeValue());
		assertEquals(10, bulk.getPieceCount());
		// 100 kg at 175 cm is a BMI of 32.7: every piece but the first and last is 1 km/h slower.
		int[] speeds = { 20, 30, 50, 70, 90, 90, 70, 50, 30, 20 };
		for (int i = 0; i < 10; i++) {
			assertEquals(speeds[i], bulk.getPiece(i).Speed);
		}
		// Cleared just before Start, so the file holds only this run's frames.
		motor.delete();
		run.findViewById(R.id.btn_start).performClick();
		// Gives the start time to run before the machine is checked.
		host.idle(4500);
		MachineManager mm = MachineManager.getInstance(run);
		assertTrue(mm.isStarted());
		assertEquals(User.ModeType.MODE_SCALE, mm.getRunMode());
		String frames = AppHost.output("event.out");
		// The first piece's speed of 20 is sent zero-padded to three digits.
		assertTrue(frames, frames.contains("[SETSPD:020]"));
		// Stops the run this test started.
		mm.stop(false);
	}
}
