/*
 * Runs the treadmill app's home screen. At startup it keeps the screen on and full-screen,
 * registers three broadcast receivers, initializes the data layer, starts three background
 * services and builds a swipeable pager from a main page, grid pages of app tiles and a tool page.
 * A data-ready broadcast drives the rest of startup: it logs in the remembered user or a guest,
 * then either opens machine selection or initializes the selected machine and checks its safety
 * switch. Machine start/stop broadcasts and onResume keep the start button image and the logo in
 * step with the machine, and a machine-changed broadcast rebuilds the pager. onDestroy undoes what
 * onCreate registered and started.
 */
package com.syvoto.treadmill;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvoto.treadmill.bluetooth.BluetoothLeService;
import com.syvoto.treadmill.service.FloatService;
import com.syvoto.treadmill.service.MachineService;
import com.syvoto.treadmill.ui.element.PageAdapter;
import com.syvoto.treadmill.ui.element.TabFrameLayout;
import com.syvoto.treadmill.ui.element.TouchDog;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.syvoto.treadmill.ui.element.ViewDate;
import com.syvoto.treadmill.ui.element.VoiceHelper;
import com.syvoto.treadmill.ui.machine.MachineActivity;
import com.syvoto.treadmill.ui.main.MetroAdapter;
import com.syvoto.treadmill.ui.main.MetroBean;
import com.syvoto.treadmill.ui.main.MetroBeanHomeManager;
import com.syvoto.treadmill.ui.scene.SceneActivity;
import com.syvoto.treadmill.ui.smart.SmartActivity;
import com.syvoto.treadmill.ui.statistic.StatisticsActivity;
import com.syvoto.treadmill.ui.system.SystemActivity;
import com.syvoto.treadmill.ui.user.UserActivity;
import com.lannera.data.DataBroadcast;
import com.lannera.data.DataManager;
import com.lannera.machine.MachineBroadcast;
import com.lannera.machine.MachineConfig;
import com.lannera.machine.MachineManager;
import com.lannera.machine.motor.MotorControlInterface;
import com.lannera.ui.UIManager;
import com.lannera.utility.iout;
import com.lannera.version.iCustomer;
import com.lannera.version.iVersion;
import com.lannera.version.iVersionName;
import com.lannera.wifi.WifiScan;
import com.lannera.wifi.myWifiManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the click and touch listener for the buttons on the main and tool pages, and takes
 * tab-selection callbacks through SelPageTab.
 */
