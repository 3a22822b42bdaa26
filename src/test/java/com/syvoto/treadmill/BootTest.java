/*
 * Boots the app from its launch intent under Robolectric and checks what boot does with stored
 * state. The first test saves a model name, a user and the remember-me flag through one host,
 * calls AppHost.newProcess again, then launches and expects no model screen, the saved model
 * selected, normal machine mode and that user logged in. The second test boots with nothing saved,
 * picks a language and a model on the model screen, and checks the text drawn on the scene screen.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.machine.MachineManager;
import com.lannera.version.iVersion;
import com.syvoto.treadmill.ui.machine.MachineActivity;
import com.syvoto.treadmill.ui.scene.SceneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Boot: a saved model goes straight home; the model screen's language choice reaches the screens. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	@Test
	public void laterStartGoesHomeWithSavedModelAndRememberedUser() throws Exception {
		// an earlier start saved the model and a user who asked to be remembered
		AppHost.newProcess();
		AppHost host = new AppHost();
		DataManager dm = DataManager.getInstance(host.app);
		// Retries the guest login up to 100 times, 50 ms apart (about five seconds), and stops at
		// the first ERROR_OK.
		for (int i = 0; i < 100 && dm.login("guest", "guest") != DataManager.ERROR_OK; i++) {
			Thread.sleep(50);
		}
		User anna = new User();
		anna.Name = "anna";
		anna.Password = "secret";
		dm.addUser(anna);
		dm.rememberMe("anna", "secret", true);
		iVersion.getInstance().SaveName(host.app, "DK05AH");
		// The second newProcess makes the launch below work from what was saved, not from what
		// this host still holds in memory.
		AppHost.newProcess();

		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).setup().get();
		host.idle(1500);
		Intent started;
		// Drains every queued start; none of them may be the model screen, because a saved model
		// goes straight home.
		while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
			assertNotEquals(MachineActivity.class.getName(), started.getComponent().getClassName());
		}
		assertEquals("DK05AH", iVersion.getInstance().getSelectName());
		assertEquals(MachineManager.MODE_NORMAL, MachineManager.getInstance(main).getMMode());
		assertEquals("anna", DataManager.getInstance(main).getUser().Name);
		assertTrue(DataManager.getInstance(main).isLogined());
	}

	@Test
	public void languageChosenOnModelScreenReachesTheScreens() throws Exception {
		AppHost.newProcess();
		AppHost host = new AppHost();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).setup().get();
		host.idle(1500);
		MachineActivity machine = host.open(MachineActivity.class);
		// 简体中文, while the host runs in en-US
		((Spinner) machine.findViewById(R.id.spinner2)).setSelection(0);
		AppHost.pick(machine, "DK05AH");
		host.idle(300);
		main.findViewById(R.id.btn_scene).performClick();
		SceneActivity scene = host.open(SceneActivity.class);
		// The scene screen is drawn to a PNG and its text lines are listed; the Chinese scene
		// label shows that the language picked earlier reached a screen opened afterwards.
		assertTrue(AppHost.draw(scene, new File("target/scene-zh.png")).contains("text text: 海滩"));
	}
}
