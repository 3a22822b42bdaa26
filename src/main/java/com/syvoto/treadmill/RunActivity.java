/*
 * Drives the treadmill run screen. It shows speed and gradient as digit images, lets the user
 * change them with two vertical seek bars, and starts or stops the machine through the
 * MachineManager singleton. Machine broadcasts (parameter, start, stop, bulk piece) and UI
 * broadcasts (button show and hide, video taps, resent keys, video completion, machine error) feed
 * back into refreshUI and the digit setters, so the display follows the machine's state. A start
 * passes through startAndStop or startNormal to doStart, which takes the global iMutexLock and
 * shows a GifDialog; the dialog's callback, startAction, picks the start call by the user's mode
 * and then releases the lock. In the outdoor-scene mode a looping background video plays, and its
 * file and position are kept in static fields.
 */
package com.syvoto.treadmill;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syvoto.treadmill.service.MachineService;
import com.syvoto.treadmill.ui.element.DialogCallBackInterface;
import com.syvoto.treadmill.ui.element.GifDialog;
import com.syvoto.treadmill.ui.element.MyDialog;
import com.syvoto.treadmill.ui.element.TouchDog;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.syvoto.treadmill.ui.element.VerticalSeekBar;
import com.syvoto.treadmill.ui.element.VideoView;
import com.syvoto.treadmill.ui.element.beepTask;
import com.lannera.data.DataManager;
import com.lannera.data.FormulaUnit;
import com.lannera.data.User;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.machine.MachineBroadcast;
import com.lannera.machine.KeyMap;
import com.lannera.machine.MachineConfig;
import com.lannera.machine.MachineManager;
import com.lannera.system.iMutexLock;
import com.lannera.utility.iout;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

public class RunActivity extends Activity implements View.OnClickListener {
	public final static String RunActivityName = "com.syvoto.treadmill.RunActivity";

	/**
	 * These run modes come from the launching intent's "runmode" extra: IMMEDIATE schedules
	 * startNormal shortly after creation, and KEYDOG makes every seek or video interaction restart
	 * the speed-key TouchDog timer.
	 */
	public static int RUNMODE_NONE = 0;
	public static int RUNMODE_IMMEDIATE = 1;
	public static int RUNMODE_KEYDOG = 2;

	/**
	 * These are static so they outlive one activity object. onPause stores the position, or -1
	 * when no scene run is active; checkVideoPlay seeks back to it and showSceneVideo sets the
	 * path.
	 */
	public static int VideoPosition = 0;
	public static String VideoPath = "";

	public static User.ModeType CurProgramType = User.ModeType.MODE_NONE;
	public static int CurProgramValue = 0;
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so the static iClose can finish the
	 * current screen.
	 */
	public static RunActivity instance = null;

	private LinearLayout mComposeLayout;
	private RelativeLayout mSceneLayout;

	private LinearLayout mSpeedLayout;
	private LinearLayout mSlopeLayout;
	private VideoView video_scene;

	private ImageView img_speed1;
	private ImageView img_speed2;
	private ImageView img_speed3;
	private ImageView img_speed4;
	private ImageView img_slope1;
	private ImageView img_slope2;
	private ImageView img_slope3;

	/**
	 * Progress on both bars is an offset from the UI minimum. Progress 0 means Speed_UISet_Min (or
	 * Gradient_UISet_Min), and refreshUI sets each bar's max to max minus min.
	 */
	private VerticalSeekBar Seek_Speed = null;
	private VerticalSeekBar Seek_Slope = null;
	private ComboLineColumnChartView Chart;
	private int Speed_UISet_Min;
	private int Speed_UISet_Max;
	private int Gradient_UISet_Min;
	private int Gradient_UISet_Max;
	/**
	 * Raised while refreshUI rewrites the controls, so the progress callbacks do not send the
	 * displayed values back to the machine as new commands.
	 */
	private boolean bSeekProcessLock = false;

	private Button Btn_Start = null;

	private MachineService MService;
	private MachineManager MM;
	private CurrentFitnessData CD;
	private MachineBroadcastReceiver MachineReceiver;
	private UIBroadcastReceiver UIReceiver;
	/**
	 * Held statically so onDestroy can abort a start dialog that is still showing.
	 */
	private static GifDialog dialog;
	private Context m_context;
	private User.SceneType scenetype = User.SceneType.SCENE_BEACH;
	private static boolean bLocked = false;
	private int RunMode = RUNMODE_NONE;