public class MainActivity extends Activity implements TabFrameLayout.TabPageChangeListener,
		View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "MainActivity";
	private Context mContext;
	/**
	 * Static handle to the most recently created instance; it is null until onCreate runs and is
	 * never cleared here.
	 */
	public static Context gContext = null;

	HorizontalScrollView videtypeTabpage;
	private ViewPager advPager = null;

	private final List<View> contentGridViews = new ArrayList<View>(5);
	/**
	 * Static index of the visible pager page, written by the page-change listener and by
	 * refresh(); 0 is the main page.
	 */
	public static int Page_Index = 0;
	/**
	 * Holds the last page position reported by onPageSelected.
	 */
	private final AtomicInteger what = new AtomicInteger(0);

	/**
	 * Number of app tiles on one grid page; 30 tiles, for example, split into pages of 12, 12 and
	 * 6.
	 */
	private final int PAGESIZE = 12;
	/**
	 * Only the first entry is read, so every grid page gets 4 columns.
	 */
	private final int[] videoItemColNum = { 4, 4, 3 };
	public static String MainActivityName = "com.syvoto.treadmill.MainActivity";
	private Intent intent_Float;
	private Intent intent_Machine;
	private Intent intent_Ble;
	private FitnessBroadcastReceiver FitnessReceiver;
	private UIBroadcastReceiver UIReceiver;
	private MachineReceiver mReceiver;
	private ImageView img_logo;
	private Button btn_scene, btn_start, btn_smart, btn_user, btn_setting,
			btn_data, btn_setting2, btn_helper;
	private ViewDate idate;
	private SoundPool pool;
	private int poolid;
	private MetroBeanHomeManager metroManager;

	/**
	 * Formats the float with the DecimalFormat pattern and parses the resulting text as an int, so
	 * the pattern must yield plain digits; getInt(3.6f, "0") formats to "4" and returns 4, while a
	 * pattern such as "0.0" yields "3.6" and parseInt throws NumberFormatException.
	 */
	public static int getInt(float sourceData, String sf) {
		DecimalFormat df = new DecimalFormat(sf);
		return Integer.parseInt(df.format(sourceData));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, otherwise Android throws, so this
		// order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		mContext = this;
		this.gContext = this;

		// The three receivers are registered before appInit() and the pager build, and each is
		// unregistered in onDestroy; none of them is registered anywhere else.
		FitnessReceiver = new FitnessBroadcastReceiver();
		IntentFilter ffilter = new IntentFilter(
				FitnessBroadcastReceiver.FITNESS_DATA_ACTION);
		registerReceiver(FitnessReceiver, ffilter);
		UIReceiver = new UIBroadcastReceiver();
		IntentFilter ufilter = new IntentFilter(
				UIBroadcastReceiver.FITNESS_UI_ACTION);
		registerReceiver(UIReceiver, ufilter);
		mReceiver = new MachineReceiver();
		IntentFilter mfilter = new IntentFilter(
				MachineReceiver.FITNESS_MACHINE_ACTION);
		registerReceiver(mReceiver, mfilter);
		appInit();

		// Tile data must be loaded before initViewPager, which sizes the grid pages from
		// metroManager.
		metroManager = new MetroBeanHomeManager(this);
		metroManager.loadData();

		TouchDog.getInstance(this);
		initFloatService();
		initViewPager();
		myWifiManager.getInstance(mContext);
		checkVersion();
	}

	/**
	 * Turns on motor-test mode in the machine config only when the customer code equals the
	 * motor-test code, ignoring case; for any other code the config is left as it is.
	 */
	private void checkVersion() {
		iVersionName iv = new iVersionName(mContext);
		if (iv.getCustom().compareToIgnoreCase(iCustomer.Customer_MotorTest) == 0)
			MachineConfig.getInstance().setMotorTest(true);
	}

	/**
	 * Reads the default display's width and height in pixels and prints them to standard output.
	 */
	private void dis() {
		WindowManager wm = this.getWindowManager();  
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth(); // 屏幕宽（像素，如：480px）
		int screenHeight = display.getHeight(); // 屏幕高（像素，如：800px）
		System.out.println("MainActivity screenWidth=" + screenWidth
				+ "  screenHeight=" + screenHeight);
	}

	public void test() {
	}

	/**
	 * Copies src to target in 5 KB chunks, creating target or truncating an existing one; failures
	 * are logged through iout and not thrown, so the caller cannot tell a failed copy from a good
	 * one, and a partly written target may remain.
	 */
	public static void copyFile(String src, String target) {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			iout.println("copyFile src:" + src + "   target=" + target);
			inBuff = new BufferedInputStream(new FileInputStream(new File(src)));
			outBuff = new BufferedOutputStream(new FileOutputStream(new File(
					target)));
			byte[] b = new byte[1024 * 5];
			int len;
			// read returns -1 at end of stream, and a read can fill less than the buffer, so only
			// the first len bytes are written.
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} catch (Exception e) {
			iout.println("copyFile exception:" + e.getMessage());

		} finally {
			try {
				if (inBuff != null)
					inBuff.close();
				if (outBuff != null)
					outBuff.close();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Asks ActivityManager for the single most recent task and returns the class name of its top
	 * activity, or null when the call returns no list.
	 */
	private String getTopActivityName() {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (mContext
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return topActivityClassName;
	}

	/**
	 * Handles data-layer broadcasts, dispatching on the "msgtype" extra.
	 */
	private class FitnessBroadcastReceiver extends BroadcastReceiver {

		public final static String FITNESS_DATA_ACTION = "fitness.data.broadcast";

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing msgtype, or a broadcast without extras, reads as 0, which no case handles.
			int nmsgtype = intent.getIntExtra("msgtype", 0);
			iout.println("MainActivity FitnessBroadcastReceiver nmsgtype="
					+ nmsgtype);
			switch (nmsgtype) {
			// Startup sequence: login, display metrics, voice, Wi-Fi scan, then machine setup;
			// everything runs inside one try, so an exception at any step skips the remaining
			// steps and is only printed.
			case DataBroadcast.MSG_FITNESS_DATA_INIT_OVER:
				try {
					String name = DataManager.getInstance(mContext)
							.getRememberName();
					String pwd = DataManager.getInstance(mContext)
							.getRememberPassword();
					iout.println("MainActivity FitnessBroadcastReceiver name="
							+ name);
					// With auto-login off, or either the remembered name or the password empty,
					// both fall back to guest.
					if (!DataManager.getInstance(mContext).isRememberMe()
							|| name.length() == 0 || pwd.length() == 0) {
						name = "guest";
						pwd = "guest";
					}

					// Logs in with either the remembered credentials or guest/guest, as decided
					// just above.
					DataManager.getInstance(mContext).login(name, pwd);
					UIManager.initMetrics(mContext);
					VoiceHelper.getInstance(mContext).sync();
					VoiceHelper.getInstance(mContext).play(VoiceHelper.APP_LAUNCH);

					WifiScan.getInstance(mContext,null);
					MachineManager MM = MachineManager.getInstance(mContext);
					String mname = iVersion.getInstance().getSelectName();
					iout.println("MainActivity FitnessBroadcastReceiver mname="
							+ mname);
					if (mname.isEmpty() == true) {
						// no machine selected yet
						Intent i = new Intent(mContext, MachineActivity.class);
						mContext.startActivity(i);
					} else {
						// Initializes the selected machine with the internal data path; setup only
						// continues when the return code is 0, and any other code leaves the logo
						// and machine start untouched.
						int ret = MM.init(mContext,
								DataManager.getInternalDataPath(), mname);
						switch (ret) {
						case 0:

							// Logo visibility follows the machine config flag; INVISIBLE keeps the
							// logo's layout space.
							if (MachineConfig.getInstance().bLogo() == true)
								img_logo.setVisibility(View.VISIBLE);
							else
								img_logo.setVisibility(View.INVISIBLE);
							MM.startFinish(0);

							// If the safety switch is not reported closed, ErrorActivity opens
							// with code ERR_SAFESWITCH; CLEAR_TOP finishes any activities above an
							// existing ErrorActivity in the task and brings it forward.
							boolean bclose = MM.bSaftSwitcherClose();
							if (bclose == false) {
								Intent i = new Intent(mContext,
										ErrorActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("code", MotorControlInterface.ERR_SAFESWITCH);
								i.putExtra("message",
										"aaaaaaaaaajjjjjjjjjjcccccccccc");
								mContext.startActivity(i);
							}
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Low free storage on the data side shows a long-duration toast.
			case DataBroadcast.MSG_FITNESS_DATA_FREE_SIZE:
				Toast.makeText(mContext, "剩余空间不足，请进入资源管理清理文件!!!",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	}

	/**
	 * Handles UI broadcasts; getExtras() returns null for an intent without extras, and the
	 * resulting NullPointerException is caught and printed, so such a broadcast is ignored.
	 */
	private class UIBroadcastReceiver extends BroadcastReceiver {

		public final static String FITNESS_UI_ACTION = "com.syvoto.treadmill.ui";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int nmsgtype = intent.getExtras().getInt("msgtype", 0);

				switch (nmsgtype) {
				// A date change only logs the current time; nothing on screen is updated here.
				case UIBroadcast.MSG_DATE_CHANGED:
					Time curTime = new Time();
					curTime.setToNow();
					iout.println("UIBroadcastReceiver time="
							+ curTime.toString());
					break;
				// Returns the pager to page 0, the main page.
				case UIBroadcast.MSG_UI_MAIN_HOME:
					advPager.setCurrentItem(0);
					break;
				// Reloads the tiles and rebuilds every pager page, which also re-inflates the main
				// and tool pages and rebinds their button fields.
				case UIBroadcast.MSG_MACHINE_CHANGED:
					metroManager.loadData();
					initViewPager();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Swaps the start button image as the machine reports start and stop, using the same images
	 * refresh() picks from isStarted().
	 */
	private class MachineReceiver extends BroadcastReceiver {

		public final static String FITNESS_MACHINE_ACTION = "fitness.machine.broadcast";

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				int nmsgtype = intent.getExtras().getInt("msgtype", 0);
				switch (nmsgtype) {
				case MachineBroadcast.MSG_FITNESS_MACHINE_START:
					btn_start.setBackgroundResource(R.drawable.main_start2);
					break;
				case MachineBroadcast.MSG_FITNESS_MACHINE_STOP:
					btn_start.setBackgroundResource(R.drawable.main_start);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * Brings the logo, Page_Index and start button image into line with the current config and
	 * machine state; any exception, such as one from a view that was never inflated, is swallowed
	 * and the rest of the refresh is skipped.
	 */
	private void refresh() {
		try {
			if (MachineConfig.getInstance().bLogo() == true)
				img_logo.setVisibility(View.VISIBLE);
			else
				img_logo.setVisibility(View.INVISIBLE);
			Page_Index = advPager.getCurrentItem();
			if (MachineManager.getInstance(this).isStarted() == true)
				btn_start.setBackgroundResource(R.drawable.main_start2);
			else
				btn_start.setBackgroundResource(R.drawable.main_start);
		} catch (Exception e) {
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		iout.println("MainActivity onResume b");

		// Refreshing on every resume shows machine state that changed while another activity was
		// in front.
		refresh();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receivers registered in onCreate, then stops the services and shuts down
		// the Wi-Fi manager and the date view.
		unregisterReceiver(FitnessReceiver);
		unregisterReceiver(UIReceiver);
		unregisterReceiver(mReceiver);

		deinitFloatService();
		myWifiManager.getInstance(mContext).exit();
		idate.exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is swallowed on the home screen
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Restores the saved version selection before DataManager.init, which receives a raw resource
	 * and the application label, then sends the hide-status-bar broadcast; any exception is
	 * printed and startup carries on.
	 */
	private void appInit() {
		int lret = 0;
		try {
			iVersion.getInstance().setFromSave(this);
			DataManager DM = DataManager.getInstance(this);
			DM.init(R.raw.keydown, getApplicationName());

			Intent intent = new Intent("action_hide_status_bar");
			this.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iout.println("appInit lret=" + lret);
	}



	/**
	 * Only onPageSelected does work: it records the selected position in what and in Page_Index.
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			what.getAndSet(position);
			Page_Index = position;
			iout.println("GuidePageChangeListener arg0 =" + position + " advPager:"
					+ advPager.getChildCount());
		}
	}

	/**
	 * Returns the application label from the package manager.
	 */
	private String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}

	private void toSelectMachine() {
	}

	/**
	 * Inflates the main page, sets this activity as click listener on its five buttons and keeps
	 * the logo and date views in fields that refresh() and onDestroy use; each rebuild replaces
	 * those fields.
	 */
	private View layoutmaina() {
		View layout_main = getLayoutInflater()
				.inflate(R.layout.layout_main, null);
		img_logo = (ImageView) layout_main.findViewById(R.id.img_logo);
		btn_scene = (Button) layout_main.findViewById(R.id.btn_scene);
		btn_start = (Button) layout_main.findViewById(R.id.btn_start);
		btn_smart = (Button) layout_main.findViewById(R.id.btn_smart);
		btn_user = (Button) layout_main.findViewById(R.id.btn_user);
		btn_setting = (Button) layout_main.findViewById(R.id.btn_setting);

		btn_scene.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		btn_smart.setOnClickListener(this);
		btn_user.setOnClickListener(this);
		btn_setting.setOnClickListener(this);

		idate = (ViewDate) layout_main.findViewById(R.id.main_date);
		return layout_main;
	}

	/**
	 * Inflates the tool page; its three buttons get this activity as both click and touch
	 * listener.
	 */
	private View layouttool() {
		View layout_tool = getLayoutInflater()
				.inflate(R.layout.layout_tool, null);
		btn_data = (Button) layout_tool.findViewById(R.id.btn_data);
		btn_data.setOnClickListener(this);
		btn_data.setOnTouchListener(this);
		btn_helper = (Button) layout_tool.findViewById(R.id.btn_helper);
		btn_helper.setOnClickListener(this);
		btn_helper.setOnTouchListener(this);
		btn_setting2 = (Button) layout_tool.findViewById(R.id.btn_setting2);
		btn_setting2.setOnClickListener(this);
		btn_setting2.setOnTouchListener(this);

		return layout_tool;
	}

	/**
	 * Builds one grid page for the given tiles with 4 columns and padding of 45, 100, 45 and 80
	 * pixels for left, top, right and bottom.
	 */
	private View layoutapp(List<MetroBean> list) {
		View layout_app = getLayoutInflater().inflate(R.layout.layout_app, null);
		GridView gridView = (GridView) layout_app.findViewById(R.id.grid_app);

		gridView.setAdapter(new MetroAdapter(list, this));
		gridView.setNumColumns(videoItemColNum[0]);
		gridView.setPadding(45, 100, 45, 80);
		return layout_app;
	}

	/**
	 * Page order is main page, then one grid page per 12 tiles, then the tool page; the list is
	 * cleared first so a rebuild on machine change does not stack pages.
	 */
	private void initViewPager() {
		try {
			advPager = (ViewPager) findViewById(R.id.adv_pager);
			contentGridViews.clear();
			contentGridViews.add(layoutmaina());
			int sz = metroManager.size(MetroBeanHomeManager.BEAN_APP);
			// Ceiling division: 25 tiles gives 25/12 = 2 with remainder 1, so 3 pages covering
			// [0,12), [12,24) and [24,25); 0 tiles gives no grid pages, leaving only the main and
			// tool pages.
			int page = sz / PAGESIZE;
			if (sz % PAGESIZE > 0)
				page++;
			for (int i = 0; i < page; i++) {
				GridView gridView = new GridView(this);
				int start = i * PAGESIZE;
				int end = i * PAGESIZE + PAGESIZE;
				// Only the last page can run past the tile count, so its end is clamped to the
				// size.
				if (end > sz)
					end = metroManager.size(MetroBeanHomeManager.BEAN_APP);
				gridView.setAdapter(new MetroAdapter(metroManager.subList(
						MetroBeanHomeManager.BEAN_APP, start, end), this));
				gridView.setNumColumns(videoItemColNum[0]);
				gridView.setPadding(45, 100, 45, 80);
				boolean ba = contentGridViews.add(gridView);
				Log.i(TAG, "载入第" + i + "页=" + ba);
			}
			contentGridViews.add(layouttool());
			advPager.setPageMargin(getResources().getDimensionPixelSize(
					R.dimen.pager_margin));
			// A new adapter is set on each build, so the pager shows exactly the current list.
			advPager.setAdapter(new PageAdapter(contentGridViews));
			advPager.setOnPageChangeListener(new GuidePageChangeListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends grid pages to the existing list without clearing it and uses advPager as already
	 * assigned; the page count is size/12 + 1, so 25 tiles gives 3 pages.
	 */
	private void initViewPager2() {

		int s = metroManager.size(MetroBeanHomeManager.BEAN_APP) / PAGESIZE + 1;
		iout.println("ssssssssssssssssssss =" + s);
		for (int i = 0; i < metroManager.size(MetroBeanHomeManager.BEAN_APP) / PAGESIZE
				+ 1; i++) {
			Log.i(TAG, "载入第" + i + "页");
			GridView gridView = new GridView(this);
			int start = i * PAGESIZE;
			int end = i * PAGESIZE + PAGESIZE;
			if (end > metroManager.size(MetroBeanHomeManager.BEAN_APP))
				end = metroManager.size(MetroBeanHomeManager.BEAN_APP);
			gridView.setAdapter(new MetroAdapter(metroManager.subList(
					MetroBeanHomeManager.BEAN_APP, start, end), this));
			gridView.setNumColumns(videoItemColNum[0]);
			gridView.setPadding(45, 100, 45, 80);
			contentGridViews.add(gridView);
		}

		advPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.pager_margin));
		advPager.setAdapter(new PageAdapter(contentGridViews));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
		advPager.refreshDrawableState();
	}

	/**
	 * Orders the pages main, tool, then the grid pages built by layoutapp, appending to the list
	 * without clearing it.
	 */
	private void initViewPager3() {
		try {
			advPager = (ViewPager) findViewById(R.id.adv_pager);
			contentGridViews.add(layoutmaina());
			contentGridViews.add(layouttool());
			for (int i = 0; i < metroManager.size(MetroBeanHomeManager.BEAN_APP) / PAGESIZE
					+ 1; i++) {
				Log.i(TAG, "载入第" + i + "页");
				int start = i * PAGESIZE;
				int end = i * PAGESIZE + PAGESIZE;
				if (end > metroManager.size(MetroBeanHomeManager.BEAN_APP))
					end = metroManager.size(MetroBeanHomeManager.BEAN_APP);
				contentGridViews.add(layoutapp(metroManager.subList(
						MetroBeanHomeManager.BEAN_APP, start, end)));
			}

			advPager.setPageMargin(getResources().getDimensionPixelSize(
					R.dimen.pager_margin));
			advPager.setAdapter(new PageAdapter(contentGridViews));
			advPager.setOnPageChangeListener(new GuidePageChangeListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the pager only when the requested index differs from the current page.
	 */
	@Override
	public void SelPageTab(int index) {
		if (index != advPager.getCurrentItem()) {
			advPager.setCurrentItem(index);
		}
	}

	/**
	 * Starts the float, machine and Bluetooth LE services, keeping each intent so
	 * deinitFloatService can stop the same services.
	 */
	public void initFloatService() {
		intent_Float = new Intent(this, FloatService.class);
		startService(intent_Float);
		
		intent_Machine = new Intent(this, MachineService.class);
		startService(intent_Machine);
		
		intent_Ble = new Intent(this, BluetoothLeService.class);
		startService(intent_Ble);
	}

	/**
	 * The null checks let this run even if the services were never started.
	 */
	public void deinitFloatService() {
		if (intent_Float != null)
			stopService(intent_Float);
		if (intent_Machine != null)
			stopService(intent_Machine);
		if (intent_Ble != null)
			stopService(intent_Ble);
	}

	/**
	 * Maps each button id to the activity it opens; helper and data both open statistics, and both
	 * setting buttons open the system screen.
	 */
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.btn_start:
			i = new Intent(mContext, RunActivity.class);
			mContext.startActivity(i);
			break;
		case R.id.btn_helper:
		case R.id.btn_data:
			i = new Intent(mContext, StatisticsActivity.class);
			mContext.startActivity(i);
			break;
		case R.id.btn_scene:
			i = new Intent(mContext, SceneActivity.class);
			mContext.startActivity(i);
			break;
		case R.id.btn_smart:
			i = new Intent(mContext, SmartActivity.class);
			mContext.startActivity(i);
			break;
		case R.id.btn_user:
			i = new Intent(mContext, UserActivity.class);
			mContext.startActivity(i);
			break;
		case R.id.btn_setting:
		case R.id.btn_setting2:
			i = new Intent(mContext, SystemActivity.class);
			mContext.startActivity(i);
			break;
		}
	}

	/**
	 * Sets each button's background on touch-up and touch-down; returning false leaves the event
	 * unconsumed, so the click is still delivered to onClick.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_start:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_start);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_start);
			break;
		case R.id.btn_helper:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_helper);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_helper);
			break;
		case R.id.btn_scene:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_scene);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_scene);
			break;
		case R.id.btn_smart:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_smart);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_smart);
			break;
		case R.id.btn_user:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_user);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_user);
			break;
		case R.id.btn_setting:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_setting);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_setting);
			break;
		case R.id.btn_data:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_data);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_data);
			break;
		case R.id.btn_setting2:
			if (event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.main_setting2);
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.main_setting2);
			break;
		}
		return false;
	}

	public void play(Context ctx, int ringid) {
		try {
			// Creates a pool with at most one simultaneous stream on the system audio stream; the
			// last argument is the source quality.
			pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
			// The sample loads in the background; it is played once its load completes.
			pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Plays at full left and right volume, priority 0, loop 0 so it plays once,
					// and rate 1 for normal speed.
					soundPool.play(sampleId, 1, 1, 0, 0, 1);
				}
			});
			// Keeps the sample id that load returns; playback waits for the load-complete
			// callback.
			poolid = pool.load(ctx, ringid, 0);
		} catch (Exception e) {
		}
	}
}
