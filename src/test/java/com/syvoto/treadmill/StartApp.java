package com.syvoto.treadmill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, with the device stand-in: launches MainActivity,
 * picks the model given by -Dstart.model (DK05AH by default) on a first start, and draws the
 * home screen to target/home.png while printing what it shows. Run with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity main = new AppHost().start(System.getProperty("start.model", "DK05AH"));
		File png = new File("target/home.png");
		System.out.println("Home screen (" + png + "), model " + com.lannera.version.iVersion.getInstance().getSelectName()
				+ ", user " + com.lannera.data.DataManager.getInstance(main).getUser().Name + ":");
		for (String line : AppHost.draw(main, png)) {
			System.out.println("  " + line);
		}
	}
}
