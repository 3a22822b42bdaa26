package com.lannera.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannera.data.DataManager;
import com.syvoto.treadmill.AppHost;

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
}
