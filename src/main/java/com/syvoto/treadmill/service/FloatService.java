/*
 * Keeps a floating status bar drawn over all apps through WindowManager. The bar shows workout
 * time, distance, calories and heart rate from machine broadcasts, and has back and home buttons.
 * Every 100 ms a timer checks the top activity and, through FloatsendBroadcast, sends a UI message
 * only when the bar's visibility or Mode differs from the target. UIBroadcastReceiver handles
 * those message types by calling setVisible plus zoomOut or zoomIn, which resize wmParams and
 * update Mode. createFloatTopView must run before the timer and receivers start, because both read
 * mFloatTopLayout.
 */
package com.syvoto.treadmill.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvoto.treadmill.ErrorActivity;
import com.syvoto.treadmill.MainActivity;
import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.syvoto.treadmill.ui.floatbar.FloatTopItem;
import com.lannera.data.DataManager;
import com.lannera.machine.MachineBroadcast;
import com.lannera.machine.MachineManager;
import com.lannera.system.iContext;
import com.lannera.system.iMutexLock;
import com.lannera.utility.iout;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that owns the overlay windows; clients that bind get this instance back through
 * FloatServiceBinder.
 */
public class FloatService extends Service
{
	private static final String TAG = "FxService";
	
	/**
	 * Layout states: MODE_HIDE is set only by the UI receiver's hide-full case, zoomIn sets
	 * MODE_SHOW_PART, and zoomOut sets MODE_SHOW_FULL.
	 */
	private static int MODE_HIDE = 0;
	private static int MODE_SHOW_FULL = 1;
	private static int MODE_SHOW_PART = 2;
	
	/**
	 * Holds the last value passed to setVisible, so other classes can read the bar's visibility
	 * without a reference to the service.
	 */
	public static int last_visible = View.VISIBLE;
	
	/**
	 * Layout of the top bar window; zoomIn, zoomOut and updateViewPosition change it and reapply
	 * it with updateViewLayout.
	 */
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	RelativeLayout mFloatTopLayout;
	RelativeLayout mFloatSpeedLayout;
	
	WindowManager.LayoutParams wmParamsSpeed;
	/**
	 * Touch offset inside the bar at ACTION_DOWN. It is subtracted from the raw screen position so
	 * the dragged window keeps its place under the finger.
	 */
	private float mTouchX;
	private float mTouchY;
	/**
	 * Raw screen coordinates of the latest touch event, refreshed on every iTouch call.
	 */
	private float x;
	private float y;
	/**
	 * Down and up positions, in view coordinates, that TouchMove compares.
	 */
	private float x1;
	private float y1;
	private float x2;
	private float y2;
	
	/**
	 * Starts as full even though the bar starts INVISIBLE. On the first tick that wants full
	 * display, the visibility check in FloatsendBroadcast still fails, so the message is sent.
	 */
	private int Mode = MODE_SHOW_FULL;
	private int mLastX = 0;
	/**
	 * Screen position of the small window, saved while dragging and restored by zoomIn; before any
	 * drag it is (0, 750) px.
	 */
	private int mLastY = 750;
	
	private Button Btn_Back;
	private Button Btn_Home;
	
	private FloatTopItem item_time;
	private FloatTopItem item_distance;
	private FloatTopItem item_calorie;
	private FloatTopItem item_hearrate;
	
	private MachineReceiver MachineReceiver;
	private UIBroadcastReceiver UIReceiver;
	private Context mContext;
	
	private Timer timer = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
        iout.println("FloatService oncreat");
        
        mContext = this;
		
        // The view must exist before the receivers and timer start, since both dereference
        // mFloatTopLayout.
        createFloatTopView();
        
        MachineReceiver = new MachineReceiver();
        IntentFilter mfilter=new IntentFilter(MachineBroadcast.BROADCAST_FITNESS_MACHINE);
        registerReceiver(MachineReceiver, mfilter);
        
