/*
 * Runs a treadmill-style workout and keeps its live totals. init builds one motor controller, and
 * for bus types 2 to 4 also the keyboard, from the machine config; every start method then stops
 * any previous worker and calls reset() before launching a worker thread. Each worker polls every
 * 50 ms: calculate() turns the speed and elapsed time into distance and calories, and
 * trySavePieceData() emits per-minute and per-three-minute pieces. A worker ends through
 * thread_end when stop/stopSafe clears bstarted, when its program runs out, or on timeout. The
 * workers and callers share the mutable fields below, guarded only in part by this object's lock.
 */
package com.lannera.machine;

import android.content.Context;
import android.os.SystemClock;

import com.lannera.data.ChallengePiece;
import com.lannera.data.ChallengeUnit;
import com.lannera.data.CoachPiece;
import com.lannera.data.CoachUnit;
import com.lannera.data.DataManager;
import com.lannera.data.ExercisePiece;
import com.lannera.data.FormulaPiece;
import com.lannera.data.FormulaUnit;
import com.lannera.data.RolePiece;
import com.lannera.data.RoleUnit;
import com.lannera.data.User;
import com.lannera.data.database.dMachine;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.machine.motor.MotorControl232;
import com.lannera.machine.motor.MotorControl4855;
import com.lannera.machine.motor.MotorControl4857;
import com.lannera.machine.motor.MotorControl485A;
import com.lannera.machine.motor.MotorControlInterface;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.util.Date;

/**
 * Singleton, reached through getInstance. The worker inner classes read and write this instance's
 * fields directly, so state set by a start method is what the new worker sees.
 */
public class MachineManager
{	
	/**
	 * Interval in seconds between running pieces, also the value written into each such piece's
	 * Time; compared against milliseconds after multiplying by 1000.
	 */
	public static final int TIME_RUNNINGPIECE = 60;
	/**
	 * Interval in seconds between database pieces, which also carry an incrementing
	 * IndexInSection.
	 */
	public static final int TIME_DBPIECE = 180;
	
	public static final int TIME_TOKEYBOARD = 60;
	/**
	 * Values for nMode: disabled drops every UART event in both callbacks and makes every start
	 * method return false; normal allows starts.
	 */
	public static int MODE_NORMAL = 1;
	public static int MODE_DISABLE = 2;
	public static int MODE_CHECKKEY = 3;
	
	/**
	 * Factor in the calorie estimate: weight × hours × speed × 1.25.
	 */
	private static final float INDEXK = 1.25f;
	
	private MachineConfig mConfig;
	private MotorControlInterface motorControl = null;
	private KeyBoard keyBoard = null;
	
	private final Context mContext;
	private static MachineManager gMachineManager = null;
	
	private int motorType = 1;
	/**
	 * Run-time limit in seconds checked by isOverProtect; zero or below disables it. init and
	 * initBoards overwrite it.
	 */
	private int TIME_PROTECT = 3600;
	/**
	 * Length of the current formula or bulk piece in milliseconds. It is static and shared:
	 * FormulaThread and BulkThread write it, and calculate reads it in formula mode.
	 */
	public static int TIME_FORMULA_PIECE = 0;
	
	/**
	 * Static, so at most one worker is tracked; stop() interrupts and joins it before a new one is
	 * assigned.
	 */
	private static Thread mWorkThread = null;
	private static User.ModeType runmode = User.ModeType.MODE_NONE;
	/**
	 * Speed, from getSpeed(), used for the current constant-speed segment. It changes only at
	 * worker start and in doHave after a speed change.
	 */
	private static float speed_calculate = 0;
	/**
	 * Target of a goal mode: seconds for time modes, tenths of a kilometre for distance modes,
	 * calories for calorie modes.
	 */
	private static int mode_max = 0;
	public static int SPEED_DEFAULT = 10;
	public static int SLOPE_DEFAULT = 5;
	/**
	 * Out-scene run length in seconds; zero means no limit. Set by startOutScene and cleared by
	 * reset.
	 */
	private int OutScene_Duration = 0;
	
	private int weight = 50;
	private final int bulkindex = -1;
	/**
	 * Elapsed run time in whole seconds, recomputed from begintime_run by calculate and at each
	 * worker end.
	 */
	private long  runtime_total = 0;
	
	/**
	 * Distance and calories estimated for the segment since the last speed change; calculate
	 * overwrites them each time.
	 */
	private double calorie_current = 0;
	private double distance_current = 0;
	
	/**
	 * Totals of all closed segments; doHave adds the *_current values here when the speed changes,
	 * so getDistance/getCalorie return have + current.
	 */
	private double calorie_have = 0;
	private double distance_have = 0;
	
	/**
	 * Totals at the moment the last database piece was sent, so each database piece carries only
	 * the increase since then.
	 */
	private double calorie_dbtag = 0;
	private double distance_dbtag = 0;
	
	/**
	 * Totals at the last running or bulk piece; both piece kinds read and reset these same tags.
	 */
	private double calorie_runningtag = 0;
	private double distance_runningtag = 0;
	
	/**
	 * Set by speed changes while started; the next calculate pass folds the segment into the
	 * *_have totals through doHave.
	 */
	private boolean bspeed_changed = false;
	private boolean bstarted = false;
	private int  nMode = MODE_DISABLE;
	private boolean bExit = false;
	
	private long begintime_run = 0;
	private long begintime_newspeed = 0;
	private long prevtime_calculate = 0;
	private long prevtime_piece = 0;
	private long prevtime_dbpiece = 0;
	private long prevtime_runningpiece = 0;
	private long currenttime = 0;
	/**
	 * Index stamped on the next database piece; reset() sets it to 1.
	 */
	private int indexinsection = 0;
	/**
	 * Position in the current bulk program; -1 until a BulkThread starts.
	 */
	private int indexinbulk = -1;
	/**
	 * While true, addSpeed/decSpeed/addGradient/decGradient refuse changes. setSpeed and
	 * setGradient ignore it, so program workers can still apply their pieces.
	 */
	private boolean bLockSpeedAndGradient = false;
	private dMachine dmachine = new dMachine();
	/**
	 * Read by thread_end to choose an urgent motor stop over a normal one.
	 */
	private boolean bSafeSwitchStop = false;
	
	public MachineManager(Context context) 
	{
		mContext = context;
	}
	
	/**
	 * Lazily creates the shared instance. The context from the first call is kept, and later
	 * contexts are ignored.
	 */
	public static synchronized MachineManager getInstance(Context context)  
	{   
		if (gMachineManager == null)
		{
			gMachineManager = new MachineManager(context);
		}
		return gMachineManager;   
	}  
		
	/**
	 * Logs the current readings. With lon set, calorie, time, heart rate and distance modulo 100
	 * are added.
	 */
	private void PrintData(boolean lon)
	{
		double calorie = getCalorie();
		float speed = getSpeed();
		long time = getTime();
		int hrate = getHeartrate();
		int slope = getGradient();
		double distance = getDistance() % 100;
		
		if (lon)
		{
 
		iout.println("MachineManager PrintData : [runmode]=" + runmode + " [speed]=" + speed 
					+ " [slope]=" + slope
					+ " [calorie]=" + (int)calorie
					+ " [time]=" + (int)time
					+ " [hrate]=" + hrate
					+ " [distance]=" + (int)(distance) 		
					+ " [lock]=" + bLockSpeedAndGradient
					+ " APKhide=" + motorControl.getBackGround());
		}
		else
		{
			iout.println("MachineManager PrintData : [runmode]=" + runmode + " [speed]=" + speed 
					+ " [slope]=" + slope 
					+ " [lock]=" + bLockSpeedAndGradient
					+ " APKhide=" + motorControl.getBackGround());
		}
	}
	
