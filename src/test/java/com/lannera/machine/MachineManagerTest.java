package com.lannera.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lannera.data.DataManager;
import com.lannera.machine.motor.MotorControl4855;
import com.lannera.machine.motor.MotorControl4857;
import com.lannera.machine.motor.MotorControlInterface;
import com.syvoto.treadmill.AppHost;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shipped model initialises the machine, and a start and a speed change reach the boards. */
@RunWith(RobolectricTestRunner.class)
public class MachineManagerTest {

	private MachineManager startAt(String model, int speed) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MachineManager mm = MachineManager.getInstance(context);
		assertEquals(0, mm.init(context, DataManager.getInternalDataPath(), model));
		// after init, which stops the boards an earlier test left in use
		AppHost.device("event.out").delete();
		AppHost.device("uartComm.out").delete();
		assertTrue(mm.startNormal());
		assertTrue(mm.setSpeed(speed) > 0);
		mm.stop(false);
		return mm;
	}

	@Test
	public void rs485aModelSendsStartAndSpeedFrames() throws Exception {
		startAt("DK05AH", 60);
		String motor = AppHost.output("event.out");
		assertTrue(motor, motor.contains("[SETSPD:010][SETINC:050]"));
		assertTrue(motor, motor.contains("[SETSPD:060]"));
		String keys = AppHost.output("uartComm.out");
		assertTrue(keys.contains("\u0015\u003c"));
	}

	@Test
	public void rs232ModelSendsSpeedFrames() throws Exception {
		startAt("DK01A", 60);
		String motor = AppHost.output("uartComm.out");
		assertTrue(motor.contains("\u0015\n\u0013\u0005"));
		assertTrue(motor.contains("\u0015\u003c"));
		assertEquals("", AppHost.output("event.out"));
	}

	/** Going to the background hands speed and slope to the 485 board; coming back reads them. */
	@Test
	public void rs485aBoardKeepsSpeedAndSlopeOverTheBackground() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MachineManager mm = MachineManager.getInstance(context);
		assertEquals(0, mm.init(context, DataManager.getInternalDataPath(), "DK05AH"));
		assertTrue(mm.startNormal());
		mm.setSpeed(60);
		mm.setGradient(3);
		mm.setBackGround(0);
		mm.setBackGround(1);
		mm.stop(false);
		String motor = AppHost.output("event.out");
		assertTrue(motor, motor.contains("[SETSPD:060][SETINC:030][SETSPD:060][SETINC:030]"));
	}

	/** Waits up to 2 s for done, in real time. Unlike AppHost.until it runs no main-looper work or services: with them, the frames fed here missed the boards. */
	private static boolean within(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	/** Each key link reads a held speed-up key as held throughout, and a heart rate of 150. */
	@Test
	public void keyLinksReadAHeldSpeedUpKeyAndAHighHeartRate() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MachineManager mm = MachineManager.getInstance(context);
		AppHost host = new AppHost();
		String read = "";
		for (String model : new String[] { "DK05AH", "DK01A" }) {
			assertEquals(0, mm.init(context, DataManager.getInternalDataPath(), model));
			List<Byte> keys = new CopyOnWriteArrayList<Byte>();
			mm.setCallback((cmd, value) -> {
				if (cmd == KeyBoard.CMD_KEY) keys.add(value);
			}, null);
			host.pass(300);
			AppHost.feed("uartComm.in", 0x17, 0x66, 0x17, 0x66, 0x17, 0x66, 0x16, 0x96);
			// pressed, held, held again, released
			assertTrue(model, host.until(2000, () -> keys.contains((byte) 6)));
			read += model + " held " + Collections.frequency(keys, (byte) 5) + " heart rate " + mm.getHeartrate() + ", ";
		}
		read += "raw 0 is key " + KeyMap.getKey((byte) 0);
		assertEquals("DK05AH held 2 heart rate 150, DK01A held 2 heart rate 150, raw 0 is key 0", read);
	}

	/** initBoards after init stops the boards init opened before it opens new ones. */
	@Test
	public void initBoardsStopsTheBoardsOfInit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MachineManager mm = MachineManager.getInstance(context);
		assertEquals(0, mm.init(context, DataManager.getInternalDataPath(), "DK05AH"));
		AppHost.device("event.out").delete();
		mm.initBoards(4, 0, null, null);
		assertEquals("[SETSPD:000][SETINC:000]", AppHost.output("event.out"));
	}

	/** The machine's broadcasts go to this app alone. */
	@Test
	public void machineBroadcastsStayInTheApp() throws Exception {
		startAt("DK05AH", 60);
		int sent = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (MachineBroadcast.BROADCAST_FITNESS_MACHINE.equals(intent.getAction())) {
				assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
				sent++;
			}
		}
		assertTrue(sent > 2);
	}

	private final List<Byte> codes = new CopyOnWriteArrayList<Byte>();
	private final UartCallback record = (cmd, value) -> {
		if (cmd == 6) codes.add(value);
	};

	/** Feeds the 485 board an error pair, tag 0xAA and code 10; tells whether the callback got it. */
	private boolean errorReachesCallback() throws Exception {
		codes.clear();
		AppHost.feed("event.in", 0xAA, 0x0A);
		return within(() -> codes.contains((byte) 10));
	}

	/** Passes an error on, after a deinit and init again too, and with two boards, on the second's own reader. */
	private void passesErrorsOn(MotorControlInterface first, MotorControlInterface second) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MachineManager mm = MachineManager.getInstance(context);
		assertEquals(0, mm.init(context, DataManager.getInternalDataPath(), "DK05AH"));
		mm.exit(); // its 485-A reader leaves event.in to the boards here
		Thread.sleep(300);
		assertTrue(first.init(record));
		assertTrue(errorReachesCallback());
		first.deinit();
		assertTrue(first.init(record));
		assertTrue("after init again", errorReachesCallback());
		assertTrue(second.init(record));
		first.deinit();
		assertTrue("second board", errorReachesCallback());
		second.deinit();
	}

	@Test
	public void rs485Type2PassesErrorsOn() throws Exception {
		passesErrorsOn(new MotorControl4855(), new MotorControl4855());
	}

	@Test
	public void rs485Type3PassesErrorsOn() throws Exception {
		passesErrorsOn(new MotorControl4857(), new MotorControl4857());
	}

	/** A type 2 board whose reader has no callback still ends it at deinit. */
	@Test
	public void rs485Type2DeinitEndsAReaderWithoutCallback() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(0, MachineManager.getInstance(context).init(context, DataManager.getInternalDataPath(), "DK05AH"));
		MotorControl4855 motor = new MotorControl4855();
		motor.init(null);
		Thread.sleep(2000); // the reader spins long enough to be compiled
		Thread deinit = new Thread(motor::deinit);
		deinit.setDaemon(true);
		deinit.start();
		deinit.join(5000);
		assertFalse(deinit.isAlive());
	}
}