	/**
	 * Until onServiceConnected runs, MService is null; the places that use it (showSceneVideo,
	 * startAction) wrap the call in try blocks.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MachineService.MachineServiceBinder binder = (MachineService.MachineServiceBinder) service;
			MService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Formats sourceData with the DecimalFormat pattern sf and parses the text back as an int. The
	 * pattern must yield digits only: pattern "0" turns 3.6f into "4" and so 4, while a pattern
	 * with decimals makes parseInt throw.
	 */
	static int getInt(float sourceData, String sf) {
		DecimalFormat df = new DecimalFormat(sf);
		return Integer.parseInt(df.format(sourceData));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or Android throws; the flags
		// keep the screen on and hide the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_run);

		m_context = this;

		// The scene layout starts hidden and the button layout visible; showBackVideo and
		// restoreBackground swap the two later.
		mSceneLayout = (RelativeLayout) findViewById(R.id.layout_scene);
		mSceneLayout.setVisibility(View.INVISIBLE);

		mComposeLayout = (LinearLayout) findViewById(R.id.layout_compose);
		mComposeLayout.setVisibility(View.VISIBLE);

		mSpeedLayout = (LinearLayout) findViewById(R.id.layout_speed);
		mSlopeLayout = (LinearLayout) findViewById(R.id.layout_slope);

		video_scene = (VideoView) findViewById(R.id.videoview);
		video_scene.setClickable(true);
		video_scene.setOnClickListener(this);

		Btn_Start = (Button) findViewById(R.id.btn_start);
		Btn_Start.setOnClickListener(this);

		img_speed1 = (ImageView) findViewById(R.id.img_speed1);
		img_speed2 = (ImageView) findViewById(R.id.img_speed2);
		img_speed3 = (ImageView) findViewById(R.id.img_speed3);
		img_speed4 = (ImageView) findViewById(R.id.img_speed4);
		img_slope1 = (ImageView) findViewById(R.id.img_slope1);
		img_slope2 = (ImageView) findViewById(R.id.img_slope2);

		// On machines configured without a gradient only the slope layout is hidden; its seek bar
		// listeners are still attached below.
		if (MachineConfig.getInstance().haveGrandient() == false) {
			findViewById(R.id.layout_slope).setVisibility(View.INVISIBLE);
		}

		Seek_Speed = (VerticalSeekBar) findViewById(R.id.seek_speed);
		Seek_Speed.setOnSeekBarChangeListener(SeekBarSpeedChangeListener);
		Seek_Speed.setOnSeekBarTriggerListener(seekBarTriggerListener);
		Seek_Slope = (VerticalSeekBar) findViewById(R.id.seek_slope);
		Seek_Slope.setOnSeekBarChangeListener(SeekBarSlopeChangeListener);
		Seek_Slope.setOnSeekBarTriggerListener(seekBarTriggerListener);

		Chart = (ComboLineColumnChartView) findViewById(R.id.mychart);

		MM = MachineManager.getInstance(this);
		CD = CurrentFitnessData.getInstance();
		// Both receivers accept broadcasts only from senders holding the app's BROADCAST
		// permission, and they stay registered until onDestroy.
		MachineReceiver = new MachineBroadcastReceiver();
		IntentFilter mfilter = new IntentFilter(MachineBroadcast.BROADCAST_FITNESS_MACHINE);
		registerReceiver(MachineReceiver, mfilter, Manifest.permission.BROADCAST, null);

		UIReceiver = new UIBroadcastReceiver();
		IntentFilter filter = new IntentFilter(UIBroadcast.BROADCAST_UI_MAIN);
		registerReceiver(UIReceiver, filter, Manifest.permission.BROADCAST, null);

		bindService(new Intent(this, MachineService.class), conn, Context.BIND_AUTO_CREATE);
		// refreshUI reads MachineManager directly, so it can run before the service binding
		// completes.
		refreshUI();

		Intent i = this.getIntent();
		// With RUNMODE_IMMEDIATE, startNormal is posted to run 300 ms later on the main thread
		// instead of inside onCreate.
		this.RunMode = i.getIntExtra("runmode", RUNMODE_NONE);
		if (this.RunMode == RUNMODE_IMMEDIATE) {
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startNormal();
				}
			}, 300);
		}

		// checkVideoPlay is posted 10 ms later, so a scene run that is already going resumes its
		// video at VideoPosition once the activity is recreated.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				checkVideoPlay();
			}
		}, 10);

		instance = this;
		System.out.println("RunActivitySS onCreate RunMode=" + this.RunMode
				+ " this=" + instance);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		try {
			// Playback resumes only when the VideoView holds a last position above zero, and the
			// video-touch timer is restarted with it. refreshUI then reloads the machine state
			// into the controls.
			if (video_scene.getLastPosition() > 0) {
				video_scene.seekTo(video_scene.getLastPosition());
				video_scene.start();
				TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
			}
			refreshUI();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		iout.println("RunActivity onPause");
		super.onPause();

		try {
			// Only a started outdoor-scene run records a position; -1 otherwise.
			if (this.MM.isStarted()
					&& this.MM.getRunMode() == User.ModeType.MODE_OUTSCENE) {
				VideoPosition = video_scene.getCurrentPosition();
			} else {
				VideoPosition = -1;
			}
			iout.println("RunActivity onPause VideoPosition=" + VideoPosition);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onStop() {
		iout.println("RunActivity onStop");
		super.onStop();

		try {
			// Exceptions are swallowed, for example when no video was ever set up.
			video_scene.pause();
			TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, false);
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		System.out.println("RunActivitySS onDestroy this=" + instance);

		try {
			// The beep is stopped and any start dialog is aborted. The main thread then polls
			// every 50 ms until the dialog is no longer showing. When the machine is not running,
			// the user's selected mode is reset to free running.
			beepTask.stop();
			if (dialog != null) {
				dialog.abort();
				while (dialog.isShowing()) {
					Thread.sleep(50);
				}
			}

			if (!this.MM.isStarted()) {
				resetDefaultNormalData();
			}
		} catch (Exception e) {

		}
		// These calls sit outside the try, so the receivers and service are released even if the
		// cleanup above throws.
		unregisterReceiver(MachineReceiver);
		unregisterReceiver(UIReceiver);
		unbindService(conn);
		instance = null;
	}

	/**
	 * Finishes the current instance and does nothing when none exists; any exception is only
	 * logged.
	 */
	public static void iClose() {
		try {
			System.out.println("RunActivitySS iClose instance="
					+ RunActivity.instance);
			if (RunActivity.instance != null) {
				RunActivity.instance.finish();
			}

		} catch (Exception e) {
			iout.println("Exception fail");
		}
	}

	/**
	 * Writes MODE_NONE with value 1 only when a mode is set, and skips updateUser otherwise.
	 */
	private void resetDefaultNormalData() {
		try {
			System.out.println("RunActivitySS resetDefaultNormalData");
			User user = DataManager.getInstance(this).getUser();
			if (user.getModeType() != User.ModeType.MODE_NONE) {
				user.setMode(User.ModeType.MODE_NONE, 1);
				DataManager.getInstance(this).updateUser(user);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Reloads the seek ranges and state from MachineManager. When running, speed is shown in
	 * tenths, and programs that follow a time bulk also show the chart at the current bulk index.
	 * When stopped, the digits and bars are zeroed and the bars disabled.
	 */
	private void refreshUI() {

		bSeekProcessLock = true;

		try {
			this.Speed_UISet_Min = this.MM.getSpeedUIMin();
			this.Speed_UISet_Max = this.MM.getSpeedUIMax();

			// The slope range uses the command limits, so progress p sends Gradient_UISet_Min + p
			// to setGradient.
			this.Gradient_UISet_Min = this.MM.getSlopeCmdMin();
			this.Gradient_UISet_Max = this.MM.getSlopeCmdMax();

			Seek_Speed.setMax(this.Speed_UISet_Max - this.Speed_UISet_Min);
			Seek_Slope
					.setMax(this.Gradient_UISet_Max - this.Gradient_UISet_Min);

			if (this.MM.isStarted()) {
				this.Btn_Start.setBackgroundResource(R.drawable.run_stop);
				// Speed is converted to tenths: getSpeed 8.5 becomes 85. setSpeedProgress uses the
				// same value, so Speed_UISet_Min is in tenths too.
				int speed = (int) (this.MM.getSpeed() * 10);
				int slope = this.MM.getGradient();
				setSpeed(speed);
				setSlope(slope);

				User.ModeType mt = this.MM.getRunMode();

				// Only these six bulk programs have chart data; CD is positioned at the machine's
				// current bulk index before the chart is built.
				if (mt == User.ModeType.MODE_AEROBIC || mt == User.ModeType.MODE_SLIM
						|| mt == User.ModeType.MODE_STRENUOUS
						|| mt == User.ModeType.MODE_CUSTOM
						|| mt == User.ModeType.MODE_SCALE
						|| mt == User.ModeType.MODE_CHALLENGE) {
					this.CD.setIndex(this.MM.getIndexOfBulk());
					ComboLineColumnChartData data = this.CD.generateData();
					this.Chart.setComboLineColumnChartData(data);
					// 缩放
					this.Chart.setZoomEnabled(false);

					this.Chart.setVisibility(View.VISIBLE);
				} else {
					this.Chart.setVisibility(View.INVISIBLE);
				}

				// The bars are moved and enabled only when the machine allows speed and gradient
				// changes; otherwise they keep their earlier enabled state.
				if (this.MM.canSetSpeedAndGradient()) {
					setSpeedProgress(speed);
					this.Seek_Speed.setEnabled(true);
					setGradientProgress(slope);
					this.Seek_Slope.setEnabled(true);
				}
			} else {
				this.Btn_Start.setBackgroundResource(R.drawable.run_start);
				setSpeed(0);
				setSlope(0);

				this.Chart.setVisibility(View.INVISIBLE);
				this.Btn_Start.setBackgroundResource(R.drawable.run_start);
				this.Seek_Speed.setProgress(0);
				this.Seek_Speed.setEnabled(false);
				this.Seek_Slope.setProgress(0);
				this.Seek_Slope.setEnabled(false);
			}
		} catch (Exception e) {

		}

		bSeekProcessLock = false;
	}

	private void showButton() {
		mComposeLayout.setVisibility(View.VISIBLE);
	}

	private void hideButton() {
		mComposeLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * In key-dog mode, each seek or video interaction restarts the speed-key TouchDog timer; the
	 * other modes do nothing here.
	 */
	private void checkEvent() {
		if (this.RunMode == RUNMODE_KEYDOG) {
			TouchDog.reset(TouchDog.DOG_SPEEDKEY, true);
		}
	}

	/**
	 * For a started outdoor-scene run whose stored file still exists, replays that file and seeks
	 * to the saved position.
	 */
	private void checkVideoPlay() {
		try {
			if (this.MM.isStarted()
					&& this.MM.getRunMode() == User.ModeType.MODE_OUTSCENE) {
				File f = new File(RunActivity.VideoPath);
				if (f.exists()) {
					this.showBackVideo(RunActivity.VideoPath, false);
					this.video_scene.seekTo(VideoPosition);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Plays the file at path, reveals the scene layout, restarts the video-touch timer and returns
	 * true. A missing file returns false and changes nothing. An exception restores the picture
	 * background and returns false.
	 */
	private boolean showBackVideo(String path, boolean bloop) {
		boolean result = false;
		try {
			File f = new File(path);
			if (f.exists()) {
				video_scene.setVideoPath(path);
				video_scene.start();
				video_scene.setOnPreparedListener(MediaPlayerPrepared);
				video_scene.setOnCompletionListener(MediaPlayerCompletion);
				video_scene.setOnErrorListener(MediaPlayerError);
				video_scene.setVisibility(View.VISIBLE);

				mSceneLayout.setVisibility(View.VISIBLE);
				TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
				result = true;
			}
		} catch (Exception e) {
			restoreBackground();
		}
		return result;
	}

	/**
	 * Once the player is prepared it starts and is set to loop, and the video-touch timer is
	 * restarted.
	 */
	private final MediaPlayer.OnPreparedListener MediaPlayerPrepared = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			try {
				mp.start();
				mp.setLooping(true);
				TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Completion is not handled here. It is sent as MSG_VIDEO_COMPLETED, and UIBroadcastReceiver
	 * then reloads a scene video through showSceneVideo.
	 */
	private final MediaPlayer.OnCompletionListener MediaPlayerCompletion = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			try {
				new UIBroadcast(m_context).sendVideoCompleted();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Returning true marks the error as handled, so the player does not go on to call the
	 * completion listener. The screen falls back to the still background.
	 */
	private final MediaPlayer.OnErrorListener MediaPlayerError = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			try {
				TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, false);
				restoreBackground();
			} catch (Exception e) {
			}
			return true;
		}
	};

	/**
	 * 30 * 60 = 1800, passed to MachineManager.startOutScene as the scene run length.
	 */
	private int getVideoDuration() {
		return 30 * 60;
	}

	/**
	 * Parses the service's current mode value as a SceneType name and maps it to a file prefix
	 * from scene1. to scene9.; for example, SCENE_LAKE selects names starting with scene4. It
	 * plays the first matching file that exists and records it in VideoPath. It returns true once
	 * the listing finishes without an exception, and false when parsing or listing throws.
	 */
	private boolean showSceneVideo() {
		boolean result = false;
		try {
			String scene = RunActivity.this.MService.getCurModeValue();

			this.scenetype = User.SceneType.valueOf(scene);
			String pp = DataManager.getInternalVideoPath();
			File fodler = new File(pp);
			MyVideoFilter vfilter = null;
			switch (this.scenetype) {
			case SCENE_BEACH:
				vfilter = new MyVideoFilter("scene1.");
				break;
			case SCENE_DESERT:
				vfilter = new MyVideoFilter("scene2.");
				break;
			case SCENE_GHAT:
				vfilter = new MyVideoFilter("scene3.");
				break;
			case SCENE_LAKE:
				vfilter = new MyVideoFilter("scene4.");
				break;
			case SCENE_LAWN:
				vfilter = new MyVideoFilter("scene5.");
				break;
			case SCENE_PARK:
				vfilter = new MyVideoFilter("scene6.");
				break;
			case SCENE_ROAD:
				vfilter = new MyVideoFilter("scene7.");
				break;
			case SCENE_RUNWAY:
				vfilter = new MyVideoFilter("scene8.");
				break;
			case SCENE_VIDEO:
				vfilter = new MyVideoFilter("scene9.");
				break;
			default:
				break;
			}

			// The default branch leaves the filter null, which lists every file. A missing folder
			// makes list return null, so the loop throws and the method returns false.
			String[] files = fodler.list(vfilter);
			for (String fname : files) {
				String vname = pp + "/" + fname;

				File f = new File(vname);
				if (f.exists()) {
					RunActivity.VideoPath = vname;
					if (showBackVideo(vname, false)) {
						return true;
					}
				}
			}
			result = true;
		} catch (Exception ee) {

		}
		return result;
	}

	/**
	 * Stops the video and, if the main picture file exists, decodes it into the root layout's
	 * background. The buttons are shown again and the scene layout hidden.
	 */
	private void restoreBackground() {
		video_scene.setVisibility(View.INVISIBLE);
		video_scene.stopPlayback();

		File fbg = DataManager.getInstance(m_context).getMainPicture();
		if (fbg.exists()) {
			RelativeLayout findlayout = (RelativeLayout) findViewById(R.id.relayout_main);
			Bitmap image = BitmapFactory.decodeFile(fbg.getAbsolutePath());
			Drawable dr = new BitmapDrawable(this.getResources(), image);
			findlayout.setBackground(dr);
		}

		mComposeLayout.setVisibility(View.VISIBLE);
		video_scene.setVisibility(View.INVISIBLE);
		mSceneLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows view; while the video is visible it also forces a new layout and redraw of that view.
	 */
	private void setViewVisibility(View view) {
		view.setVisibility(View.VISIBLE);
		if (video_scene.getVisibility() == View.VISIBLE) {
			view.requestLayout();
			view.invalidate();
		}
	}

	/**
	 * Returns the class name of the top activity in the most recent task, using
	 * getRunningTasks(1), or null when that list is null.
	 */
	private String getTopActivityName() {
		String topActivityClassName = null;
		ActivityManager activityManager = (android.app.ActivityManager) (m_context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null) {
			topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return topActivityClassName;
	}

	/**
	 * true stops the video-touch timer and shows the buttons. false restarts that timer only in an
	 * outdoor-scene run and leaves the buttons as they are.
	 */
	private void showButtonResetTouch(boolean bshow) {
		iout.println("RunActivity  showOrHide=" + bshow);
		if (bshow) {
			TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, false);
			showButton();
		} else {
			if (this.MM.getRunMode() == User.ModeType.MODE_OUTSCENE) {
				TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
			}
		}
	}

	/**
	 * Moves the bar with its change listener detached, so this update is not sent back to
	 * MachineManager.setSpeed. For example, speed 85 with a minimum of 10 gives progress 75. The
	 * finally block restarts the touch timer even if setProgress throws.
	 */
	private void setSpeedProgress(int speed) {
		showButtonResetTouch(true);
		try {
			Seek_Speed.setOnSeekBarChangeListener(null);
			Seek_Speed.setProgress(speed - this.Speed_UISet_Min);
			Seek_Speed.setOnSeekBarChangeListener(SeekBarSpeedChangeListener);
		} catch (Exception e) {

		} finally {
			showButtonResetTouch(false);
		}
	}

	/**
	 * Works the same way for slope: gradient 5 with a command minimum of 0 gives progress 5, and
	 * the listener is reattached afterwards.
	 */
	private void setGradientProgress(int slope) {
		showButtonResetTouch(true);
		try {
			Seek_Slope.setOnSeekBarChangeListener(null);
			Seek_Slope.setProgress(slope - this.Gradient_UISet_Min);
			Seek_Slope.setOnSeekBarChangeListener(SeekBarSlopeChangeListener);
		} catch (Exception e) {

		} finally {
			showButtonResetTouch(false);
		}
	}

	/**
	 * Touch start on either bar shows the buttons and stops the video-touch timer, and touch end
	 * restarts it in scene mode. Both ends also restart the key-dog timer.
	 */
	private VerticalSeekBar.OnSeekBarTouchTriggerListener seekBarTriggerListener = new VerticalSeekBar.OnSeekBarTouchTriggerListener() {

		public void onStartTrigger(VerticalSeekBar seekBar) {
			 showButtonResetTouch(true);
			 checkEvent();
		}

		public void onStopTrigger(VerticalSeekBar seekBar) {
			 showButtonResetTouch(false);
			 checkEvent();
		}
	};

	/**
	 * Only onProgressChanged acts. It sends Speed_UISet_Min + progress, so progress 75 with a
	 * minimum of 10 sends 85. Updates made by refreshUI are dropped through bSeekProcessLock, and
	 * setSpeedProgress detaches the listener.
	 */
	private SeekBar.OnSeekBarChangeListener SeekBarSpeedChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			if (bSeekProcessLock == false) {
				checkEvent();

				iout.println("onProgressChanged speed fromUser=" + fromUser
						+ " progress=" + progress);
				RunActivity.this.MM
						.setSpeed(RunActivity.this.Speed_UISet_Min + progress);
			}
		}
	};

	/**
	 * Unlike the speed bar, this bar's own listener also stops the video-touch timer while
	 * tracking and restarts it on release when the video is visible.
	 */
	private SeekBar.OnSeekBarChangeListener SeekBarSlopeChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (video_scene.getVisibility() == View.VISIBLE) {
				TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, false);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (bSeekProcessLock == false) {
				checkEvent();

				RunActivity.this.MM
						.setGradient(RunActivity.this.Gradient_UISet_Min
								+ progress);
			}
		}
	};

	/**
	 * Dispatches on the "msgtype" extra; a missing extra reads 0 and falls to default. Show acts
	 * only while the video is VISIBLE, and hide acts unless it is INVISIBLE. Taps show the buttons
	 * and restart both timers. Exceptions, such as a null extras bundle, are only logged.
	 */
	private class UIBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int nmsgtype;
			try {
				Bundle bundle = intent.getExtras();
				nmsgtype = bundle.getInt("msgtype", 0);
				switch (nmsgtype) {
				case UIBroadcast.MSG_VIEW_SHOW_BUTTON:
					if (RunActivity.this.video_scene.getVisibility() == View.VISIBLE) {
						TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
						showButton();
					}
					break;
				case UIBroadcast.MSG_VIEW_HIDE_BUTTON:
					if (RunActivity.this.video_scene.getVisibility() != View.INVISIBLE) {
						hideButton();
						TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, false);
					}
					break;
				case UIBroadcast.MSG_VIDEO_CLICKTAP: {
					showButton();
					TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
					checkEvent();
				}
					break;
				case UIBroadcast.MSG_VIDEO_DOUBLETAP: {
					showButton();
					TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, true);
					checkEvent();
				}
					break;
				// A resent key starts a run only when its byte equals KEY_START_NORMAL.
				// startNormal itself refuses while the lock is held or the machine is running.
				case UIBroadcast.MSG_KEY_RESEND: {
					iout.println("RunActivity onReceive KEY_START_NORMAL");
					byte value = bundle.getByte("value");
					if (value == KeyMap.KEY_START_NORMAL) {
						startNormal();
					}
				}
					break;
				// The finished video's timer is stopped before showSceneVideo picks and starts a
				// scene file again.
				case UIBroadcast.MSG_VIDEO_COMPLETED: {
					TouchDog.reset(TouchDog.DOG_VIDEOTOUCH, false);
					showSceneVideo();
				}
					break;
				// A machine error stops the beep and closes this screen; onDestroy then does the
				// remaining cleanup.
				case UIBroadcast.MSG_MACHINE_ERROR: {
					beepTask.stop();
					finish();
				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				iout.println("run UIBroadcastReceiver e=" + e.getMessage());
			}
		}
	}

	/**
	 * PARAMETER updates the digits and bars from the broadcast's speed and gradient. START
	 * refreshes and, for an outdoor scene, starts the video. STOP refreshes, shows the stop values
	 * and returns to the still background. BULK_PIECE refreshes, so the chart moves to the new
	 * bulk index.
	 */
	private class MachineBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int nmsgtype;
			try {
				Bundle bundle = intent.getExtras();
				nmsgtype = bundle.getInt("msgtype", 0);

				switch (nmsgtype) {

				case MachineBroadcast.MSG_FITNESS_MACHINE_PARAMETER: {
					MachineBroadcast mb = new MachineBroadcast(bundle);
					mb.getParameter();
					// mb.speed is passed to both setSpeed and setSpeedProgress, in the same tenths
					// unit that refreshUI uses.
					RunActivity.this.setSpeed(mb.speed);
					RunActivity.this.setSlope(mb.gradient);
					RunActivity.this.setSpeedProgress(mb.speed);
					RunActivity.this.setGradientProgress(mb.gradient);
				}
					break;
				case MachineBroadcast.MSG_FITNESS_MACHINE_START: {
					refreshUI();
					if (RunActivity.this.MM.getRunMode() == User.ModeType.MODE_OUTSCENE) {
						RunActivity.this.showSceneVideo();
					}
				}
					break;
				case MachineBroadcast.MSG_FITNESS_MACHINE_STOP: {
					// When the machine reports stopped, refreshUI zeroes the digits and disables
					// the bars. The stop values from the broadcast then overwrite the digits, so
					// the final speed and gradient stay on screen.
					refreshUI();
					MachineBroadcast mb = new MachineBroadcast(bundle);
					mb.getStop();
					RunActivity.this.setSpeed(mb.speed);
					RunActivity.this.setSlope(mb.gradient);
					RunActivity.this.restoreBackground();
				}
					break;
				case MachineBroadcast.MSG_FITNESS_MACHINE_BULK_PIECE: {
					refreshUI();
				}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Backs the start button. It returns false while another start holds iMutexLock, stops a
	 * running machine with stop(false), and otherwise goes through doStart.
	 */
	private boolean startAndStop() {
		iout.println("RunActivity startAndStop...");

		if (iMutexLock.isLock()) {
			return false;
		}

		if (MachineManager.getInstance(this).isStarted()) {
			return MachineManager.getInstance(this).stop(false);
		} else {
			return doStart();
		}
	}

	/**
	 * Only ever starts a run, never stops one. It is used by the immediate run mode and by resent
	 * start keys.
	 */
	private boolean startNormal() {
		iout.println("RunActivity startNormal...");

		if (iMutexLock.isLock())
			return false;

		if (MachineManager.getInstance(this).isStarted())
			return false;

		return this.doStart();
	}

	/**
	 * Takes iMutexLock and checks the running state again under it, because the callers checked
	 * without the lock. When the checks pass, the lock stays held while the GifDialog shows, and
	 * startAction's finally block releases it after the dialog calls back. On every other path the
	 * lock is released here. The beep runs alongside the dialog.
	 */
	private boolean doStart() {
		boolean result = false;

		try {
			iMutexLock.Lock();
			if (MachineManager.getInstance(this).isStarted()) {
				iMutexLock.unLock();
			} else {
				if (!checkForStart()) {
					iMutexLock.unLock();
				} else {
					RunActivity.dialog = new GifDialog(this, R.style.GifActivity);
					RunActivity.dialog.setCancelable(false);
					RunActivity.dialog
							.showc(new DialogCallBackInterface() {

								@Override
								public void exectue(String txt) {
									RunActivity.this.startAction();
								}
							});
					beepTask.begin();
					result = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			iMutexLock.unLock();
		}

		return result;
	}

	/**
	 * Passes the user's weight to MachineManager. Bulk programs then need a TimeBulk at the mode
	 * value index, and MODE_FORMULA needs a FormulaUnit at mode value minus 1 (value 1 reads unit
	 * 0). A missing entry shows the no-data dialog and returns false. Other modes, and any
	 * exception, return true.
	 */
	private boolean checkForStart() {
		boolean result = false;
		try {
			User user = DataManager.getInstance(this.m_context).getUser();
			this.MM.setWeight(user.Weight);

			switch (user.getModeType()) {
			case MODE_CHALLENGE:
			case MODE_AEROBIC:
			case MODE_SLIM:
			case MODE_STRENUOUS:
			case MODE_CUSTOM:
			case MODE_SCALE: {
				int findex = user.getModeValue();
				TimeBulkArray.TimeBulk timebulk = PieceDataManager.getInstance()
						.getArray(user.getModeType()).getBulk(findex);
				if (timebulk == null) {
					MyDialog dialog = new MyDialog(this.m_context,
							MyDialog.Dialog_Error, R.string.slim_txt_nodata);
					dialog.showc(null);
					return result;
				}
			}
				break;
			case MODE_FORMULA: {
				int findex = user.getModeValue();
				FormulaUnit funit = DataManager.getInstance(this.m_context)
						.getFormulaUnit(findex - 1);
				if (funit == null) {
					MyDialog dialog = new MyDialog(this.m_context,
							MyDialog.Dialog_Error, R.string.slim_txt_nodata);
					dialog.showc(null);
					return result;
				}
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Runs from the dialog callback. It returns early when the safety switch check fails, and the
	 * finally block still releases the lock. Working on a clone of the user, it picks the start
	 * call by mode. Bulk programs start with their TimeBulk and reset the chart data with it.
	 * Target modes pass the mode's type number and value. The outdoor scene starts an 1800 run.
	 * Formula and coach start nothing here, and anything else starts a free run.
	 */
	private void startAction() {
		try {
			if (!MachineManager.getInstance(this).bSaftSwitcherClose()) {
				return;
			}

			User user = DataManager.getInstance(this.m_context).getUser()
					.clone();
			this.MM.setWeight(user.Weight);

			User.ModeType mt = user.getModeType();
			switch (mt) {
			case MODE_AEROBIC:
			case MODE_SLIM:
			case MODE_STRENUOUS:
			case MODE_CUSTOM:
			case MODE_SCALE:
			case MODE_CHALLENGE: {
				int findex = user.getModeValue();
				TimeBulkArray.TimeBulk timebulk = PieceDataManager.getInstance()
						.getArray(user.getModeType()).getBulk(findex);
				if (timebulk != null) {
					this.MM.startBulk(timebulk, mt);
					this.CD.reset(timebulk);
				}
			}
				break;
			case MODE_TIME:
			case MODE_TIMEX:
			case MODE_DISTANCE:
			case MODE_DISTANCEX:
			case MODE_CALORIE:
			case MODE_CALORIEX: {
				this.MM.startMode(user.getModeType().getType(),
						user.getModeValue());
			}
				break;
			case MODE_OUTSCENE: {
				this.MM.startOutScene(getVideoDuration());
				this.CD.reset(null);
			}
				break;
			case MODE_FORMULA:
			case MODE_COACH:
				break;
			case MODE_NONE:
			default: {
				this.MM.startNormal();
				this.CD.reset(null);
			}
				break;
			}
			// The service records the mode and value; if it is not yet bound, the exception is
			// ignored and the start stands.
			try {
				this.MService.setCurMode(mt, user.getModeValue());
			} catch (Exception e2) {

			}
			// A 100 ms pause comes before the finally block releases the lock.
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			iMutexLock.unLock();
		}

	}

	/**
	 * Shows digit num using the numa0 to numa9 images. Values outside 0 to 9 leave the image
	 * unchanged, and a null view is logged and skipped.
	 */
	private void setImageView(ImageView img, int num) {
		if (img == null) {
			Log.d("treadmill", "setImageView img=null");
			return;
		}
		switch (num) {
		case 0:
			img.setImageResource(R.drawable.numa0);
			break;
		case 1:
			img.setImageResource(R.drawable.numa1);
			break;
		case 2:
			img.setImageResource(R.drawable.numa2);
			break;
		case 3:
			img.setImageResource(R.drawable.numa3);
			break;
		case 4:
			img.setImageResource(R.drawable.numa4);
			break;
		case 5:
			img.setImageResource(R.drawable.numa5);
			break;
		case 6:
			img.setImageResource(R.drawable.numa6);
			break;
		case 7:
			img.setImageResource(R.drawable.numa7);
			break;
		case 8:
			img.setImageResource(R.drawable.numa8);
			break;
		case 9:
			img.setImageResource(R.drawable.numa9);
			break;
		default:
			break;
		}
	}

	/**
	 * Splits a tenths value into hundreds, tens and units digits: 85 gives 0, 8 and 5, so
	 * img_speed1 is hidden and img_speed2 and img_speed4 show 8 and 5. A thousands digit is
	 * dropped (1234 shows 2, 3, 4), and negative input yields negative digits that setImageView
	 * ignores.
	 */
	public void setSpeed(int data) {
		int hun = data % 1000 / 100;
		int ten = data % 100 / 10;
		int unit = data % 100 % 10;

		setImageView(img_speed1, hun);
		if (hun == 0) {
			img_speed1.setVisibility(View.INVISIBLE);
		} else {
			img_speed1.setVisibility(View.VISIBLE);
		}
		setImageView(img_speed2, ten);
		setImageView(img_speed4, unit);
	}

	/**
	 * Shows only the last two digits: 12 shows 1 and 2; 5 hides the tens image and shows 5; 105
	 * hides the tens image and shows 5.
	 */
	public void setSlope(int data) {
		int ten = data % 100 / 10;
		int unit = data % 100 % 10;

		setImageView(this.img_slope1, ten);
		if (ten == 0) {
			this.img_slope1.setVisibility(View.INVISIBLE);
		} else {
			this.img_slope1.setVisibility(View.VISIBLE);
		}

		setImageView(this.img_slope2, unit);
	}

	/**
	 * Axis labels show (sub + value) / scale with a fixed number of decimals instead of the
	 * chart's automatic count. For example, scale 10, sub 0 and value 85 give the label 8.5 with
	 * one decimal.
	 */
	private static class HeightValueFormatter extends
			SimpleAxisValueFormatter {
		private final float scale;
		private final float sub;
		private final int decimalDigits;

		public HeightValueFormatter(float scale, float sub, int decimalDigits) {
			this.scale = scale;
			this.sub = sub;
			this.decimalDigits = decimalDigits;
		}

		@Override
		public int formatValueForAutoGeneratedAxis(char[] formattedValue,
				float value, int autoDecimalDigits) {
			float scaledValue = (this.sub + value) / this.scale;
			return super.formatValueForAutoGeneratedAxis(formattedValue,
					scaledValue, this.decimalDigits);
		}
	}

	/**
	 * Matches names that begin with the given prefix, so "scene4." accepts any name starting with
	 * scene4. whatever follows.
	 */
	static class MyVideoFilter implements FilenameFilter {
		private final String type;

		public MyVideoFilter(String type) {
			this.type = type;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith(this.type);
		}
	}

	/**
	 * Only the start button acts. Taps on the video view also arrive here, but they reach the
	 * default branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start: {
			startAndStop();
		}
			break;
		default:
			break;
		}
	}
}