	/**
	 * Returns 0 on success, -1 if MachineConfig.init fails and -2 if KeyMap.init fails. The mode
	 * stays disabled on failure, so every start method returns false until a later init succeeds.
	 */
	public int init(Context context, String rootpath, String name)
	{
		int result = 0;
		// Disables event handling first, so callbacks arriving during set-up are dropped.
		this.setMMode(MODE_DISABLE);
		this.mConfig = MachineConfig.getInstance();
		boolean bret = this.mConfig.init(context, rootpath, name);
		PieceDataManager.getInstance().init(mContext, rootpath, name);
		if (bret)
		{
			if (KeyMap.init(context, rootpath, name) == false)
			{
				result = -2;
			}
			else
			{
				this.motorType = this.mConfig.getUartType();
				this.TIME_PROTECT = this.mConfig.getTimeProtect();
				
				// Existing controllers are shut down before replacement, so a repeated init does
				// not leave two open on the same port.
				if (this.motorControl != null)
				{
					this.motorControl.deinit();
					this.motorControl = null;
				}
				
				if (this.keyBoard != null)
				{
					this.keyBoard.deinit();
					this.keyBoard = null;
				}
				// Type 1 and any unknown type use the 232 controller, which also carries the key
				// events, with no separate keyboard. Types 2 to 4 send motor data through
				// mDataCallBack and keys through a KeyBoard singleton.
				switch(this.motorType)
				{
				case 1:
					this.motorControl = new MotorControl232();
					this.motorControl.init(mkeyCallBack);
					this.keyBoard = null;
					break;
				case 2:
					this.motorControl = new MotorControl4855();
					this.motorControl.init(this.mDataCallBack);
					this.keyBoard = KeyBoard.getInstance();
					this.keyBoard.init(this.mkeyCallBack);
					break;
				case 3:
					this.motorControl = new MotorControl4857();
					this.motorControl.init(this.mDataCallBack);
					this.keyBoard = KeyBoard.getInstance();
					this.keyBoard.init(this.mkeyCallBack);
					break;
				case 4:
					this.motorControl = new MotorControl485A();
					this.motorControl.init(this.mDataCallBack);
					this.keyBoard = KeyBoard.getInstance();
					this.keyBoard.init(this.mkeyCallBack);
					break;
				default:
					this.motorControl = new MotorControl232();
					this.motorControl.init(mkeyCallBack);
					this.keyBoard = null;
					break;
				}	
				
				// The lowest UI speed becomes the start speed and the floor that decSpeed will not
				// go below.
				this.SPEED_DEFAULT = this.mConfig.Speed_UISet_Min;
				this.SLOPE_DEFAULT = 5;
				this.dmachine.getMachine(this.mContext);
				MachineBroadcast mb = new MachineBroadcast(mContext);
				mb.sendInited();
				// Switched to normal only after every controller is up and the inited broadcast is
				// sent.
				this.setMMode(MODE_NORMAL);
			}
		}
		else
		{
			result = -1;
		}
		return result;
	}
	
	public void setMMode(int mode)
	{
		nMode = mode;
	}
	
	public int getMMode()
	{
		return nMode;
	}
	
	/**
	 * Sets the forwarding callbacks and rebuilds the controllers for the given type, with the same
	 * mapping as init. It reads mConfig at the end, so init must have set mConfig first.
	 */
	public void initBoards(int motortype, int timeprotect, 
					UartCallback keyCallBack, UartCallback dataCallBack)
	{
		motorType = motortype;
		mkeyCallBackDeliver = keyCallBack;
		mDataCallBackDeliver = dataCallBack;
		TIME_PROTECT = timeprotect;
		
		// The controllers init opened are deinitialised before being replaced.
		if (motorControl != null)
		{
			motorControl.deinit();
		}
		if (keyBoard != null)
		{
			keyBoard.deinit();
		}
		switch(motorType)
		{
		case 1:
			motorControl = new MotorControl232();
			motorControl.init(mkeyCallBack);
			keyBoard = null;
			break;
		case 2:
			motorControl = new MotorControl4855();
			motorControl.init(mDataCallBack);
			keyBoard = KeyBoard.getInstance();
			keyBoard.init(mkeyCallBack);
			break;
		case 3:
			motorControl = new MotorControl4857();
			motorControl.init(mDataCallBack);
			keyBoard = KeyBoard.getInstance();
			keyBoard.init(mkeyCallBack);
			break;
		case 4:
			motorControl = new MotorControl485A();
			motorControl.init(mDataCallBack);
			keyBoard = KeyBoard.getInstance();
			keyBoard.init(mkeyCallBack);
			break;
		default:
			motorControl = new MotorControl232();
			motorControl.init(mkeyCallBack);
			keyBoard = null;
			break;
		}	
		
		this.SPEED_DEFAULT = this.mConfig.Speed_UISet_Min;
		this.SLOPE_DEFAULT = 5;
	}
	
	/**
	 * The forwarding targets are kept separate from the internal callbacks, so the error handling
	 * in mkeyCallBack/mDataCallBack runs before the event is passed on.
	 */
	public void setCallback(UartCallback keyCallBack, UartCallback dataCallBack)
	{
		mkeyCallBackDeliver = keyCallBack;
		mDataCallBackDeliver = dataCallBack;
	}
	
	public int getSpeedUIMin()
	{
		return mConfig.Speed_UISet_Min;
	}
	
	public int getSpeedUIMax()
	{
		return mConfig.Speed_UISet_Max;
	}
	
	public int getSlopeCmdMin()
	{
		return mConfig.Gradient_UISet_Min;
	}
	
	public int getSlopeCmdMax()
	{
		return mConfig.Gradient_UISet_Max;
	}
	
	/**
	 * Injects a key for testing: into the motor controller for type 1, otherwise into the
	 * keyboard, which is null for unknown types.
	 */
	public void dbg_push_softkey(byte key)
	{
		if (motorType == 1)
		{
			motorControl.dbg_push_key(key);
		}
		else
		{
			keyBoard.dbg_push_key(key);
		}
	}
	
	public boolean needAdjust()
	{
		return motorControl.adjust_need();
	}
	
	public String getLibraryVersion()
	{
		return motorControl.getLibraryVersion();
	}
	