        UIReceiver = new UIBroadcastReceiver();
		IntentFilter ufilter=new IntentFilter(UIBroadcast.BROADCAST_UI_MAIN);
		registerReceiver(UIReceiver, ufilter);
		
		// A daemon timer; the task runs at once and then every 100 ms on the timer thread.
		timer = new Timer(true);
    	timer.schedule(task, 0, 100);
	}
	
	//定时检测顶层界面，调整悬浮栏的显示状态
	TimerTask task = new TimerTask() {
	    @Override
	    public void run() 
	    {
	    	try
	    	{
	    		// getRunningTasks lists tasks with the most recent first, so index 0 is the
	    		// foreground task.
	    		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
	 			if (taskList != null)
	 			{
	 				// toShortString gives the component as a string, so the checks below are
	 				// substring matches on package and class names.
	 				String curAcitivty = taskList.get(0).topActivity.toShortString();
	 				
	 				// Activities outside this package reduce the bar to the small window;
	 				// activities inside it get the full bar or hide it.
	 				if (curAcitivty.contains(iContext.packageName))
	 				{
	 					if (curAcitivty.contains("MainActivity"))
	 					{
	 						// Page_Index is read from MainActivity's static field; page 0 hides
	 						// the bar and any other page shows it full width.
	 						if (MainActivity.Page_Index == 0)
	 						{
	 							//1、主菜单目录第一页，隐藏
	 							FloatsendBroadcast(UIBroadcast.MSG_VIEW_HIDEFULL_SYSFLOAT);
	 						}
	 						else
	 						{
	 							//2、主菜单目录其他页，全屏
	 							FloatsendBroadcast(UIBroadcast.MSG_VIEW_SHOWFULL_SYSFLOAT);
	 						}
	 					}
	 					else
	 					{
	 						if (isNeedHideFull(curAcitivty))
	 						{
	 							//3、需要隐藏的界面，隐藏
	 							FloatsendBroadcast(UIBroadcast.MSG_VIEW_HIDEFULL_SYSFLOAT);
	 						}
	 						else
	 						{
	 							//4、软件非主菜单界面，全屏
	 							FloatsendBroadcast(UIBroadcast.MSG_VIEW_SHOWFULL_SYSFLOAT);
	 						}
	 					}
	 				}
	 				else
	 				{
	 					//5、第三方应用，缩小为小窗口
	 					FloatsendBroadcast(UIBroadcast.MSG_VIEW_SHOW_SYSFLOAT);
	 				}
	 			}
	    	}
	    	catch(Exception e)
			{
			
			}
	    }
	};

	/**
	 * Matches by substring, so any activity whose name contains one of these four strings hides
	 * the bar.
	 */
	private boolean isNeedHideFull(String curAcitivty)
	{
		boolean bret = false;
		
		if (curAcitivty.contains(ErrorActivity.TAG)             ||
			curAcitivty.contains("MachineActivity")             ||
			curAcitivty.contains("CheckKeyBoardActivity")       ||
			curAcitivty.contains("FactoryModeActivity"))
		{
			bret = true;
		}
		
		return bret;
	}
	
	/**
	 * Sends the UI message only when the bar is not already in the target state. For example, with
	 * the bar VISIBLE and Mode MODE_SHOW_FULL, a show-full request sends nothing, so ten ticks a
	 * second do not flood the receiver.
	 */
	private void FloatsendBroadcast(int usmsg)
	{
		int visible = mFloatTopLayout.getVisibility();
		
		switch(usmsg)
		{
			case UIBroadcast.MSG_VIEW_HIDEFULL_SYSFLOAT:
				// The hidden state is confirmed only when both checks agree, INVISIBLE and
				// MODE_HIDE. The UI receiver sets both.
				if (visible == View.INVISIBLE && Mode == MODE_HIDE)
				{
					break;
				}
				else
				{
					new UIBroadcast(mContext).sendCloseView(usmsg);
				}
				break;
			case UIBroadcast.MSG_VIEW_SHOWFULL_SYSFLOAT:
				if (visible == View.VISIBLE && Mode == MODE_SHOW_FULL)
				{
					break;
				}
				else
				{
					new UIBroadcast(mContext).sendCloseView(usmsg);
				}
				break;
			case UIBroadcast.MSG_VIEW_SHOW_SYSFLOAT:
				//显示 && 非全屏 时是部分。
				if (visible == View.VISIBLE && Mode == MODE_SHOW_PART)
				{
					break;
				}
				else
				{
					new UIBroadcast(mContext).sendCloseView(usmsg);
				}
				break;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind returns a new binder, and every binder exposes this same service instance.
		return new FloatServiceBinder();
	}
	
	public class FloatServiceBinder extends Binder
	{
		public FloatService getService()
		{
    		return FloatService.this;
        }
    }
	
	private void createFloatTopView()
	{
		wmParams = new WindowManager.LayoutParams();
		Application application = getApplication();
		mWindowManager = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
		// Phone-type overlay that floats over other apps. FLAG_NOT_FOCUSABLE lets key input reach
		// the window underneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.TRANSLUCENT;   //设置图片格式，效果为背景透明
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //设置Window flag，不获取焦点
		wmParams.gravity = Gravity.LEFT|Gravity.TOP;   //调整悬浮窗口至左上角
		//以屏幕左上角为原点，设置x、y初始值
		wmParams.x = 0;
		wmParams.y = 0;
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display=wm.getDefaultDisplay();
		display.getMetrics(dm);
		int w_screen=dm.widthPixels;
		int h_screen=dm.heightPixels;
		float density=dm.density;
		w_screen=(int) (w_screen*density);
		h_screen=(int) (h_screen*density);
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The fixed 79 px height replaces the WRAP_CONTENT set on the line above.
		wmParams.height = 79;

		//获取需要显示的布局
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		mFloatTopLayout = (RelativeLayout) inflater.inflate(R.layout.main_float_top,null);			

		// Hidden before it is added, so the bar appears only when the timer's first check asks for
		// it.
		setVisible(View.INVISIBLE);
		
		//添加mFloatTopLayout
		mWindowManager.addView(mFloatTopLayout, wmParams);
		
		// Each item gets an icon, a number format and a unit drawable here. MachineReceiver fills
		// in the numbers later.
		item_time = mFloatTopLayout.findViewById(R.id.float_item_time);
		item_time.setIcon(R.drawable.float_time);
		item_time.setFormat(5, 0);//显示时间
		item_time.setUnit(R.drawable.min);
		
		item_distance = mFloatTopLayout.findViewById(R.id.float_item_distance);
		item_distance.setIcon(R.drawable.float_distance);
		item_distance.setFormat(51, 0);//显示距离
		item_distance.setUnit(R.drawable.km);
		
		item_calorie = mFloatTopLayout.findViewById(R.id.float_item_calorie);
		item_calorie.setIcon(R.drawable.float_calorie);
		item_calorie.setFormat(4, 0);//显示卡路里
		item_calorie.setUnit(R.drawable.kcal);
		
		item_hearrate = mFloatTopLayout.findViewById(R.id.float_item_hearrate);
		item_hearrate.setIcon(R.drawable.float_hearrate);
		item_hearrate.setFormat(4, 0);//显示心率
		item_hearrate.setUnit(R.drawable.bpm);
		
		//后退
		Btn_Back =  (Button)mFloatTopLayout.findViewById(R.id.float_top_back);
		// Runs on a new thread. When KeyHander.keyBack returns false, key code 1 goes to the
		// machine. The speed mode is cleared in either case.
		Btn_Back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            KeyHander KH = KeyHander.getKeyHanderInstance();
                            
            				if (!KH.keyBack())
            				{
            					MachineManager.getInstance(mContext).sendKey(1);
            				}
                            
                            //清除速度模式
                            KH.cleanSpeedMode();
                        }
                        catch (Exception e)
                        {
                            iout.println("Exception when onBack " + e.toString());
                        }
                    }
                }.start();
				
			}
		});
		// Swaps between pressed and normal backgrounds, then passes the event to iTouch. iTouch
		// returns true on the ACTION_UP that ends a drag, which consumes the event so the click
		// does not fire.
		Btn_Back.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.float_back);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.float_back_down);
				}
				
				return iTouch(v,event);
			}
		});
		//主菜单
		Btn_Home =  (Button)mFloatTopLayout.findViewById(R.id.float_top_home);
		// Does nothing while iMutexLock is locked. Otherwise it closes RunActivity, clears the
		// speed mode and brings the app forward if needed, then starts MainActivity.
		Btn_Home.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		        if (!iMutexLock.isLock())
		        {
		        	RunActivity.iClose();
					
		        	KeyHander.getKeyHanderInstance().cleanSpeedMode();
		        	
		        	// If the app is not in front, it is launched through its launcher intent. If
		        	// MainActivity is already on top, it is told to go to its home page.
		        	if (!isRunningForeground())
		        	{
		        		keyToForeground();
		        	}
		        	else
		        	{
		        		String topActivity = getTopActivityName(mContext);
		        		if (topActivity.contains("MainActivity"))
		        		{
		    				new UIBroadcast(mContext).sendToMainHome();
		        		}
		        	}
			       
			        Intent intent = new Intent(mContext, MainActivity.class);
			        // CLEAR_TOP drops activities above an existing MainActivity. NEW_TASK is
			        // needed because the start comes from a service context.
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        
		        	startActivity(intent);
		        }
			}
		});
		Btn_Home.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.float_home);
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.float_home_down);
				}
				
				return iTouch(v,event);
			}
		});
		// Touching the bar outside the buttons also drags it; this only moves the window in
		// MODE_SHOW_PART.
		mFloatTopLayout.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return iTouch(v,event);
			}
		});
	}
	
	/**
	 * Returns true only for an ACTION_UP that follows at least one ACTION_MOVE, so a drag is told
	 * apart from a tap.
	 */
	private boolean iTouch(View v,MotionEvent event)
	{
		boolean bret = false;
		
		Rect frame = new Rect();
		mFloatTopLayout.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN: //按下
				// Adding the view's left and top turns a touch on a child button into an offset
				// within the whole bar. A touch at x 10 on a button whose left is 40 gives an
				// offset of 50, so a raw x of 300 places the window at 250.
				mTouchX = event.getX() + v.getLeft();
				mTouchY = event.getY() + v.getTop();
				bMoved = false;
				
				x1 = event.getX();
				y1 = event.getY();
				break;
			case MotionEvent.ACTION_UP: //弹起
				
				mTouchY = 0;
				mTouchX = 0;
				
				if (bMoved)
				{
					bret = true;
				}
				
				bMoved = false;
				
				x2 = event.getX();
				y2 = event.getY();
				break;
			case MotionEvent.ACTION_MOVE: //移动
				// Moves the window on every move event, and marks the gesture as a drag so the
				// release is consumed.
				updateViewPosition();
				bMoved = true;
				break;
		}
		
		return bret;
	}

	/**
	 * Returns the class name of the foreground task's top activity, or null when the task list is
	 * null.
	 */
	private String getTopActivityName() {
        String topActivityClassName = null;
        ActivityManager activityManager =
                (ActivityManager) (mContext.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
        }
        return topActivityClassName;
    }

	/**
	 * Does nothing in small-window mode. Otherwise a release more than 20 px below the press opens
	 * RunActivity; for example y1 10 and y2 40 give 30, which is over 20.
	 */
	private void TouchMove()
	{
		if (Mode == MODE_SHOW_PART)
		{
			return;
		}
		
		float delta = 20;
		if (y2 - y1 > delta)//切换到控制界面
		{
			Intent i = new Intent(mContext, RunActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	mContext.startActivity(i);
		}
	}
	
	private boolean bMoved = false;
	/**
	 * Only the small window moves. Exceptions from updateViewLayout are swallowed, so a failed
	 * move leaves the window where it was.
	 */
	private void updateViewPosition()
	{
		try
		{
			if (Mode == MODE_SHOW_PART)
			{
				//更新浮动窗口位置参数
				mLastX = (int) (x - mTouchX);
				// The position is saved so zoomIn can put the small window back where it was last
				// dragged.
				mLastY = (int) (y - mTouchY);
				wmParams.x = mLastX;
				wmParams.y = mLastY;
				mWindowManager.updateViewLayout(mFloatTopLayout, wmParams);
			}
		}
		catch(Exception e)
		{
			
		}

	}
	
	//获取坐标和宽高，:xy[0,1]=位置x,y,xy[2,3]=宽度,高度 (px)
	public int[] getLocation(View v)
	{
		// The returned array holds screen x and y, then measured width and height.
		int[] xy = new int[4];
		int[] location = new int[2];
		
		v.getLocationOnScreen(location);//获取的是左上角方式
		xy[0] = location[0];
		xy[1] = location[1];
		// UNSPECIFIED specs measure the view at its own desired size, so the width and height do
		// not depend on a finished layout pass.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		xy[2] = v.getMeasuredWidth();
		xy[3] = v.getMeasuredHeight();
		
		iout.println("floatservice getLocation " + Arrays.toString(xy));
		
		return xy;
	}
	
	/**
	 * Builds a second full-screen overlay from the activity_run2 layout, logs the speed and slope
	 * blocks' margins and measured bounds, and adds it hidden.
	 */
	private void createFloatSpeedView()
	{
        wmParamsSpeed = new WindowManager.LayoutParams();
        Application application = getApplication();
        mWindowManager = (WindowManager)application.getSystemService(Context.WINDOW_SERVICE);
        wmParamsSpeed.type = WindowManager.LayoutParams.TYPE_PHONE;  //设置window type
        wmParamsSpeed.format = PixelFormat.TRANSLUCENT;   //设置图片格式，效果为背景透明
        wmParamsSpeed.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //设置Window flag，不获取焦点
        wmParamsSpeed.gravity = Gravity.LEFT|Gravity.TOP;   //调整悬浮窗显示的停靠位置为左侧置顶
        //以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParamsSpeed.x = 0;
        wmParamsSpeed.y = 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display=wm.getDefaultDisplay();
        display.getMetrics(dm);
        int w_screen=dm.widthPixels;
        int h_screen=dm.heightPixels;
        float density=dm.density;
        w_screen=(int) (w_screen*density);
        h_screen=(int) (h_screen*density);
        wmParamsSpeed.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParamsSpeed.height = WindowManager.LayoutParams.MATCH_PARENT;

        //获取需要显示的布局
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        mFloatSpeedLayout = (RelativeLayout) inflater.inflate(R.layout.activity_run2,null);
        
        //速度
        LinearLayout speedLayout = (LinearLayout)mFloatSpeedLayout.findViewById(R.id.layout_speed);
        LinearLayout.LayoutParams speedParams = (LinearLayout.LayoutParams)speedLayout.getLayoutParams();
        iout.println("floatservice speed x=" + 0 + speedParams.leftMargin + " width=" + speedParams.width);        
        int[] speedXY = getLocation(speedLayout);

        //坡度
        LinearLayout slopeLayout = (LinearLayout)mFloatSpeedLayout.findViewById(R.id.layout_slope);
        LinearLayout.LayoutParams slopeParams = (LinearLayout.LayoutParams)slopeLayout.getLayoutParams();
        iout.println("floatservice slope x=" + 0 + slopeParams.leftMargin + " width=" + slopeParams.width);        
        int[] slopeXY = getLocation(slopeLayout);

        mFloatSpeedLayout.setVisibility(View.INVISIBLE);//一开始隐藏
        //添加mFloatSpeedLayout
        mWindowManager.addView(mFloatSpeedLayout, wmParamsSpeed);
	}
	
	/**
	 * Only valid once createFloatSpeedView has added the view to the window manager.
	 */
	private void removeFloatSpeedView()
	{
        mWindowManager.removeView(mFloatSpeedLayout);	
	}
	
	/**
	 * Records the value before applying it, so last_visible always matches the latest request.
	 */
	public void setVisible(int visible)
	{
		last_visible = visible;
		mFloatTopLayout.setVisibility(visible);
	}
	
	/**
	 * Shrinks the bar to 128 px wide at the last dragged position. Mode changes only after
	 * updateViewLayout succeeds, so after an exception the next request retries.
	 */
	public void zoomIn()
	{
		try
		{
			//已是窗口时，不用重新设置位置
			if (Mode != MODE_SHOW_PART)
			{
		        wmParams.width = 128;
				wmParams.x = mLastX;
				wmParams.y = mLastY;
				mWindowManager.updateViewLayout(mFloatTopLayout, wmParams);
				
				Mode = MODE_SHOW_PART;
			}
		}
		catch(Exception e)
		{
		
		}

	}
	
	/**
	 * Restores full width at the top-left origin and sets background alpha to 200 of 255. Mode is
	 * updated last, as in zoomIn.
	 */
	public void zoomOut()
	{
		try
		{
			//已是全屏时，不用重新设置位置
			if (Mode != MODE_SHOW_FULL)
			{
		        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				wmParams.x = 0;
				wmParams.y = 0;
				mWindowManager.updateViewLayout(mFloatTopLayout, wmParams);
				
				mFloatTopLayout.getBackground().setAlpha(200);
				
				Mode = MODE_SHOW_FULL;
			}
		}
		catch(Exception e)
		{
		
		}
	}
	
	@Override
    public void onDestroy()
    {
    	try
		{
    		super.onDestroy();

    		// The null checks skip windows that were never created; mFloatSpeedLayout is assigned
    		// only in createFloatSpeedView.
    		if (mFloatTopLayout != null)
    		{
                mWindowManager.removeView(mFloatTopLayout);
    		}

            if (mFloatSpeedLayout != null)
    		{
                 mWindowManager.removeView(mFloatSpeedLayout);
    		}

            unregisterReceiver(MachineReceiver);
            unregisterReceiver(UIReceiver);
            
    		// Cancelling the timer stops the periodic top-activity checks along with their UI
    		// broadcasts.
    		if (timer != null)
    		{
    			timer.cancel();
    		}
		}
		catch(Exception e)
		{
		
		}
        
    }
	
	/**
	 * Reads the message type from the "msgtype" extra; a missing value reads as 0 and falls to the
	 * default case.
	 */
	private class MachineReceiver extends BroadcastReceiver
	{
        @Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				Bundle bundle = intent.getExtras();
				int nmsgtype =  bundle.getInt("msgtype", 0);
				
				switch(nmsgtype)
            	{
            		case MachineBroadcast.MSG_FITNESS_MACHINE_START:
            			// A workout start shows the bar. Its size comes from the next timer tick.
            			setVisible(View.VISIBLE);
            			break;
            		case MachineBroadcast.MSG_FITNESS_MACHINE_STOP:
            			// getStop fills the broadcast object's fields. The final time is shown,
            			// then MachineManager saves the totals.
            			MachineBroadcast mb = new MachineBroadcast(bundle);
    					mb.getStop();
						
						item_time.setNumber(mb.time);
						MachineManager.getInstance(mContext).saveTotalData();
    					break;
            		case MachineBroadcast.MSG_FITNESS_MACHINE_RUN_DATA:
            			MachineBroadcast run = new MachineBroadcast(bundle);
    					run.getRunData();
    					
    					// Distance is scaled by 100 and truncated to an int for the item; 2.5
    					// becomes 250.
    					float dist = run.distance*100;
						
						item_time.setNumber(run.time);
    					item_distance.setNumber((int)dist);
    					item_calorie.setNumber(run.calorie);
    					item_hearrate.setNumber(run.heartrate);
            			break;
            		case MachineBroadcast.MSG_FITNESS_MACHINE_BULK_PIECE:
            			// Bulk and single run pieces both go to the running-piece list; the
            			// database piece below goes to addPieceData instead.
            			DataManager.getInstance(mContext).addRunningPieceData(new MachineBroadcast(bundle).getBulkPiece());
            			break;
            		case MachineBroadcast.MSG_FITNESS_MACHINE_RUN_PIECE:
            			DataManager.getInstance(mContext).addRunningPieceData(new MachineBroadcast(bundle).getRunPiece());
            			break;
            		case MachineBroadcast.MSG_FITNESS_MACHINE_RUN_PIECE_TODATABASE:
            			DataManager.getInstance(mContext).addPieceData(new MachineBroadcast(bundle).getDatabasePiece());
            			break;
            		default:
            			break;
            	}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
	//UI广播接收，控制悬浮栏
	private class UIBroadcastReceiver extends BroadcastReceiver
	{
        @Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				Bundle bundle = intent.getExtras();
				int nmsgtype =  bundle.getInt("msgtype", 0);
				
				switch(nmsgtype)
            	{
            		case UIBroadcast.MSG_VIEW_HIDEFULL_SYSFLOAT:
            			// Visibility and Mode are both set, because FloatsendBroadcast checks both
            			// to decide that the bar is already hidden.
            			setVisible(View.INVISIBLE);
            			Mode = MODE_HIDE;
            			break;
            		case UIBroadcast.MSG_VIEW_SHOWFULL_SYSFLOAT:
            			setVisible(View.VISIBLE);
            			zoomOut();
            			break;
            		case UIBroadcast.MSG_VIEW_SHOW_SYSFLOAT:
            			setVisible(View.VISIBLE);
						zoomIn();
            			break;
            		// Handled the same way as MSG_VIEW_SHOW_SYSFLOAT: the bar is made visible and
            		// shrunk to the small window.
            		case UIBroadcast.MSG_VIEW_HIDE_SYSFLOAT:
						setVisible(View.VISIBLE);
						zoomIn();
						break;
            		case UIBroadcast.MSG_SPEED_TIMEOUT:
						try
						{
							// The speed timeout is handed to KeyHander; its exceptions are caught
							// here so the outer handler does not log them.
							KeyHander.getKeyHanderInstance().keyTimeout(mContext);
						}
						catch(Exception e)
						{
							
						}
						break;
					default:
						break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
	
    /** Get the name of the current package name */
    public String getPackageName(Context context) 
    {
        return context.getPackageName();
    }
    
    //判断运行栈最上层的Activity是否属于本应用
    public boolean isRunningForeground()
    {
        String packageName = getPackageName(this);
        // 获取现在运行的Activity是哪一个。
        String topActivityClassName = getTopActivityName(this);
        
        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName))
        {
            iout.println("---> isRunningForeGround");
            return true;
        } 
        else 
        {
        	iout.println("---> isRunningBackGround");
            return false;
        }
    }
    
    private void keyToForeground()
    {
        iout.println("keyToForeground  .........");  
        // The launch intent targets this package name. FLAG_ACTIVITY_SINGLE_TOP reuses the top
        // activity if it is already that activity.
        Intent intent  = getPackageManager().getLaunchIntentForPackage("com.syvoto.treadmill");         
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);  
        getApplicationContext().startActivity(intent);
    }
    
    /**
     * Same lookup as the no-argument version, but it uses the given context to get the
     * ActivityManager; returns null when the task list is null.
     */
    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        ActivityManager activityManager =
                (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            topActivityClassName = runningTaskInfos.get(0).topActivity.getClassName();
        }
        return topActivityClassName;
    }

}
