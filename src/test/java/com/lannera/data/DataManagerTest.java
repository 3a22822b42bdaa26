package com.lannera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lannera.data.database.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Users are added to the database and log in with their own password only. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	/** A new DataManager, as in a new process: its loading thread opens the database and seeds the guest; waits for that. */
	static DataManager ready() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		DataManager.gDataManager = null;
		DataManager dm = DataManager.getInstance(context);
		for (int i = 0; i < 100 && dm.login("guest", "guest") != DataManager.ERROR_OK; i++) {
			Thread.sleep(50);
		}
		return dm;
	}

	/** Adds anna, password secret, and logs her in. */
	private static void addAnna(DataManager dm) {
		User user = new User();
		user.Name = "anna";
		user.Password = "secret";
		assertEquals(DataManager.ERROR_OK, dm.addUser(user));
		assertEquals(DataManager.ERROR_OK, dm.login("anna", "secret"));
	}

	@Test
	public void addedUserLogsInWithRightPasswordOnly() throws Exception {
		DataManager dm = ready();
		addAnna(dm);
		assertEquals("anna", dm.getUser().Name);
		assertEquals(DataManager.ERROR_DB_PWD, dm.login("anna", "wrong"));
		assertEquals(DataManager.ERROR_DB_NOUSER, dm.login("nobody", "secret"));
	}

	/** A database an earlier version of the app made, whose user table lacks later columns, is made anew. */
	@Test
	public void databaseOfAnEarlierVersionIsMadeAnew() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.deleteDatabase("treadmill.db");
		File file = context.getDatabasePath("treadmill.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE user(_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,password VARCHAR)");
		old.setVersion(3);
		old.close();
		DataManager dm = ready();
		addAnna(dm);
	}

	/** Dropping the table of exercise pieces leaves the users' table. */
	@Test
	public void droppingThePieceTableKeepsTheUsers() throws Exception {
		ready();
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.piece_deletetable();
		assertTrue(db.user_query("guest").ID > 0);
		db.close_database();
	}

	/** A database the app can't open, here one a later version of the app wrote, fails the login. */
	@Test
	public void loginFailsWhenTheDatabaseCannotBeOpened() throws Exception {
		DataManager dm = ready();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("treadmill.db").getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		db.setVersion(5);
		db.close();
		assertEquals(DataManager.ERROR_DB_CONNECT, dm.login("guest", "guest"));
	}
}