	/**
	 * Stops the run with a normal motor stop, then releases both controllers. It always returns
	 * true; exceptions are only printed.
	 */
	public synchronized boolean exit()
	{
		try
		{
			bExit = true;
			stop(false);
			if (keyBoard != null)
			{
				keyBoard.deinit();
			}
			if (motorControl != null)
			{
				motorControl.deinit();
			}
			iout.println("MachineManager: exit()");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	public void setWeight(int weight)
	{
		this.weight = weight;
	}
	
	/**
	 * Key events from the 232 controller or the keyboard. Each event is handled on its own new
	 * thread, so a blocking stopSafe() does not stall the UART reader. Events from several threads
	 * can therefore reach the forwarder in any order.
	 */
	private final UartCallback mkeyCallBack = new UartCallback()
	{
		public void exectue(final byte cmd, final byte value) 
		{
			if (getMMode() == MODE_DISABLE)
			{
				return;
			}
			
			Thread thread = new Thread() 
			{
				public void run()
				{
					boolean bDoMyself = false;
					// CMD_ERROR stops the run with an urgent motor stop unless the config is in
					// motor test. The event is still forwarded afterwards. Value 10 also clears
					// the motor error code first. In motor test the event is neither acted on nor
					// forwarded.
					if (cmd == KeyBoard.CMD_ERROR)
					{
						if (mConfig != null && mConfig.isMotorTest() == false)
						{
							if (value == 10)
							{
								motorControl.clearErrorCode();
							}
							stopSafe();
						}
						else
						{
							bDoMyself = true;
						}
					}
					
					if (bDoMyself == false && mkeyCallBackDeliver != null)
					{
						mkeyCallBackDeliver.exectue(cmd, value);
					}
				}
			};
			thread.start();
		}
	};
	
	private UartCallback mkeyCallBackDeliver;
	private UartCallback mDataCallBackDeliver;
	
	/**
	 * Motor data events from the 485 controllers. Like mkeyCallBack, each event gets a new thread.
	 * Here run() is synchronized on that one-off thread object, so it does not serialise separate
	 * events.
	 */
	private final UartCallback mDataCallBack = new UartCallback()
	{
		public void exectue(final byte cmd, final byte value) 
		{
			if (getMMode() == MODE_DISABLE)
			{
				return;
			}

			Thread thread = new Thread() 
			{ 
				public synchronized void run()
				{
					boolean bDoMyself = false;
					// Data code MSG_ERROR gets the same treatment as CMD_ERROR on the key channel.
					if (cmd == MotorControlInterface.MSG_ERROR)
					{
						if (mConfig != null && mConfig.isMotorTest() == false)
						{
							if (value == 10)
							{
								motorControl.clearErrorCode();
							}
							stopSafe();
						}
						else
						{
							bDoMyself = true;
						}
					}
					iout.println("MonitorThread: mDataCallBack bDoMyself=" + bDoMyself + " mDataCallBackDeliver=" + mDataCallBackDeliver);
					
					if (bDoMyself == false && mDataCallBackDeliver != null)
					{
						mDataCallBackDeliver.exectue(cmd, value);
					}
				}
			};
			thread.start();
		}
	};
	
	/**
	 * True only while a run is active and the current program has not locked speed and gradient.
	 */
	public synchronized boolean canSetSpeedAndGradient()
	{
		return (bstarted && bLockSpeedAndGradient == false);
	}
	
	/**
	 * Zeroes every counter and segment total, marks the motor as started and sets both piece
	 * timers to now. A negative speed skips setting speed and slope, which startAdjust uses by
	 * passing -1. It is called before the new worker starts, so bstarted is still false here and
	 * setSpeed does not raise bspeed_changed.
	 */
	public synchronized void reset(int speed, int slope)
	{
		this.runtime_total = 0;

		this.distance_current = 0;
		this.distance_have = 0;
		this.distance_dbtag = 0;
		this.distance_runningtag = 0;
		
		this.calorie_current = 0;
		this.calorie_have = 0;
		this.calorie_dbtag = 0;
		this.calorie_runningtag = 0;

		this.prevtime_calculate = 0;
		this.prevtime_piece = 0;
		this.prevtime_dbpiece = 0;
		this.prevtime_runningpiece = 0;
		this.currenttime = 0;
		this.bspeed_changed = false;
		this.bLockSpeedAndGradient = false;
		this.indexinsection = 1;
		this.indexinbulk = -1;
		this.bSafeSwitchStop = false;
		this.OutScene_Duration = 0;
		
		this.motorControl.setStart(true);
		if (speed >= 0)
		{
			setSpeed(speed);
			setGradient(slope);
		}
		
		//清空缓存数据
		DataManager.getInstance(mContext).clearRunningList();
		
		// All timers start from the same monotonic clock reading. ModeThread relies on these
		// values, because it does not reset them itself.
		Long cTime = SystemClock.elapsedRealtime();
		begintime_newspeed = begintime_run = cTime;
		prevtime_runningpiece = cTime;
		prevtime_dbpiece = cTime;
		prevtime_piece = cTime;
	}
	
	public boolean isStarted()
	{
		return bstarted;
	}
	
	public User.ModeType getRunMode()
	{
		return runmode;
	}
	
	/**
	 * Free run at the default speed and slope with no goal. It returns false when the mode is not
	 * normal or if starting throws, in which case the motor is told to stop.
	 */
	public synchronized boolean startNormal() 
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try 
			{
				stop(false);
				reset(SPEED_DEFAULT, SLOPE_DEFAULT);
				runmode = User.ModeType.MODE_NONE;
				mode_max = 0;
				mWorkThread = new NormalThread();
				mWorkThread.start();
				bstarted = true;
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Free run that ends when getTime() reaches duration seconds. isOverProtect checks this, and a
	 * positive TIME_PROTECT can end it sooner.
	 */
	public synchronized boolean startOutScene(int duration) 
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try 
			{
				stop(false);
				reset(SPEED_DEFAULT, SLOPE_DEFAULT);
				OutScene_Duration = duration;
				runmode = User.ModeType.MODE_OUTSCENE;
				mode_max = 0;
				
				mWorkThread = new OutSceneThread();
				mWorkThread.start();
				bstarted = true;
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Runs a timed bulk program at the mode passed in. It starts from speed and slope 0;
	 * BulkThread then applies the first piece.
	 */
	public boolean startBulk(TimeBulkArray.TimeBulk timebulk, User.ModeType mode) 
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try 
			{
				iout.println("MachineManager: startBulk() mode=" + mode);
				stop(false);
				reset(0, 0);
				runmode = mode;
				mode_max = 0;
				
				mWorkThread = new BulkThread(timebulk);
				mWorkThread.start();
				bstarted = true;
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Runs a formula program whose pieces set speed and slope and lock out manual changes.
	 * reset(0, 0) leaves the speed to the first piece.
	 */
	public boolean startFormula(FormulaUnit funit) 
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try 
			{
				iout.println("MachineManager: startFormula()");
				stop(false);
				reset(0 ,0);
				runmode = User.ModeType.MODE_FORMULA;
				mode_max = 0;
				
				mWorkThread = new FormulaThread(funit);
				mWorkThread.start();
		
				bstarted = true;
				
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Goal run. type is mapped through User.ModeType.valueOf, and max is interpreted per mode as
	 * mode_max describes. For example, a distance mode with max 50 ends at 5.0 km.
	 */
	public boolean startMode(int type, int max)
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try
			{
				iout.println("MachineManager: startMode() max=" + max);
				stop(false);
				reset(SPEED_DEFAULT, SLOPE_DEFAULT);
				User.ModeType mode = User.ModeType.valueOf(type);
				runmode = mode;
				mode_max = max;
				
				mWorkThread = new ModeThread();
				mWorkThread.start();
				bstarted = true;
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Coach program; the piece loop is the same as in FormulaThread, but the piece length is held
	 * in a local variable.
	 */
	public boolean startCoach(CoachUnit cu)
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try
			{
				iout.println("MachineManager: startCoach()");
				stop(false);
				reset(0, 0);
				runmode = User.ModeType.MODE_COACH;
				mode_max = 0;
				
				mWorkThread = new CoachThread(cu);
				mWorkThread.start();
				
				bstarted = true;
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public boolean startChallenge(ChallengeUnit cunit)
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try
			{
				iout.println("MachineManager: startChallenge()");
				stop(false);
				reset(0, 0);
				runmode = User.ModeType.MODE_CHALLENGE;
				mode_max = 0;
				
				mWorkThread = new ChallengeThread(cunit);
				mWorkThread.start();
				
				bstarted = true;
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Role program. Unlike the other program modes it first sets the default speed with slope 0,
	 * before the first piece overrides both.
	 */
	public boolean startRole(RoleUnit runit)
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try
			{
				iout.println("MachineManager: startRole()");
				stop(false);
				reset(SPEED_DEFAULT, 0);
				runmode = User.ModeType.MODE_ROLE;
				mode_max = 0;
				
				mWorkThread = new RoleThread(runit);
				mWorkThread.start();
				
				bstarted = true;
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
			}
		}
		
		return result;
	}
	

	/**===============================================*/
	/*                   ADJUST						   */
	/**===============================================*/
	public boolean startAdjust()
	{
		boolean result = false;
		
		if (getMMode() == MODE_NORMAL)
		{
			try
			{
				iout.println("MachineManager: startAdjust()");
				stop(false);
				reset(-1, 0);
				bstarted = true;
				runmode = User.ModeType.MODE_ADJUST;
				mWorkThread = new AdjustThread();
				mWorkThread.start();
				result = true;
			}
			catch (Exception e) 
			{
				motorControl.stop();
				e.printStackTrace();
				bstarted = false;
			}
		}
		return result;
	}
	
	/**
	 * Ends the current run. With bsafe set, the worker finishes with an urgent motor stop. During
	 * calibration on bus type 4 nothing is done and false is returned. Clearing bstarted makes the
	 * worker loops exit, and the interrupt breaks their sleep.
	 */
	public synchronized boolean stop(boolean bsafe)
	{
		boolean result = false;
		try
		{
			if (runmode == User.ModeType.MODE_ADJUST && motorType == 4)
			{
				
			}
			else
			{
				bstarted = false;
				bSafeSwitchStop = bsafe;
				if (mWorkThread != null)
				{
					mWorkThread.interrupt();
					// Waits until the worker's run() has finished, including its thread_end.
					// wait() lets go of this lock, which the worker's synchronized getters need.
					while (mWorkThread.isAlive()) wait(10);
					mWorkThread = null;
				}
				result = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/*stop, the work thread ends with an urgent motor stop*/
	public synchronized boolean stopSafe()
	{
		boolean result = false;
		try
		{
			if (runmode == User.ModeType.MODE_ADJUST && motorType == 4)
			{
				
			}
			else
			{
				bstarted = false;
				bSafeSwitchStop = true;
				if (mWorkThread != null)
				{
					mWorkThread.interrupt();
					while (mWorkThread.isAlive()) wait(10);
					mWorkThread = null;
				}
				result = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Stops the calibration worker without changing bSafeSwitchStop, then always issues a normal
	 * motor stop. This also happens in the bus type 4 calibration case, where the worker is left
	 * running.
	 */
	public synchronized boolean stopAdjust()
	{
		boolean result = false;
		try
		{
			if (runmode == User.ModeType.MODE_ADJUST && motorType == 4)
			{
				
			}
			else
			{
				bstarted = false;
				if (mWorkThread != null)
				{
					mWorkThread.interrupt();
					while (mWorkThread.isAlive()) wait(10);
					mWorkThread = null;
				}
				result = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			motorControl.stop();
		}
		return result;
	}
	
	private void sendBroadcast_Start()
	{
		MachineBroadcast mb = new MachineBroadcast(mContext);
		mb.runmode = this.runmode;
		mb.sendStart();
	}
	
	
	/**
	 * allover tells receivers whether the run finished its goal or program rather than being
	 * interrupted.
	 */
	private void sendBroadcast_Stop(boolean ballover)
	{
		MachineBroadcast mb = new MachineBroadcast(mContext);
		mb.runmode = this.runmode;
		mb.time = this.runtime_total;
		mb.speed = motorControl.speed_get();
		mb.gradient = this.getGradient();
		mb.fan = motorControl.fan_get();
		mb.allover = ballover;
		mb.sendStop();
	}
	
	private void sendBroadcast_SGF()
	{
		MachineBroadcast mb = new MachineBroadcast(mContext);
		mb.speed = motorControl.speed_get();
		mb.gradient = this.getGradient();
		mb.fan = motorControl.fan_get();
		mb.sendParameter();
	}
	
	/**
	 * Calibration progress: the speed field carries the value passed in, slope is the reading, and
	 * slope_order is the AdjustThread state.
	 */
	private void sendBroadcast_Adjust(int speed, int slope, int slope_order)
	{
		MachineBroadcast mb = new MachineBroadcast(mContext);
		mb.speed = speed;
		mb.gradient = slope;
		mb.gradient_order = slope_order;
		mb.fan = false;
		mb.sendParameter_em();
	}
	
	/**
	 * Sends live values, counting down for goal modes. For example, time mode with mode_max 600
	 * and runtime_total 150 sends 450. In distance mode, mode_max 50 gives 5.0 km, and 1.27 km run
	 * is trimmed to 1.2, leaving 3.8. It then pushes the same totals to the motor board.
	 */
	private void sendBroadcast_RunData(long ctime)
	{
		MachineBroadcast mb = new MachineBroadcast(mContext);
		mb.speed = motorControl.speed_get();
		mb.gradient = this.getGradient();
		
		if (runmode == User.ModeType.MODE_TIME || runmode == User.ModeType.MODE_TIMEX)
		{
			mb.time = (mode_max - runtime_total);
		}
		else
		{
			mb.time = this.runtime_total;
		}
		
		if (runmode == User.ModeType.MODE_DISTANCE || runmode == User.ModeType.MODE_DISTANCEX)
		{
			float max_distance_km = utility.div(mode_max, 10);
			mb.distance = utility.floatsub(max_distance_km, utility.floattrim((float)getDistance(), 1), 1);
		}
		else
		{
			mb.distance = (float) getDistance();
		}
		
		if (runmode == User.ModeType.MODE_CALORIE || runmode == User.ModeType.MODE_CALORIEX)
		{
			mb.calorie = mode_max - (long) getCalorie();
		}
		else
		{
			mb.calorie = (long) getCalorie();
		}
		mb.heartrate = this.getHeartrate();
		mb.sendRunData();
		updateInfoIntoKernel();
	}
	
	/**
	 * Piece for one bulk step. It shares the running tags with sendBroadcast_RunningPieceData, so
	 * whichever of the two is sent later reports only the change since the earlier one. Exceptions
	 * are swallowed, so a failed send leaves the tags unchanged.
	 */
	private void sendBroadcast_BulkPieceData(Long ctime)
	{
		try 
		{
			User user = DataManager.getInstance(mContext).getUser();
			ExercisePiece piece = new ExercisePiece();
			piece.UserID = user.ID;
			piece.Date = new Date(utility.getCurrentTimeMillis());
			piece.Time = TIME_RUNNINGPIECE;
			piece.Speed = speed_calculate;
			piece.Slope = this.getGradient();
			piece.HeartRate = this.getHeartrate();
			piece.Distance = this.getDistance() - distance_runningtag;
			piece.Calorie = this.getCalorie() - calorie_runningtag;
			
			iout.println("sendBroadcast_BulkPieceData dall=" + this.getDistance() + " call=" + this.getCalorie()
						+ " dtag=" + distance_runningtag + " ctag=" + calorie_runningtag);
			
			prevtime_runningpiece = ctime;
			distance_runningtag = this.getDistance();
			calorie_runningtag = this.getCalorie();
			
			MachineBroadcast mb = new MachineBroadcast(mContext);
			mb.sendBulkPiece(piece);
		} catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Running piece with the distance and calories since the last running or bulk piece. The tags
	 * move to the current totals only after the piece is built. For example, with totals of 1.5 km
	 * and a tag of 1.2 km, the piece gets 0.3 km and the tag becomes 1.5.
	 */
	private void sendBroadcast_RunningPieceData(Long ctime)
	{
		try 
		{
			User user = DataManager.getInstance(mContext).getUser();
			ExercisePiece piece = new ExercisePiece();
			piece.UserID = user.ID;
			piece.Date = new Date(utility.getCurrentTimeMillis());
			piece.Time = TIME_RUNNINGPIECE;
			piece.Speed = speed_calculate;
			piece.Slope = this.getGradient();
			piece.HeartRate = this.getHeartrate();
			piece.Distance = this.getDistance() - distance_runningtag;
			piece.Calorie = this.getCalorie() - calorie_runningtag;
			iout.println("sendBroadcast_RunningPieceData dall=" + this.getDistance() + " call=" + this.getCalorie()
						+ " dtag=" + distance_runningtag + " ctag=" + calorie_runningtag);
			prevtime_runningpiece = ctime;
			distance_runningtag = this.getDistance();
			calorie_runningtag = this.getCalorie();
			MachineBroadcast mb = new MachineBroadcast(mContext);
			mb.sendRunPiece(piece);
		} catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Database piece every three minutes with its own tags and an increasing section index. The
	 * log label reads "RunningPieceData" even though this sends a database piece.
	 */
	private void sendBroadcast_DBPieceData(Long ctime)
	{
		try 
		{
			User user = DataManager.getInstance(mContext).getUser();
			ExercisePiece piece = new ExercisePiece();
			piece.UserID = user.ID;
			piece.Date = new Date(utility.getCurrentTimeMillis());
			piece.IndexInSection = indexinsection;
			indexinsection++;
			piece.Time = TIME_DBPIECE;
			piece.Speed = speed_calculate;
			piece.Slope = this.getGradient();
			piece.HeartRate = this.getHeartrate();
			piece.Distance = this.getDistance() - distance_dbtag;
			piece.Calorie = this.getCalorie() - calorie_dbtag;
			iout.println("sendBroadcast_RunningPieceData dall=" + this.getDistance() + " call=" + this.getCalorie()
						+ " dtag=" + distance_dbtag + " ctag=" + calorie_dbtag);
			prevtime_dbpiece = ctime;
			distance_dbtag = this.getDistance();
			calorie_dbtag = this.getCalorie();
			MachineBroadcast mb = new MachineBroadcast(mContext);
			mb.sendDatabasePiece(piece);
		} catch (Exception e) 
		{
			
		}
	}

	private void trySavePieceData(long ctime)
	{	
		// a running piece every minute, a database piece every three minutes
		if (ctime - prevtime_runningpiece >  TIME_RUNNINGPIECE * 1000 
			|| ctime - prevtime_dbpiece >  TIME_DBPIECE * 1000)
		{
			// Running pieces are sent only after more than 60 000 ms, so a piece arrives on the
			// first 50 ms poll past each minute. The keyboard also gets whole minutes run: 125 s
			// gives 2.
			if (ctime - prevtime_runningpiece >  TIME_RUNNINGPIECE * 1000)
			{
				sendBroadcast_RunningPieceData(ctime);
				
				int runtime = (int) ((ctime - begintime_run) / 1000 / 60);
				sendTime(runtime);
			}
			if (ctime - prevtime_dbpiece >  TIME_DBPIECE * 1000)
			{
				sendBroadcast_DBPieceData(ctime);
			}			
		}
	}
	
	/**
	 * Stores the run totals in the user history and the machine lifetime totals. Runs under 2
	 * calories, after truncation, are not stored.
	 */
	public void saveTotalData()
	{
		double distance = this.getDistance();
		long time = this.getTime();
		long calorie = (long) this.getCalorie();
		iout.println("saveTotalData begin: distance=" + distance + " time=" + time + " calorie=" + calorie);
		if (calorie > 1)
		{
			DataManager.getInstance(mContext).addOneRunData(distance, time, calorie);
			dmachine.addTotalValue(mContext, distance, time, calorie);
		}
	}
	
	public boolean bSaftSwitcherClose()
	{
		return motorControl.getSafeSwitcher();
	}
	
	/**
	 * Applies the slope only if the config has an incline and returns -1 otherwise. Any result of
	 * 0 or more counts as accepted and is mirrored to the keyboard display.
	 */
	public int setGradient(int nvalue)
	{
		int ret = -1;
		if (mConfig.haveGrandient())
		{
			ret = motorControl.slope_set(nvalue);
			if (ret >= 0)
			{
				if (this.keyBoard != null)
					keyBoard.slope_set(nvalue);
				sendBroadcast_SGF();
			}
		}
		return ret;
	}
	
	public int addGradient()
	{
		int ret = -1;
		if (mConfig.haveGrandient() && (bLockSpeedAndGradient == false))
		{
			ret = motorControl.slope_add();
			if (ret >= 0)
			{
				if (this.keyBoard != null)
					keyBoard.slope_set(ret);
				sendBroadcast_SGF();
			}
		}
		return ret;
	}
	
	public int decGradient()
	{
		int ret = -1;
		if (mConfig.haveGrandient() && (bLockSpeedAndGradient == false))
		{
			ret = motorControl.slope_dec();
			if (ret >= 0)
			{
				if (this.keyBoard != null)
					keyBoard.slope_set(ret);
				sendBroadcast_SGF();
			}
		}
		return ret;
	}
	
	public int getGradient()
	{
		return motorControl.slope_get();
	}
	
	/**
	 * Only a result above 0 counts as a change, so setting speed 0 neither updates the keyboard
	 * nor broadcasts. While a run is active it marks a new segment for calculate.
	 */
	public int setSpeed(int speed)
	{
		int ret = motorControl.speed_set(speed);
		if (ret > 0)
		{
			if (this.keyBoard != null)
				keyBoard.speed_set(ret);
			if (bstarted)
			{
				bspeed_changed = true;
			}
			sendBroadcast_SGF();
		}		
		return ret;
	}
	
	public int setSpeedAdjust(int speed)
	{
		return motorControl.speed_set_adjust(speed);
	}
	
	public int addSpeed()
	{
		int ret = -1;
		if (bLockSpeedAndGradient == false)
		{
			ret = motorControl.speed_add();
			if (ret > 0)
			{
				if (this.keyBoard != null)
					keyBoard.speed_set(ret);
				if (bstarted)
				{
					bspeed_changed = true;
				}
				sendBroadcast_SGF();
			}
		}
		return ret;
	}
	
	/**
	 * Refuses with -1 once the raw speed is at or below SPEED_DEFAULT, the configured UI minimum,
	 * so manual decreases never go below the start speed.
	 */
	public int decSpeed()
	{
		int ret = -1;
		if (bLockSpeedAndGradient == false)
		{
			if(motorControl.speed_get() <= SPEED_DEFAULT)
			{
				ret = -1;
			}
			else
			{
				ret = motorControl.speed_dec();
				if (ret > 0)
				{
					if (this.keyBoard != null)
						keyBoard.speed_set(ret);
					if (bstarted)
					{
						bspeed_changed = true;
					}
					sendBroadcast_SGF();
				}
			}
		}
		return ret;
	}
	
	/**
	 * The raw motor speed is in tenths; for example, 55 becomes 5.5.
	 */
	public float getSpeed()
	{
		int speed = motorControl.speed_get();
		return utility.div(speed, 10);
	}
	
	/**
	 * Heart rate comes from the keyboard when one exists, otherwise from the 232 controller.
	 */
	public int getHeartrate()
	{
		return (keyBoard != null) ? keyBoard.heartrate_get() : 
								   motorControl.heartrate_get();
	}
	
	public void setFan(boolean bopen)
	{
		if (motorControl.fan_set(bopen))
		{
			sendBroadcast_SGF();
		}
	}
	
	public void changeFan()
	{
		if (motorControl.fan_change())
		{
			sendBroadcast_SGF();
		}
	}
	
	/**
	 * Total = closed segments + current segment estimate; see doHave.
	 */
	public synchronized double getCalorie()
	{
		return calorie_current + calorie_have;
	}
	
	public synchronized void addCalorie(double cal)
	{
		calorie_current += cal;
	}
	
	public synchronized void setCalorie(double cal)
	{
		calorie_current = cal;
	}
	
	public synchronized double getDistance()
	{
		return distance_current + distance_have;
	}
	
	public synchronized void setDistance(double dist)
	{
		distance_current = dist;
	}
	
	public synchronized void addDistance(double dist)
	{
		distance_current += dist;
	}
	
	public synchronized long getTime()
	{
		return runtime_total;
	}
	
	/**
	 * Sends elapsed minutes to the keyboard display; -1 on the 232 setup, which has no keyboard.
	 */
	public synchronized int sendTime(int time)
	{
		return (keyBoard != null) ? keyBoard.time_set(time) : -1;
	}
	
	public int sendKey(int keycode)
	{
		return motorControl.sendKey(keycode);
	}
	
	/**
	 * Hours since the current speed segment began, after cutting the elapsed time to whole seconds
	 * first. For example, 90 500 ms gives 90 s, which is 0.025 h.
	 */
	public synchronized double getTimeHour() 
	{
		double result = 0;
		try 
		{
			long elapsedSeconds = (currenttime - begintime_newspeed) / 1000;
			result = utility.ddiv(elapsedSeconds, 3600);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	public synchronized void setTime(long time)
	{
		runtime_total = time;
	}
	
	public synchronized void addTimeSecond()
	{
		runtime_total++;
	}
	
	/**
	 * Status 1 reads speed and slope back from the motor board and applies them here; any other
	 * status sends the full config and current state to it. The status is passed on afterwards,
	 * and 1 is always returned.
	 */
	public int setBackGround(int status)
	{
		if (status == 1)
		{
			this.getMachineInfo();
		}
		else
		{
			this.updateMachineInfo();
		}
		motorControl.setBackGround(status);
		return 1;
	}
	 
	public int startFinish(int finish)
	{
		return motorControl.startFinish(finish);
	}
	
	/**
	 * Compares whole seconds of run time with the protection limit, then with the out-scene
	 * duration; whichever is positive and reached ends the run.
	 */
	private boolean isOverProtect()
	{
		if (TIME_PROTECT > 0 && getTime() >= TIME_PROTECT)
		{
			return true;
		}
		
		if (OutScene_Duration > 0 && getTime() >= OutScene_Duration)
		{
			return true;
		}
		
		return false;
	}

	public int getIndexOfBulk()
	{
		return indexinbulk;
	}
	
	/**
	 * Expects four bytes: speed then slope, each as a big-endian 16-bit value. For example,
	 * {0x00,0x64,0x00,0x05} gives speed 100 and slope 5. The masks keep the sign extension of byte
	 * values from spreading into the high bits.
	 */
	public int getMachineInfo()
	{
		byte[] buff =new byte[4];
		motorControl.getMachineInfo(buff);
		
		int speed = buff[1] & 0xff;
		speed |= ((buff[0] << 8)&0xff00);
		int slope = buff[3] & 0xff;
		slope |= ((buff[2] << 8)&0xff00);
		
		setSpeed(speed);
		setGradient(slope);
		
		return 1;
	}
	
	/**
	 * Packs thirteen big-endian 16-bit values into 26 bytes: ten config limits, the current speed
	 * and slope, then two flag bytes that are 1 when manual changes are allowed and 0 when locked.
	 * Values are cut to their low 16 bits.
	 */
	public int updateMachineInfo()
	{
		byte[] buff = new byte[26]; 
		
		buff[0] = (byte) ((mConfig.Speed_UISet_Min & 0xff00) >> 8);
		buff[1] = (byte) (mConfig.Speed_UISet_Min & 0xff);
		buff[2] = (byte) ((mConfig.Speed_UISet_Middle & 0xff00) >> 8);
		buff[3] = (byte) (mConfig.Speed_UISet_Middle & 0xff);
		buff[4] = (byte) ((mConfig.Speed_UISet_Max & 0xff00) >> 8);
		buff[5] = (byte) (mConfig.Speed_UISet_Max & 0xff);
		buff[6] = (byte) ((mConfig.Speed_CmdSet_Min & 0xff00) >> 8);
		buff[7] = (byte) (mConfig.Speed_CmdSet_Min & 0xff);
		buff[8] = (byte) ((mConfig.Speed_CmdSet_Middle & 0xff00) >> 8);
		buff[9] = (byte) (mConfig.Speed_CmdSet_Middle & 0xff);
		buff[10] = (byte) ((mConfig.Speed_CmdSet_Max & 0xff00) >> 8);
		buff[11] = (byte) (mConfig.Speed_CmdSet_Max & 0xff);
		buff[12] = (byte) ((mConfig.Gradient_UISet_Min & 0xff00) >> 8);
		buff[13] = (byte) (mConfig.Gradient_UISet_Min & 0xff);
		buff[14] = (byte) ((mConfig.Gradient_UISet_Max & 0xff00) >> 8);
		buff[15] = (byte) (mConfig.Gradient_UISet_Max & 0xff);
		buff[16] = (byte) ((mConfig.Gradient_CmdSet_Min & 0xff00) >> 8);
		buff[17] = (byte) (mConfig.Gradient_CmdSet_Min & 0xff);
		buff[18] = (byte) ((mConfig.Gradient_CmdSet_Max & 0xff00) >> 8);
		buff[19] = (byte) (mConfig.Gradient_CmdSet_Max & 0xff);
		buff[20] = (byte) ((motorControl.speed_get() & 0xff00) >> 8);
		buff[21] = (byte) (motorControl.speed_get() & 0xff);
		buff[22] = (byte) ((motorControl.slope_get() & 0xff00) >> 8);
		buff[23] = (byte) (motorControl.slope_get() & 0xff);
		if (bLockSpeedAndGradient)
		{
			buff[24] = 0;
			buff[25] = 0;
		}
		else
		{
			buff[24] = 1;
			buff[25] = 1;
		}
		return motorControl.updateMachineInfo(buff);
	}
	
	/**
	 * Packs five values into 10 bytes: calories, seconds, heart rate, slope and distance modulo
	 * 100. Each takes the first two bytes from utility.intToByte in swapped order. Because of the
	 * modulo, 123.4 becomes 23.
	 */
	public int updateInfoIntoKernel()
	{
		byte[] buf = new byte[10];
		double calorie = this.getCalorie();
		long time = this.getTime();
		int hrate = this.getHeartrate();
		int slope = this.getGradient();
		double distance = getDistance() % 100;
		byte[] bs = utility.intToByte((int) calorie);
		
		buf[0] = bs[1];
		buf[1] = bs[0];
		
		bs = utility.intToByte((int) time);
		buf[2] = bs[1];
		buf[3] = bs[0];
		
		bs =utility.intToByte(hrate);
		
		buf[4] = bs[1];
		buf[5] = bs[0];
		
		bs =utility.intToByte(slope);
		buf[6] = bs[1];
		buf[7] = bs[0];
		
		bs = utility.intToByte((int)distance);
		buf[8] = bs[1];
		buf[9] = bs[0];
		
		return motorControl.updateInfo(buf, 10);
	}
	
	/**
	 * Fake one-second step: time always advances, even nv adds a calorie, and an odd nv divisible
	 * by 3 adds distance. So nv 6 adds calories only, and nv 9 adds distance.
	 */
	public synchronized void simulateSecond(long nv)
	{
		runtime_total++;
		if (nv % 2 == 0)
		{
			
			calorie_current += 1.0;
		}
		else if (nv % 3 == 0)
		{
			
			distance_current += 1.0;
		}
	}
	
	/**
	 * ==================================================================================
	 *                            OIL Data Process 
	 * ==================================================================================
	 */
	public boolean haveRefuel()
	{
		return mConfig.haveRefuel();
	}
	
	
	
	/**
	 * Returns 0 without refuel support; otherwise it sends the configured oil value and records
	 * the refuel point. That point is the lifetime distance plus this run's distance while a run
	 * is active.
	 */
	public int addOil()
	{
		int result = 0;
		if (haveRefuel() == false)
		{
			;
		}
		else
		{
			result = motorControl.refuel((byte) mConfig.OilValue);
			if (this.isStarted())
			{
				double cd = this.getDistance();
				dmachine.setOilValue(mContext, cd + dmachine.TotalDistance);
			}
			else
			{
				dmachine.setOilValue(mContext, dmachine.TotalDistance);
			}
		}
		return result;
	}
	
	/**
	 * Distance covered since the last refuel, counting the running session while started.
	 */
	public double getOilLast()
	{
		return (isStarted() ? (this.getDistance() + dmachine.TotalDistance) :
								(dmachine.TotalDistance)) - dmachine.RefuelDistanceLast;
	}
	
	public double getOilStep()
	{
		return mConfig.OilStepDistance;
	}
	
	public int getOilValue()
	{
		return mConfig.OilValue;
	}

	/**
	 * On a pending speed change, closes the segment: its estimate moves to the *_have totals, the
	 * segment clock restarts and the new speed is taken. calculate calls it after
	 * setDistance/setCalorie so that the closing segment keeps its final estimate.
	 */
	private void doHave(long ctime)
	{
		if (bspeed_changed)
		{
			bspeed_changed = false;
			begintime_newspeed = ctime;
			
			distance_have += distance_current;
			calorie_have += calorie_current;
			
			distance_current = 0;
			calorie_current = 0;
			speed_calculate = getSpeed();
		}
	}
	
	/**
	 * Refuels once the distance since the last refuel reaches the configured step. It returns true
	 * whenever refuel is configured, whether or not oil was added.
	 */
	private boolean checkOil()
	{
		boolean result = false;
		if (haveRefuel() == false)
		{
			;
		}
		else
		{
			double cd = this.getDistance();
			iout.println("addOil checkOil: cd=" + cd + " td=" + dmachine.TotalDistance 
					+ " ld=" + dmachine.RefuelDistanceLast
					+ " --=" + (dmachine.TotalDistance + cd  - dmachine.RefuelDistanceLast));
			
			if (dmachine.TotalDistance + cd  - dmachine.RefuelDistanceLast >= mConfig.OilStepDistance)
			{
				addOil();
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Recomputes once more than a second has passed; the mode switch is consulted only inside that
	 * second, to end a time goal or formula piece promptly. Distance = speed × segment hours and
	 * calories = weight × hours × speed × 1.25. For example, 6.0 for 0.5 h at weight 50 gives 3.0
	 * and 187.5. Returns whether a unit ended in that early check.
	 */
	private boolean calculate(long ctime)
	{
		boolean bCalculate = false;
		boolean bUnitEnd = false;
		try 
		{	
			if (ctime - prevtime_calculate > 1000)
			{
				bCalculate =true;
			}
			else
			{
				switch (runmode)
				{
					case MODE_NONE:
						break;
					case MODE_TIME:
					case MODE_TIMEX:
						if (((ctime - begintime_run)/1000)  >= mode_max)
						{
							bCalculate = true;
							bUnitEnd = true;
						}
						break;
					case MODE_DISTANCE:
					case MODE_CALORIE:
					case MODE_DISTANCEX:
					case MODE_CALORIEX:
					case MODE_COACH:
					case MODE_CHALLENGE:	
						break;
					case MODE_FORMULA:
						if ( ctime - prevtime_piece  >  TIME_FORMULA_PIECE)
						{
							bCalculate = true;
							bUnitEnd = true;
						}
						break;
					default:
						break;
				}
			}
	
			if (bCalculate)
			{
				double time_hour = getTimeHour();
				// Run time is derived from the clock each pass rather than counted, so missed
				// polls do not make it drift.
				runtime_total = (ctime - begintime_run) / 1000;
				double dist = speed_calculate * time_hour;
				double cal = weight * time_hour * speed_calculate * INDEXK;
				
				this.setDistance(dist);
				this.setCalorie(cal);
				
				prevtime_calculate = ctime;
				this.doHave(ctime);
				checkOil();
				
				sendBroadcast_RunData(ctime);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bUnitEnd;
	}
	

	/**
	 * Raises bstarted again on the worker, and sets the lock that program workers use to block
	 * manual changes.
	 */
	private void thread_begin(boolean block)
	{
		sendBroadcast_Start();
		bstarted = true;
		bLockSpeedAndGradient = block;
	}
	
	/**
	 * Common end of every non-calibration worker: stops the motor, urgently if a safe stop was
	 * asked for, zeroes the keyboard display, broadcasts the result and clears the run mode. If a
	 * minute or more has passed since the last running piece, the elapsed minutes are sent to the
	 * keyboard once more.
	 */
	private void thread_end(boolean bsendzero, boolean ballover)
	{	
		if (bSafeSwitchStop)
		{
			motorControl.stop_urgent();
		}
		else
		{
			motorControl.stop();
		}
		motorControl.setStart(false);
		
		if (bsendzero && keyBoard != null)
		{
			keyBoard.speed_set(0);
			keyBoard.slope_set(0);
		}
				
		this.sendBroadcast_Stop(ballover);
		bstarted = false;
		runmode = User.ModeType.MODE_NONE;
		
		Long ctime = SystemClock.elapsedRealtime();
		if (ctime - prevtime_runningpiece >= TIME_RUNNINGPIECE * 1000)
		{
			//保存当前时间点
			int runtime = (int) ((ctime - begintime_run) / 1000 / 60);
			sendTime(runtime);
		}
	}
	
	/**
	 * Calibration variants: they send only the calibration start and stop broadcasts and leave the
	 * motor state to the calibration commands.
	 */
	private void thread_begin_en(boolean block)
	{
		MachineBroadcast mb = new MachineBroadcast(mContext);
		mb.sendENStart();
		bstarted = true;
		bLockSpeedAndGradient = block;
	}
	
	private void thread_end_en(boolean bsendzero)
	{		
		MachineBroadcast mb = new MachineBroadcast(mContext);
		mb.sendENStop();
		bstarted = false;
		runmode = User.ModeType.MODE_NONE;
	}
	
	/**===============================================*/
	/*                    NORMAL						   */
	/**===============================================*/
	public class NormalThread extends Thread
	{
		/**
		 * Free run: loops until stopped or the protection time is reached. bAllOver becomes true
		 * only when the loop exits without an InterruptedException.
		 */
		public void run()
		{
			boolean bAllOver = false;
			
			try
			{
				iout.println("NormalThread: BEGIN!!!");
				thread_begin(false);
				// Timers are set again here because the worker starts later than reset(), so the
				// run clock begins when polling actually begins.
				Long cTime = SystemClock.elapsedRealtime();
				begintime_newspeed = begintime_run = cTime;
				prevtime_runningpiece = cTime;
				prevtime_dbpiece = cTime;
				prevtime_piece = cTime;
				
				speed_calculate = getSpeed();
				bspeed_changed = false;
				// A first running piece with zero deltas is sent at the start, so the running tags
				// begin at the current totals.
				sendBroadcast_RunningPieceData(SystemClock.elapsedRealtime());
				while (bstarted)
				{							
					currenttime = SystemClock.elapsedRealtime();
					calculate(currenttime);	
					trySavePieceData(currenttime);
					
					if (isOverProtect())
					{
						break;
					}
					sleep(50);
				}
				bAllOver = true;
			} catch (InterruptedException e) 
			{
				iout.println("NormalThread: Interrupted");
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Final run time is taken from the last poll time, not from the moment of stopping.
			runtime_total =(currenttime - begintime_run)/1000;
			thread_end(true, bAllOver);
			iout.println("NormalThread: END!!!");
		}
	}
	
	/**===============================================*/
	/*                    OutScene						   */
	/**===============================================*/
		public class OutSceneThread extends Thread
		{
			/**
			 * Same loop as NormalThread; the end comes from OutScene_Duration through
			 * isOverProtect.
			 */
			public void run()
			{
				boolean bAllOver = false;
				
				try
				{
					iout.println("OutSceneThread: BEGIN!!!");
					thread_begin(false);
					Long cTime = SystemClock.elapsedRealtime();
					begintime_newspeed = begintime_run = cTime;
					prevtime_runningpiece = cTime;
					prevtime_dbpiece = cTime;
					prevtime_piece = cTime;
					
					speed_calculate = getSpeed();
					bspeed_changed = false;
					sendBroadcast_RunningPieceData(SystemClock.elapsedRealtime());
					
					
					while (bstarted)
					{							
						currenttime = SystemClock.elapsedRealtime();
						calculate(currenttime);	
						trySavePieceData(currenttime);
						
						if (isOverProtect())
						{
							break;
						}
						sleep(50);
					}
					bAllOver = true;
				} catch (InterruptedException e) 
				{
					iout.println("OutSceneThread: Interrupted");
				}catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				runtime_total = (currenttime - begintime_run) / 1000;
				thread_end(true, bAllOver);
				iout.println("OutSceneThread: END!!!");
			}
	}
		
	/**===============================================*/
	/*                    MODE						   */
	/**===============================================*/
	public class ModeThread extends Thread
	{
		/**
		 * Goal loop. It ends with bAllOver set only when the time, distance or calorie target is
		 * met. The run clock comes from reset(), which is called just before this worker starts.
		 */
		public void run()
		{
			boolean bAllOver = false;
			
			try
			{
				thread_begin(false);
				speed_calculate = getSpeed();
				bspeed_changed = false;
				sendBroadcast_RunningPieceData(SystemClock.elapsedRealtime());
				
				while (bstarted)
				{							
					currenttime = SystemClock.elapsedRealtime();
					calculate(currenttime);	
					trySavePieceData(currenttime);
					
					// Time is checked in seconds, distance against mode_max ÷ 10 km, and calories
					// directly against mode_max.
					if (  (runmode == User.ModeType.MODE_TIME || runmode == User.ModeType.MODE_TIMEX) 
							&& getTime() >= mode_max)
					{
						bAllOver = true;
						break;
					}
					else if ((runmode == User.ModeType.MODE_DISTANCE || runmode == User.ModeType.MODE_DISTANCEX)) 
					{
						float max_distance_km = utility.div(mode_max, 10);
						if (getDistance() >= max_distance_km)
						{
							bAllOver = true;
							break;
						}
					}
					else if ((runmode == User.ModeType.MODE_CALORIE || runmode == User.ModeType.MODE_CALORIEX) 
							&& getCalorie() >= mode_max)
					{
						bAllOver = true;
						break;
					}
					sleep(50);
				}
			} catch (InterruptedException e) 
			{
				iout.println("ModeThread: Interrupted");
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			runtime_total = (currenttime - begintime_run) / 1000;
			thread_end(true, bAllOver);
			iout.println("ModeThread: END!!! runtime_total=" + runtime_total);
		}
	}
	
	/**===============================================*/
	/*                   FORMULA						   */
	/**===============================================*/
	public class FormulaThread extends Thread
	{
		private FormulaUnit funit = null;
		
		public FormulaThread(FormulaUnit funit)
		{
			this.funit = funit;
		}
		/**
		 * Plays formula pieces in order, each for Time seconds at its speed and slope, with manual
		 * changes locked. A null next piece means the program is done.
		 */
		public void run()
		{
			boolean bAllOver = false;
			
			try
			{
				thread_begin(true);
				
				FormulaPiece fp = funit.getFirstPiece();
				// Piece time is stored in milliseconds in the shared static, which calculate also
				// reads in formula mode.
				TIME_FORMULA_PIECE = fp.Time * 1000;
				setSpeed(fp.Speed);
				setGradient(fp.Slope);
					
				Long cTime = SystemClock.elapsedRealtime();
				begintime_newspeed = begintime_run = cTime;
				prevtime_runningpiece = cTime;
				prevtime_dbpiece = cTime;
				prevtime_piece = cTime;
				
				speed_calculate = getSpeed();
				bspeed_changed = false;
				sendBroadcast_RunningPieceData(prevtime_runningpiece);
				while (bstarted)
				{							
					currenttime = SystemClock.elapsedRealtime();
					calculate(currenttime);	
					trySavePieceData(currenttime);
					
					if ( currenttime - prevtime_piece > TIME_FORMULA_PIECE)
					{
						//当前这个piece已经运行结束，该启动下个piece
						fp = funit.getNextPiece();
						if (fp == null)
						{
							bAllOver = true;
							break;
						}
						TIME_FORMULA_PIECE = fp.Time * 1000;
						// setSpeed raises bspeed_changed because bstarted is true; the doHave call
						// below then closes the segment at once instead of waiting for calculate.
						setSpeed(fp.Speed);
						setGradient(fp.Slope);
						prevtime_piece = currenttime;
						doHave(currenttime);
					}
					sleep(50);
				}
				// Reached also when the loop exits because bstarted was cleared, so an
				// uninterrupted stop reports allover.
				bAllOver = true;
			} catch (InterruptedException e) 
			{
				iout.println("FormulaThread: Interrupted");
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// The lock is released before thread_end so the next run or manual control is not
			// blocked.
			bLockSpeedAndGradient = false;
			runtime_total = (currenttime - begintime_run) / 1000;
			thread_end(true, bAllOver);
			iout.println("FormulaThread: END!!!");
		}
	}
	
	/**===============================================*/
	/*                    COACH						   */
	/**===============================================*/
	public class CoachThread extends Thread
	{
		private final CoachUnit cunit;
		
		public CoachThread(CoachUnit cunit)
		{
			this.cunit = cunit;
		}
		
		/**
		 * Same piece loop as FormulaThread, with the current piece length kept in a local variable
		 * instead of the shared static.
		 */
		public void run()
		{
			boolean bAllOver = false;
			
			try
			{
				thread_begin(true);
				
				CoachPiece cp = cunit.getFirstPiece();
				int TIME_CURRENT_PIECE = cp.Time * 1000;
				setSpeed(cp.Speed);
				setGradient(cp.Slope);
					
				Long cTime = SystemClock.elapsedRealtime();
				begintime_newspeed = begintime_run = cTime;
				prevtime_runningpiece = cTime;
				prevtime_dbpiece = cTime;
				prevtime_piece = cTime;
				
				speed_calculate = getSpeed();
				bspeed_changed = false;
				sendBroadcast_RunningPieceData(prevtime_runningpiece);
				while (bstarted)
				{							
					currenttime = SystemClock.elapsedRealtime();
					calculate(currenttime);	
					trySavePieceData(currenttime);
					
					if ( currenttime - prevtime_piece > TIME_CURRENT_PIECE )
					{
						//当前这个piece已经运行结束，该启动下个piece
						cp = cunit.getNextPiece();
						if (cp == null)
						{
							bAllOver = true;
							break;
						}
						TIME_CURRENT_PIECE = cp.Time * 1000;
						setSpeed(cp.Speed);
						setGradient(cp.Slope);
						prevtime_piece = currenttime;
						doHave(currenttime);
					}
					sleep(50);
				}
				bAllOver = true;
			} catch (InterruptedException e) 
			{
				iout.println("CoachThread: Interrupted");
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			bLockSpeedAndGradient = false;
			runtime_total = (currenttime - begintime_run) / 1000;
			thread_end(true, bAllOver);
			iout.println("CoachThread: END!!!");
		}
	}
	
	/**===============================================*/
	/*                   CHALLENGE						   */
	/**===============================================*/
	public class ChallengeThread extends Thread
	{
		private final ChallengeUnit cunit;
		
		public ChallengeThread(ChallengeUnit cunit)
		{
			this.cunit = cunit;
		}
		
		/**
		 * Same piece loop as CoachThread, and it logs each new piece's index, speed, slope and
		 * length.
		 */
		public void run()
		{
			boolean bAllOver = false;
			
			try
			{
				thread_begin(true);
				
				ChallengePiece cp = cunit.getFirstPiece();
				int TIME_CURRENT_PIECE = cp.Time * 1000;
				setSpeed(cp.Speed);
				setGradient(cp.Slope);
					
				Long cTime = SystemClock.elapsedRealtime();
				begintime_newspeed = begintime_run = cTime;
				prevtime_runningpiece = cTime;
				prevtime_dbpiece = cTime;
				prevtime_piece = cTime;
				
				speed_calculate = getSpeed();
				bspeed_changed = false;
				sendBroadcast_RunningPieceData(prevtime_runningpiece);
				while (bstarted)
				{							
					currenttime = SystemClock.elapsedRealtime();
					calculate(currenttime);	
					trySavePieceData(currenttime);
					
					if (currenttime - prevtime_piece > TIME_CURRENT_PIECE )
					{
						//当前这个piece已经运行结束，该启动下个piece
						cp = cunit.getNextPiece();
						if (cp == null)
						{
							bAllOver = true;
							break;
						}
						TIME_CURRENT_PIECE = cp.Time * 1000;
						setSpeed(cp.Speed);
						setGradient(cp.Slope);
						iout.println("ChallengeThread >: Piece["+ cunit.getCurrentIndex() + "]  speed="+ cp.Speed + "  slope="+ cp.Slope+ " PIECE_TIME="+ TIME_CURRENT_PIECE);
						prevtime_piece = currenttime;
						doHave(currenttime);
					}
					sleep(50);
				}
				bAllOver = true;
			} catch (InterruptedException e) 
			{
				iout.println("ChallengeThread: Interrupted");
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			bLockSpeedAndGradient = false;
			runtime_total = (currenttime - begintime_run) / 1000;
			thread_end(true, bAllOver);
			iout.println("ChallengeThread: END!!!");
		}
	}
	
	
	/**===============================================*/
	/*                    ROLE						   */
	/**===============================================*/
	public class RoleThread extends Thread
	{
		private final RoleUnit runit;
		
		public RoleThread(RoleUnit runit)
		{
			this.runit = runit;
		}
		
		/**
		 * Same piece loop as ChallengeThread, driven by role pieces.
		 */
		public void run()
		{
			boolean bAllOver = false;
			
			try
			{
				thread_begin(true);
				
				RolePiece rp = runit.getFirstPiece();
				int TIME_CURRENT_PIECE = rp.Time * 1000;
				setSpeed(rp.Speed);
				setGradient(rp.Slope);
					
				Long cTime = SystemClock.elapsedRealtime();
				begintime_newspeed = begintime_run = cTime;
				prevtime_runningpiece = cTime;
				prevtime_dbpiece = cTime;
				prevtime_piece = cTime;
				
				speed_calculate = getSpeed();
				bspeed_changed = false;
				sendBroadcast_RunningPieceData(prevtime_runningpiece);
				while (bstarted)
				{							
					currenttime = SystemClock.elapsedRealtime();
					calculate(currenttime);	
					trySavePieceData(currenttime);
					
					if ( currenttime - prevtime_piece > TIME_CURRENT_PIECE )
					{
						//当前这个piece已经运行结束，该启动下个piece
						rp = runit.getNextPiece();
						if (rp == null)
						{
							bAllOver = true;
							break;
						}
						TIME_CURRENT_PIECE = rp.Time * 1000;
						setSpeed(rp.Speed);
						setGradient(rp.Slope);
						iout.println("RoleThread >: Piece["+ runit.getCurrentIndex() + "]  speed="+ rp.Speed + "  slope="+ rp.Slope+ " PIECE_TIME="+ TIME_CURRENT_PIECE);
						prevtime_piece = currenttime;
							
						doHave(currenttime);
					}
					sleep(50);
				}
				bAllOver = true;
			} catch (InterruptedException e) 
			{
				iout.println("RoleThread: Interrupted");
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			bLockSpeedAndGradient = false;
			runtime_total = (currenttime - begintime_run) / 1000;
			thread_end(true, bAllOver);
			iout.println("RoleThread: END!!!");
		}
	}
	
	
	public class AdjustThread extends Thread
	{
		/**
		 * Incline calibration. It drives the slope to 230 and waits until three readings 400 ms
		 * apart match at a nonzero value after movement was seen (state 3). It then drives back to
		 * 0 and waits for the readings to settle again (state 1). Each phase allows at most 60
		 * rounds of about 1.2 s.
		 */
		public void run()
		{
			try
			{
				byte[] buf = new byte[200];
				thread_begin_en(false);
				begintime_run = SystemClock.elapsedRealtime();
				
				//开启功能进入升降检测模式
				motorControl.adjust_start();
						
				// Always 0; it is sent in the speed field of every calibration broadcast.
				int slope_0 = 0;
				motorControl.slope_set_adjust(230);

				
				int i = 0;
				int nstate = 1;         // 1 idle / done
										// 2 first move running
										// 3 first move finished
										// 4 second move running
				
				/* first move: wait until the slope reading settles */
				while (bstarted && i < 60)
				{
					i++;
					sleep(400);
					
					int slope1 = motorControl.adjust_getstate(buf);
					sleep(400);
					int slope2 = motorControl.adjust_getstate(buf);
					sleep(400);
					int slope3 = motorControl.adjust_getstate(buf);
					if(slope1 == slope2 && slope2 == slope3)
					{
						// Stable readings count as finished only if they are nonzero and movement
						// was seen before; otherwise the round is skipped without a broadcast.
						if(slope1 == 0 || nstate != 2)continue;
						nstate = 3;
					}
					else
					{
						nstate = 2;
					}
					
					sendBroadcast_Adjust(slope_0, slope1, nstate);
					if(nstate == 3)
					{	
						break;
					}
				}
				
				/* second move back to 0 */
				if (bstarted && nstate == 3)
				{
					motorControl.slope_set_adjust(0);
					i = 0;
					while (bstarted && i < 60)
					{
						i++;
						sleep(400);
						int slope1 = motorControl.adjust_getstate(buf);
						sleep(400);
						int slope2 = motorControl.adjust_getstate(buf);
						sleep(400);
						int slope3 = motorControl.adjust_getstate(buf);
						if(slope1 == slope2 && slope2 == slope3)
						{
							// A stable reading before any movement back is seen does not end the
							// phase and is not broadcast.
							if(nstate != 4) continue;
							nstate = 1;
						}
						else
						{
							nstate = 4;
						}
						
						sendBroadcast_Adjust(slope_0, slope1, nstate);
						if(nstate == 1)
						{
							break;
						}
					}
				}
			} catch (InterruptedException e) 
			{
				iout.println("AdjustThread: Interrupted");
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Called on every exit path, including interruption, so bstarted and the run mode are
			// always cleared here.
			thread_end_en(false);
			iout.println("AdjustThread: END!!!");
		}
	}
	
	/**===============================================*/
	/*                    BULK						   */
	/**===============================================*/
	public class BulkThread extends Thread
	{
		private TimeBulkArray.TimeBulk timebulk = null;
		
		public BulkThread(TimeBulkArray.TimeBulk timebulk)
		{
			this.timebulk = timebulk;
		}
		/**
		 * Plays the pieces of a bulk program like FormulaThread, without the lock. At each piece
		 * change, before the new speed applies, it sends a bulk piece and advances indexinbulk.
		 * bAllOver is set only when the pieces run out.
		 */
		public void run()
		{
			boolean bAllOver = false;
			
			try
			{
				thread_begin(false);
				timebulk.getTotalTime();
				TimeBulkArray.TimePiece tp = timebulk.getFirstPiece();
				// The first piece is index 0; every later piece adds one, and so does the end of
				// the worker. With three pieces, for example, the index ends at 3.
				indexinbulk = 0;
				TIME_FORMULA_PIECE = tp.Time * 1000;
				setSpeed(tp.Speed);
				setGradient(tp.Slope);
				iout.println("BulkThread >: Piece[]"
						+ "  speed="+ tp.Speed + "  slope="+ tp.Slope
						+ " PIECE_TIME="+ TIME_FORMULA_PIECE);
					
				Long cTime = SystemClock.elapsedRealtime();
				begintime_newspeed = begintime_run = cTime;
				prevtime_runningpiece = cTime;
				prevtime_dbpiece = cTime;
				prevtime_piece = cTime;
				
				speed_calculate = getSpeed();
				bspeed_changed = false;
				sendBroadcast_RunningPieceData(prevtime_runningpiece);
				// Initial bulk piece; its deltas are zero because the running piece just before it
				// moved the shared tags to the current totals.
				sendBroadcast_BulkPieceData(prevtime_runningpiece);
				while (bstarted)
				{							
					currenttime = SystemClock.elapsedRealtime();
					calculate(currenttime);
					trySavePieceData(currenttime);
					
					if ( currenttime - prevtime_piece > TIME_FORMULA_PIECE)
					{
						//当前这个piece已经运行结束，该启动下个piece
						tp = timebulk.getNextPiece();
						if (tp == null)
						{
							bAllOver = true;
							break;
						}
						
						indexinbulk++;
						// Sent before setSpeed so the piece carries the finished step's
						// speed_calculate and totals.
						sendBroadcast_BulkPieceData(currenttime);
						TIME_FORMULA_PIECE = tp.Time * 1000;
						setSpeed(tp.Speed);
						setGradient(tp.Slope);
						iout.println("BulkThread >: Piece[]"
								+ "  speed="+ tp.Speed + "  slope="+ tp.Slope);
						prevtime_piece = currenttime;			
						doHave(currenttime);
					}
					sleep(50);
				}
			} catch (InterruptedException e) 
			{
				iout.println("BulkThread: Interrupted bAllOver=" + bAllOver);
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			// Incremented even when interrupted, so after the run the index points one past the
			// last step that was started.
			indexinbulk++;
			bLockSpeedAndGradient = false;
			runtime_total = (currenttime - begintime_run) / 1000;
			thread_end(true, bAllOver);
			iout.println("BulkThread: END!!! bAllOver = " + bAllOver);
		}
	}
}
