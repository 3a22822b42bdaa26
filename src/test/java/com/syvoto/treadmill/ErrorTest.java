/*
 * Drives ErrorActivity from three error sources and reads its two text lines through shown. At
 * boot, a safety-open device file makes MainActivity start ErrorActivity. That screen keeps keys
 * disabled until the file is gone, then finishes and hands back to MainActivity with keys enabled.
 * During a run, error frames on the serial input (type 0x19, then a code byte) or a checksummed
 * status frame on the event input stop the machine and show the matching code; a second error
 * updates the screen that is already open.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lannera.machine.MachineManager;
import com.lannera.version.iVersion;
import com.syvoto.treadmill.service.KeyHander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Machine errors open ErrorActivity, at boot and during a run. */
@RunWith(RobolectricTestRunner.class)
public class ErrorTest {

	/**
	 * Joins the code line and the description line as "code / text", the form every assertion
	 * compares against.
	 */
	private static String shown(ErrorActivity error) {
		return ((TextView) error.findViewById(R.id.txt1)).getText() + " / " + ((TextView) error.findViewById(R.id.txt2)).getText();
	}

	@Test
	public void safetyKeyOutAtBootShowsError11UntilItIsBack() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		iVersion.getInstance().SaveName(host.app, "DK05AH");
		File safety = AppHost.device("safety-open");
		safety.createNewFile();
		// The finally deletes the flag file even when an assertion fails, so the file does not
		// outlast the test.
		try {
			Robolectric.buildActivity(MainActivity.class,
					host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).setup();
			host.idle(1500);
			Intent intent = shadowOf(host.app).getNextStartedActivity();
			assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
			ActivityController<ErrorActivity> c = Robolectric.buildActivity(ErrorActivity.class, intent).setup();
			ErrorActivity error = c.get();
			assertEquals("错误代码: E07 / Safety key removed", shown(error));
			// Half a second later the screen is still up; it stays for as long as the file exists.
			host.idle(500);
			assertFalse(error.isFinishing());
			assertFalse(KeyHander.getKeyHanderInstance().isKeyEnalble());

			safety.delete();
			assertTrue(host.until(2000, error::isFinishing));
			// The controller is taken down to destroy before the next started activity is read,
			// and that activity must be MainActivity.
			c.pause().stop().destroy();
			assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
			assertTrue(KeyHander.getKeyHanderInstance().isKeyEnalble());
		} finally {
			safety.delete();
		}
	}

	@Test
	public void errorsDuringARunReachErrorActivity() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		MainActivity main = host.start("DK05AH");
		MachineManager mm = MachineManager.getInstance(main);
		assertTrue(mm.startNormal());
		// Frame type 0x19 with code 0x05 is shown as E05; the 0x02 below becomes E02.
		AppHost.feed("uartComm.in", 0x19, 0x05);
		assertTrue(host.until(2000, () -> !mm.isStarted()));
		host.idle(300);
		ErrorActivity error = host.open(ErrorActivity.class);
		assertEquals("错误代码: E05 / Current surge", shown(error));

		// a later error while the screen is up updates it instead of opening another
		AppHost.feed("uartComm.in", 0x19, 0x02);
		assertTrue(host.until(2000, () -> shown(error).equals("错误代码: E02 / Over-current")));
		// The later error queued no second ErrorActivity.
		assertNull(host.open(ErrorActivity.class));
	}

	@Test
	public void motorBoardErrorDataReachesErrorActivity() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		MachineManager mm = MachineManager.getInstance(host.start("DK05AH"));
		assertTrue(mm.startNormal());
		// a 20-byte status frame from the 485-A board: byte 1 the error, the last byte the XOR of the others
		int[] frame = new int[20];
		frame[0] = 0xAA;
		frame[1] = 0x03;
		// Bytes 2 to 18 are zero, so the XOR of bytes 0 to 18 is 0xAA ^ 0x03 = 0xA9, which is the
		// checksum byte.
		frame[19] = 0xAA ^ 0x03;
		AppHost.feed("event.in", frame);
		assertTrue(host.until(3000, () -> !mm.isStarted()));
		host.idle(300);
		ErrorActivity error = host.open(ErrorActivity.class);
		// Only the code prefix is checked; on failure the message carries the full text.
		assertTrue(shown(error), shown(error).startsWith("错误代码: E03"));
	}
}
