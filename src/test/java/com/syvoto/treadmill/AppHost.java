package com.syvoto.treadmill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannera.data.DataManager;
import com.syvoto.treadmill.ui.machine.MachineActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the part of the Android host around the app under Robolectric: launches activities,
 * creates the services they start, delivers what the background threads post, and lets a
 * user pick a model on MachineActivity.
 */
public class AppHost {

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Service> services = new ArrayList<Service>();

	/** Runs the main looper until the app's background work has settled for a while. */
	public void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			startServices();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Creates and starts each service the app asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public void startServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				if (running(cls) == null) {
					services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
					bindServices();
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The instance of a service the app started, or null. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T running(Class<T> cls) {
		for (Service s : services) {
			if (s.getClass() == cls) {
				return (T) s;
			}
		}
		return null;
	}

	/** Starts an activity the app asked for, if it asked for one of that class. */
	public <T extends Activity> T open(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(app).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		idle(100);
		return c.get();
	}

	/**
	 * Launches MainActivity as the launcher would and lets the boot run. On a first start the
	 * app opens MachineActivity, where the given model is picked as a user would.
	 */
	public MainActivity start(String model) {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		idle(1500);
		MachineActivity machine = open(MachineActivity.class);
		if (machine != null) {
			pick(machine, model);
		}
		idle(300);
		return main;
	}

	/** Selects the model in MachineActivity's list and presses its select button. */
	public static void pick(MachineActivity machine, String model) {
		Spinner spinner = (Spinner) machine.findViewById(R.id.spinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (model.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		machine.findViewById(R.id.btn_select).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window into a PNG and returns the texts of the views shown. */
	public static List<String> draw(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 800);
		Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> shown = new ArrayList<String>();
		collect(root, shown);
		return shown;
	}

	private static void collect(View v, List<String> shown) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() != View.NO_ID && v instanceof TextView) {
			String name = v.getResources().getResourceEntryName(v.getId());
			CharSequence text = ((TextView) v).getText();
			shown.add((v instanceof Button ? "button " : "text ") + name + (text.length() > 0 ? ": " + text : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), shown);
			}
		}
	}

	/** The data folder the app's model and user data go to. */
	public static String dataPath() {
		return DataManager.getInternalDataPath();
	}

	/**
	 * Runs the main looper for a while with its clock following real time, so the app's delayed
	 * posts and SystemClock-timed work go on as on a device.
	 */
	public void pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			startServices();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Puts back what an earlier test in this JVM left in the app's singletons, as a new process
	 * would have them: a new DataManager (whose loading thread starts the boot) and app list, the
	 * machine not initialised, no run screen, no run, no error shown and keys on.
	 */
	public static void newProcess() throws Exception {
		DataManager.gDataManager = null;
		java.lang.reflect.Field apps = com.lannera.system.SystemApp.class.getDeclaredField("gSystemApp");
		apps.setAccessible(true);
		apps.set(null, null);
		com.syvoto.treadmill.RunActivity.instance = null;
		com.lannera.machine.MachineManager mm = com.lannera.machine.MachineManager.getInstance(RuntimeEnvironment.getApplication());
		mm.stop(false);
		mm.setMMode(com.lannera.machine.MachineManager.MODE_DISABLE);
		com.lannera.system.iMutexLock.unLock();
		com.syvoto.treadmill.service.KeyHander.setErrorOK();
		com.syvoto.treadmill.service.KeyHander.getKeyHanderInstance().setKeyEnalble(true);
	}

	/** A file in the device stand-in's folder. */
	public static File device(String name) {
		return new File(System.getProperty("device.dir", "target/device"), name);
	}

	/** What the app has sent to a board, from the stand-in's .out file ("" when nothing). */
	public static String output(String name) {
		File f = device(name);
		try {
			return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1) : "";
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Presses the button, then opens the activity the app asked for. */
	public <T extends Activity> T press(Activity from, int button, Class<T> cls) {
		from.findViewById(button).performClick();
		return open(cls);
	}

	/** Appends frames to the stand-in's input file of a board, as the board would send them. */
	public static void feed(String file, int... bytes) throws java.io.IOException {
		FileOutputStream out = new FileOutputStream(device(file), true);
		byte[] frame = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		out.write(frame);
		out.close();
	}

	/** Lets the app's screens bind to the services it started, as Android would. */
	public void bindServices() {
		for (Service s : services) {
			Intent intent = new Intent(app, s.getClass());
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), s.onBind(intent));
		}
	}

	/**
	 * Picks the model on MachineActivity, opened as the settings open it. The boot opens it only
	 * on the first start in a JVM, as DataManager reports the end of loading once.
	 */
	public void useModel(String model) {
		pick(Robolectric.buildActivity(MachineActivity.class).setup().get(), model);
		idle(100);
	}

	/** Passes time as pass does until done holds, for at most millis; tells whether it held. */
	public boolean until(long millis, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pass(20);
		}
		return true;
	}
}
