/*
 * Drives the user screens of the app, started as a DK05AH through AppHost: the User screen, Login
 * and UserEdit, each checked against what DataManager stores. setUp gives each test a fresh
 * AppHost and home screen, and keeps that start's DataManager in dm, which most tests use to seed
 * users or to check results directly. The helpers act as a user would: they choose a name in the
 * spinner, type, and press buttons, then idle the host so the screens catch up before any
 * assertion. The remember-me test builds MainActivity again after AppHost.newProcess to act as a
 * later start of the app.
 */
package com.syvoto.treadmill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.utility.utility;
import com.syvoto.treadmill.ui.user.LoginActivity;
import com.syvoto.treadmill.ui.user.UserActivity;
import com.syvoto.treadmill.ui.user.UserEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The User screen shows who is logged in; Login logs a user in; UserEdit adds and edits users. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

	private AppHost host;
	private MainActivity main;
	/**
	 * Belongs to the start made in setUp; tests that start the app again fetch DataManager from
	 * the new main instead.
	 */
	private DataManager dm;

	@Before
	public void setUp() throws Exception {
		// newProcess comes before the AppHost is built, the same order the remember-me test uses
		// for each later start.
		AppHost.newProcess();
		host = new AppHost();
		main = host.start("DK05AH");
		dm = DataManager.getInstance(main);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is absent from that screen.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void addUser(String name, String password) {
		User user = new User();
		user.Name = name;
		user.Password = password;
		// Asserting ERROR_OK makes a failed seed, such as a duplicate name, fail the test here
		// rather than in a later check.
		assertEquals(DataManager.ERROR_OK, dm.addUser(user));
	}

	/** Picks the name on Login, types the password and presses login. */
	private void logIn(LoginActivity login, String name, String password) {
		Spinner names = (Spinner) login.findViewById(R.id.spi_login_username);
		// Every matching entry is selected, so with duplicates the last one wins; a name not in
		// the list leaves the spinner's selection as it was.
		for (int i = 0; i < names.getCount(); i++) {
			if (name.equals(names.getItemAtPosition(i))) {
				names.setSelection(i);
			}
		}
		// Lets the selection settle before the password is typed.
		host.idle(100);
		((EditText) login.findViewById(R.id.txt_login_password)).setText(password);
		login.findViewById(R.id.btn_login_login).performClick();
		// Gives the login time to close the screen or show its tip before callers assert.
		host.idle(100);
	}

	/** The text of the tip the screen shows last. */
	private static String tip() {
		// Returns the tip's text from the latest dialog; if no dialog has been shown,
		// getLatestDialog gives null and this throws.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.easy_tip_text_text)).getText().toString();
	}

	@Test
	public void userScreenShowsTheUsersTotalsAndOpensLoginAddAndEdit() throws Exception {
		addUser("anna", "secret");
		assertEquals(DataManager.ERROR_OK, dm.login("anna", "secret"));
		// what a run's end adds to the user's totals
		dm.addOneRunData(2.345, 90061, 321);

		UserActivity user = host.press(main, R.id.btn_user, UserActivity.class);
		assertEquals("anna", text(user, R.id.user_name));
		// 90061 s is 86400 s plus 3661 s, which is one day, one hour, one minute and one second,
		// shown as 1d 01:01:01.
		assertEquals("Total time:  1d 01:01:01", text(user, R.id.user_totaltime));
		// 2.345 km is shown with two decimals as 2.35.
		assertEquals("Total distance:  2.35 km", text(user, R.id.user_totaldistance));
		assertEquals("Total calories:  321 kcal", text(user, R.id.user_totalcalorie));

		assertTrue(host.press(user, R.id.btn_login, LoginActivity.class) != null);
		UserEditActivity add = host.press(user, R.id.btn_add, UserEditActivity.class);
		// optype 1 marks Add and 2 marks Edit; getIntExtra's default of 0 makes a missing extra
		// fail both checks.
		assertEquals(1, add.getIntent().getIntExtra("optype", 0));
		assertEquals("", text(add, R.id.edit_name));
		assertTrue(add.findViewById(R.id.edit_name).isEnabled());
		UserEditActivity edit = host.press(user, R.id.btn_edit, UserEditActivity.class);
		assertEquals(2, edit.getIntent().getIntExtra("optype", 0));
		assertEquals("anna", text(edit, R.id.edit_name));
		// Edit fills in the logged-in name and disables its field.
		assertFalse(edit.findViewById(R.id.edit_name).isEnabled());
	}

	/** A logout, as the idle timeout makes, empties the User screen and disables Edit. */
	@Test
	public void logoutEmptiesTheUserScreen() throws Exception {
		addUser("anna", "secret");
		assertEquals(DataManager.ERROR_OK, dm.login("anna", "secret"));
		UserActivity user = host.press(main, R.id.btn_user, UserActivity.class);
		assertEquals("anna", text(user, R.id.user_name));
		dm.logout();
		// The screen updates by itself after the logout; the idle lets that update run.
		host.idle(100);
		assertEquals("", text(user, R.id.user_name));
		// With nobody logged in, the total time shows only its bare label from the string
		// resource.
		assertEquals(main.getString(R.string.uset_txt_totaltime), text(user, R.id.user_totaltime));
		assertFalse(user.findViewById(R.id.btn_edit).isEnabled());
	}

	@Test
	public void loginWithRememberMeLogsThatUserInAtTheNextStartUntilUnticked() throws Exception {
		addUser("bob", "pw");
		addUser("marc", "pw");
		UserActivity user = host.press(main, R.id.btn_user, UserActivity.class);
		LoginActivity login = host.press(user, R.id.btn_login, LoginActivity.class);
		// Ticks the remember-me box before logging in; the check after the next start expects it
		// ticked.
		login.findViewById(R.id.chk_login_autologin).performClick();
		logIn(login, "bob", "pw");
		// A successful login closes Login, and the User screen still open beneath it shows bob
		// without being reopened.
		assertTrue(login.isFinishing());
		assertEquals("bob", dm.getUser().Name);
		assertEquals("bob", text(user, R.id.user_name));

		AppHost.newProcess();
		// Built from the launcher intent, as the system would start the app, after newProcess.
		main = Robolectric.buildActivity(MainActivity.class,
				host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).setup().get();
		// Gives the startup, with its automatic login, time to run.
		host.idle(1500);
		// DataManager is fetched from the new main, because dm still belongs to the start made in
		// setUp.
		assertTrue(DataManager.getInstance(main).isLogined());
		assertEquals("bob", DataManager.getInstance(main).getUser().Name);
		// Login shows the remembered choice
		login = host.press(host.press(main, R.id.btn_user, UserActivity.class), R.id.btn_login, LoginActivity.class);
		assertTrue(((CheckBox) login.findViewById(R.id.chk_login_autologin)).isChecked());

		// another login unticked: the next start logs in guest, and Login shows the box unticked
		login.findViewById(R.id.chk_login_autologin).performClick();
		logIn(login, "marc", "pw");
		assertEquals("marc", DataManager.getInstance(main).getUser().Name);
		AppHost.newProcess();
		main = Robolectric.buildActivity(MainActivity.class,
				host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).setup().get();
		host.idle(1500);
		// With no remembered user, the start falls back to the guest user, the same user a fresh
		// start has in the other tests.
		assertEquals("guest", DataManager.getInstance(main).getUser().Name);
		login = host.press(host.press(main, R.id.btn_user, UserActivity.class), R.id.btn_login, LoginActivity.class);
		assertFalse(((CheckBox) login.findViewById(R.id.chk_login_autologin)).isChecked());
	}

	@Test
	public void loginRefusesEmptyOrWrongPasswordAndUnknownNameWithTheirMessages() throws Exception {
		addUser("bob", "pw");
		LoginActivity login = host.press(host.press(main, R.id.btn_user, UserActivity.class), R.id.btn_login, LoginActivity.class);
		// An empty password gets its own tip, separate from a wrong one.
		logIn(login, "bob", "");
		assertEquals(main.getString(R.string.login_txt_passwdempty), tip());
		logIn(login, "bob", "wrong");
		assertEquals(main.getString(R.string.login_txt_errorpasswd), tip());
		// the name was removed after the list was shown
		User bob = new User();
		bob.Name = "bob";
		// A User with only the name set is enough for delUser here.
		assertTrue(dm.delUser(bob));
		// The spinner still lists bob from when Login opened, so the correct password now meets an
		// unknown name.
		logIn(login, "bob", "pw");
		assertEquals(main.getString(R.string.login_txt_nouser), tip());
		assertFalse(login.isFinishing());
		// None of the three refusals logged anyone in: guest, the user a fresh start has, is still
		// current.
		assertEquals("guest", dm.getUser().Name);
	}

	/** Fills UserEdit's fields as a user would, the birthday through its date picker. */
	private void fill(UserEditActivity edit, String name, String password, int year, int month, int day, int sex,
			String height, String weight) {
		((EditText) edit.findViewById(R.id.edit_name)).setText(name);
		((EditText) edit.findViewById(R.id.edit_password)).setText(password);
		// Tapping the birthday field opens the date picker, which is then fetched as the latest
		// dialog.
		edit.findViewById(R.id.edit_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so April is passed as 3.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the picked date reach the birthday field before the rest is filled.
		host.idle(50);
		// sex is the id of the button to press, such as R.id.btn_female.
		edit.findViewById(sex).performClick();
		((EditText) edit.findViewById(R.id.edit_height)).setText(height);
		((EditText) edit.findViewById(R.id.edit_weight)).setText(weight);
		edit.findViewById(R.id.btn_save).performClick();
		// Gives save time to store the user and then either close the screen or show a tip.
		host.idle(100);
	}

	@Test
	public void addedUserIsStoredLogsInAndItsEditsAreReadBack() throws Exception {
		UserActivity user = host.press(main, R.id.btn_user, UserActivity.class);
		UserEditActivity add = host.press(user, R.id.btn_add, UserEditActivity.class);
		fill(add, "carol", "pw1", 1990, 4, 5, R.id.btn_female, "165", "58");
		// The OK toast confirms the add was stored.
		assertEquals(main.getString(R.string.dialog_txt_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());

		// Logging in through Login reads carol back from storage, so the checks below see what was
		// saved, not what was typed.
		logIn(host.press(user, R.id.btn_login, LoginActivity.class), "carol", "pw1");
		User carol = dm.getUser();
		assertEquals("carol", carol.Name);
		// The month 4 given to fill went through the picker as 3 and comes back stored as April.
		assertEquals("1990-04-05", utility.dateToStringS(carol.Birthday));
		assertEquals(User.FEMALE, carol.Sex);
		assertEquals(165, carol.Height);
		assertEquals(58, carol.Weight);

		UserEditActivity edit = host.press(user, R.id.btn_edit, UserEditActivity.class);
		// Edit shows the stored values in its fields before any change is made.
		assertEquals("1990-04-05", text(edit, R.id.edit_birthday));
		assertEquals("165", text(edit, R.id.edit_height));
		assertEquals("58", text(edit, R.id.edit_weight));
		// The name is passed again although its field is disabled; setText still sets a disabled
		// field.
		fill(edit, "carol", "pw2", 1991, 12, 31, R.id.btn_male, "170", "61");
		assertTrue(edit.isFinishing());

		// The old password is refused once Edit has saved pw2.
		assertEquals(DataManager.ERROR_DB_PWD, dm.login("carol", "pw1"));
		assertEquals(DataManager.ERROR_OK, dm.login("carol", "pw2"));
		carol = dm.getUser();
		assertEquals("1991-12-31", utility.dateToStringS(carol.Birthday));
		assertEquals(User.MALE, carol.Sex);
		assertEquals(170, carol.Height);
		assertEquals(61, carol.Weight);
	}

	@Test
	public void addingANameThatExistsIsRefused() throws Exception {
		addUser("dave", "pw");
		UserEditActivity add = host.press(host.press(main, R.id.btn_user, UserActivity.class), R.id.btn_add, UserEditActivity.class);
		fill(add, "dave", "other", 2000, 1, 1, R.id.btn_male, "180", "70");
		// The duplicate name is refused with a tip, and UserEdit stays open.
		assertEquals(main.getString(R.string.login_txt_existuser), tip());
		assertFalse(add.isFinishing());
		// dave still has his first password, so nothing was overwritten.
		assertEquals(DataManager.ERROR_DB_PWD, dm.login("dave", "other"));
	}
}
