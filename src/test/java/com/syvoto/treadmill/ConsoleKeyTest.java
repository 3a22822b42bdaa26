/*
 * Feeds two-byte key frames (type 0x17, then a key code) into the serial input file and checks the
 * effect: which run mode the run screen opens in, the belt starting and stopping, and the speed
 * and incline commands written to the event output. One test repeats the start key on an RS-232
 * model that useModel selects again. Another checks that keys are ignored while disabled, and that
 * a speed key opens a run screen that finishes by itself.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lannera.machine.MachineManager;
import com.syvoto.treadmill.service.KeyHander;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Key frames from the console's key board reach the screens and drive the machine. */
@RunWith(RobolectricTestRunner.class)
public class ConsoleKeyTest {

	@Test
	public void startKeyFromHomeStartsARunThatTheKeysDrive() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		MainActivity main = host.start("DK05AH");
		host.bindServices();
		// Deleting the event output first means the whole-string comparison below sees only this
		// run's commands.
		AppHost.device("event.out").delete();
		AppHost.feed("uartComm.in", 0x17, 0x63);
		host.pass(500);
		RunActivity run = host.open(RunActivity.class);
		assertEquals(RunActivity.RUNMODE_IMMEDIATE, run.getIntent().getIntExtra("runmode", 0));
		// the countdown runs before the belt starts
		MachineManager mm = MachineManager.getInstance(main);
		assertTrue(host.until(8000, mm::isStarted));

		AppHost.feed("uartComm.in", 0x17, 0x66);
		// Each key appends one command. The full log then shows the run's opening speed and
		// incline, followed by one step up of each: 010 to 011 and 050 to 060.
		assertTrue(host.until(2000, () -> AppHost.output("event.out").endsWith("[SETSPD:011]")));
		AppHost.feed("uartComm.in", 0x17, 0x68);
		assertTrue(host.until(2000, () -> AppHost.output("event.out").endsWith("[SETINC:060]")));
		assertEquals("[SETSPD:010][SETINC:050][SETSPD:011][SETINC:060]", AppHost.output("event.out"));
		// This key ends the run, so isStarted must turn false within the window.
		AppHost.feed("uartComm.in", 0x17, 0x64);
		assertTrue(host.until(2000, () -> !mm.isStarted()));
	}

	@Test
	public void rs232ModelPickedAgainStillStartsARunFromTheStartKey() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		MainActivity main = host.start("DK01A");
		host.useModel("DK01A");
		host.bindServices();
		AppHost.feed("uartComm.in", 0x17, 0x63);
		host.pass(500);
		assertNotNull(host.open(RunActivity.class));
		MachineManager mm = MachineManager.getInstance(main);
		assertTrue(host.until(8000, mm::isStarted));
		mm.stop(false);
	}

	@Test
	public void speedKeyFromHomeOpensTheRunScreenUntilTheSpeedKeyTimeout() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		host.start("DK05AH");
		host.bindServices();
		// keys are off while an error screen is up
		KeyHander.getKeyHanderInstance().setKeyEnalble(false);
		AppHost.feed("uartComm.in", 0x17, 0x63);
		host.pass(300);
		// With keys disabled, the start key opens no run screen.
		assertNull(host.open(RunActivity.class));
		KeyHander.getKeyHanderInstance().setKeyEnalble(true);

		AppHost.feed("uartComm.in", 0x17, 0x66);
		host.pass(300);
		RunActivity run = host.open(RunActivity.class);
		assertEquals(RunActivity.RUNMODE_KEYDOG, run.getIntent().getIntExtra("runmode", 0));
		assertFalse(run.isFinishing());
		// The run screen opened in RUNMODE_KEYDOG finishes within 5000 with no further key.
		assertTrue(host.until(5000, run::isFinishing));
	}
}
