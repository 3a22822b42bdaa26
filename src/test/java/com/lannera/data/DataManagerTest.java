package com.lannera.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Users are added to the database and log in with their own password only. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/** The loading thread opens the database and seeds the guest; waits for that. */
	static DataManager ready() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		DataManager dm = DataManager.getInstance(context);
		for (int i = 0; i < 100 && dm.login("guest", "guest") != DataManager.ERROR_OK; i++) {
			Thread.sleep(50);
		}
		return dm;
	}

	@Test
	public void addedUserLogsInWithRightPasswordOnly() throws Exception {
		DataManager dm = ready();
		User user = new User();
		user.Name = "anna";
		user.Password = "secret";
		assertEquals(DataManager.ERROR_OK, dm.addUser(user));
		assertEquals(DataManager.ERROR_OK, dm.login("anna", "secret"));
		assertEquals("anna", dm.getUser().Name);
		assertEquals(DataManager.ERROR_DB_PWD, dm.login("anna", "wrong"));
		assertEquals(DataManager.ERROR_DB_NOUSER, dm.login("nobody", "secret"));
	}
}
