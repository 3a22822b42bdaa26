/*
 * Boots a fresh process on model DK01A, then checks that the choice is saved, the machine is in
 * normal mode and home's five main buttons are on screen.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lannera.machine.MachineManager;
import com.lannera.version.iVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts, the model picked on the first start initialises the machine, home shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartPicksModelAndShowsHome() throws Exception {
		// Resets process-wide state so this really is a first start, the one where a model is
		// picked.
		AppHost.newProcess();
		AppHost host = new AppHost();
		MainActivity main = host.start("DK01A");
		assertEquals("DK01A", iVersion.getInstance().getSaveName(main));
		assertEquals(MachineManager.MODE_NORMAL, MachineManager.getInstance(main).getMMode());
		AppHost.draw(main, new java.io.File("target/start-test.png"));
		for (int id : new int[] { R.id.btn_start, R.id.btn_scene, R.id.btn_smart, R.id.btn_user, R.id.btn_setting }) {
			View button = main.findViewById(id);
			// isShown also needs every parent to be visible, so this fails if the button exists
			// inside a hidden part of home.
			assertTrue(button != null && button.isShown());
		}
	}
}
