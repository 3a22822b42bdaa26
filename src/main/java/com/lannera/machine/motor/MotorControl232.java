/*
 * Drives a motor board over a serial link. It writes two-byte frames, a command byte followed by a
 * value byte, and a background thread polls the link for key, heart-rate and error frames, which
 * it forwards to a callback. init opens the handle, stores the callback, starts the shared reader
 * thread if none exists, loads the UI maxima and zeroes the cached levels. speed_set and slope_set
 * need init to have run, since they use the calculator it fetches. Setters validate the requested
 * level, convert it where a conversion exists, cache it in the public m* fields and send it; the
 * getters return those cached values, never values read back from the board.
 */
package com.lannera.machine.motor;

import com.lannera.machine.KeyMap;
import com.lannera.machine.MachineConfig;
import com.lannera.machine.Uart.Uart232;
import com.lannera.machine.Uart.UartInterface;
import com.lannera.machine.UartCallback;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

public class MotorControl232 implements MotorControlInterface
{
	
  	public static final byte CMD_EMPTY                = 0x10;//空指令
  	public static final byte CMD_FAN                  = 0x11;
  	public static final byte CMD_SPEED                = 0x15;////跑板
  	public static final byte CMD_SPEEDE               = 0x14;
  	public static final byte CMD_SLOPE                = 0x13;////波轮
  	public static final byte CMD_OSCILLATION          = 0x15;////摆振
  	public static final byte CMD_OSCILLATIONE         = 0x14;
  	public static final byte CMD_VIBRATION            = 0x17;
  	public static final byte CMD_VIBRATIONE           = 0x16;
  	public static final byte CMD_RESERVE              = 0x12;//保留
  	public static final byte CMD_HEARTRATE            = 0x16;//心率
  	public static final byte CMD_KEY                  = 0x17;//按键
  	public static final byte CMD_ERROR                = 0x19;//错误码
  	
  	public static final int MAX_OSCILLATION           = 600;//最大摆振值
  	public static final int MAX_VIBRATION             = 120;//最大电动震动值
  	
  	/**
  	 * These two maxima are static and overwritten by every init, so all instances share the values
  	 * loaded last; 200 and 15 apply only until init runs.
  	 */
  	public static int MAX_SPEED_UI                    = 200;//转换成UI后最大转速档位为200档
  	public static int MAX_SLOPE                       = 15;//转换成UI后最大坡度为15档
  	
  	/**
  	 * Every outgoing frame is built with this length; the reader thread splits its input into
  	 * fixed pairs of its own.
  	 */
  	public static int CMD_SIZE                        = 2;//命令大小：指令头 + 附属参数(数据)
  	public static final int BAND_RATE                 = 115200;//波特率115200
  	  	
  	private static uart232Thread uThread              = null;//串口读取线程
  	
  	//调试用变量
  	private byte DBG_KEY                              = -1;//模拟按键值
  	
  	public int mspeed                                 = 0;//速度档位
  	public int mslope                                 = 0;//波轮档位
  	public int moscillation                           = 0;//摆振档位
  	public int mvibration                             = 0;//电动震动
  	public boolean mfan                                 = false;//风扇开关
  	public int mheartrate                             = 0;//心率数值
  	
  	public int cHandler                               = 0;//uart handle
  	
  	public boolean bOpen                                = false;//串口已打开
  	public boolean bExit                                = false;//线程退出标记位
  	
  	public UartCallback CallBack                        = null;
  	public UartInterface uart                           = null;
  	
  	/**
  	 * Each prevtime/pressed pair holds the boot time of that key's last report and whether it is
  	 * being treated as held; only the reader thread updates them.
  	 */
  	public long prevtime_speed_add                    = 0;//记录速度增加时间
  	public boolean speed_add_pressed                  = false;//判断速度增档是否按下
  	public long prevtime_speed_dec                    = 0;
  	public boolean speed_dec_pressed                  = false;
  	public long prevtime_slope_add                    = 0;//记录波轮增加时间
  	public boolean slope_add_pressed                  = false;
  	public long prevtime_slope_dec                    = 0;
  	public boolean slope_dec_pressed                  = false;
  	public  boolean bstartkey_enable                  = true;
  	
  	private int nBackGround                           = 1;
  	
  	private MachineConfig.adjustCalculate adjustCalculate = null;
  	
  	public MotorControl232() {
  		uart = Uart232.getInstance();
	}
  	  	
	@Override
	public boolean init(UartCallback callback) {
		try
		{	
			/*打开串口*/
			iout.println("MotorControl232 init:");
			// Only a positive handle counts as open, so on zero or a negative value bOpen stays
			// false, init returns false and the reader thread idles.
			cHandler = uart.uOpenHandle();
			if( cHandler > 0 ) bOpen = true;
			CallBack = callback;//回调函数
			// A later init while the thread runs starts no second one.
			if( uThread == null )
			{
				uThread = new uart232Thread();
				uThread.start();//开启串口线程
			}
			adjustCalculate = MachineConfig.getInstance().getCalculate();//单例模式
			
			/*初始化运动相关参数*/
			MAX_SPEED_UI    = MachineConfig.getInstance().Speed_UISet_Max;
			MAX_SLOPE	    = MachineConfig.getInstance().Gradient_UISet_Max;
			
			/* 初始化 */
			mspeed   = 0;
			mslope   = 0;
			moscillation = 0;
			mvibration = 0;
			mfan     = false;
			mheartrate = 0;	
			
			/*喂狗*/
			uart.uStartTimer(UartInterface.TIMER_COUNTER);
			iout.println( "MotorControl232: init()  MAX_SPEED_UI="+ MAX_SPEED_UI + " MAX_SLOPE="+MAX_SLOPE );
		} 
		catch(Exception e)
		{
			// Any exception is printed and swallowed, and init returns whatever bOpen had reached,
			// so a failure after a successful open still returns true.
			e.printStackTrace();
		}
		return bOpen;
	}

	@Override
	public void setCallback(UartCallback callback) {
		CallBack = callback;
	}

	@Override
	public boolean adjust_need() {
		return false;
	}

	@Override
	public boolean adjust_start() {
		return false;
	}

	@Override
	public int adjust_getstate(byte[] buf) {
		return 0;
	}

	@Override
	public void deinit() {
		try 
		{
			// Set first so the reader loop ends; the next init starts a new one.
			bExit = true;	
			uThread = null;
			// These zero frames still go out after bExit is set, because they are written directly
			// through uart, not through the reader thread; fan_set(false) writes only if the fan
			// was on.
			speed_zero();
			slope_zero();
			fan_set(false);
			oscillation_zero();
			vibration_zero();
			uart.uStopTimer();
			// bOpen is cleared only when the close call returns a positive value.
			if( uart.uCloseHandle() > 0 ) bOpen = false;
		} catch (Exception ex) {
            
        }
	}


	@Override
	public boolean isOpened() {
		return bOpen;
	}

	@Override
	public void setStart(boolean bstart) {
		
	}

	@Override
	public boolean start() {
		/*喂狗*/
		try
        {
			// Restarts the watchdog the reader thread feeds with uClickDog(TIMER_COUNTER) each pass
			// while the port is open. stop() halts it.
			uart.uStartTimer(UartInterface.TIMER_COUNTER);
        }catch (Exception ex){}
		return bOpen;
	}

	@Override
	public boolean stop() {
		/*停指令，电机停止运行*/
		try
		{
			iout.println( "232 stop >>>>>>>>>>>>>>>>>>>" );
			// All outputs are zeroed once, then speed and slope are zeroed twice more, 5 ms apart.
			// An interrupted sleep lands in the empty catch, skipping the rest, including the
			// timer stop. The result is bOpen, not whether the writes worked.
			speed_zero();
			slope_zero();
			fan_set(false);
			oscillation_zero();
			vibration_zero();
			Thread.sleep(5);
			speed_zero();
			slope_zero();
			Thread.sleep(5);
			speed_zero();
			slope_zero();
			uart.uStopTimer();	
		} catch(Exception ex){}
		return bOpen;
	}

	@Override
	public boolean stop_urgent() {
		return stop();
	}

	@Override
	public boolean empty_set() {//空
		// Sends the empty command with value 0 and returns true without checking the write.
		byte[] cmd = new byte[CMD_SIZE];
		cmd[0] = CMD_EMPTY;
		cmd[1] = 0;
		
		uart.uWriteBuf(cmd, CMD_SIZE);
		return true;
	} 

	@Override
	public int speed_add()
	{
		// Steps one level through speed_set, so add at MAX_SPEED_UI, or dec at 0, returns -1 and
		// leaves mspeed unchanged.
		return speed_set(mspeed + 1);
	}

	@Override
	public int speed_dec()
	{	
		return speed_set(mspeed - 1);
	}

	@Override
	public int speed_set(int speed) {//调整速度
		int adjust_speed = -1;
		
		// The range is inclusive: with a maximum of 200, 200 is accepted and 201 returns -1.
		if (speed < 0 || speed > MAX_SPEED_UI)
		{
			return -1;
		}

		try
		{	
			/*转化成电机能识别的档位*/
			adjust_speed = adjustCalculate.speed_adjust_A2(speed);
			if( adjust_speed < 0 )
			{
				return -1;
			}
			
			// mspeed changes before the write, so if the write throws, the new level is still
			// cached and returned. If the calculator throws instead, the old mspeed is returned
			// rather than -1.
			mspeed = speed;
		
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_SPEED;
			// The cast keeps the low 8 bits, so a converted value such as 200 goes out as the byte
			// 0xC8.
			cmd[1] = (byte)adjust_speed;
		
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}
		return mspeed;//返回档位
	}


	@Override
	public int speed_set_adjust(int speed) {//调整速度
		// Sends a motor value as given, with no conversion and no upper bound, and leaves mspeed
		// unchanged.
		if (speed < 0)
		{
			return -1;
		}

		try
		{	
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_SPEED;
			cmd[1] = (byte)speed;
		
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}
		return speed;//返回档位
	}


	public int speed_zero() {
		try 
		{
			// Sends the raw value 0 without passing level 0 through the calculator.
			mspeed = 0;
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_SPEED;
			cmd[1] = (byte)mspeed;
		
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}	
		return mspeed;
	}

	@Override
	public int speed_get() {
		return mspeed;
	}

	@Override
	public int slope_add()
	{
		// Same stepping and -1 behaviour as speed_add, bounded by MAX_SLOPE.
		return slope_set(mslope + 1);
	}

	@Override
	public int slope_dec()
	{	
		return slope_set(mslope - 1);
	}

	@Override
	public int slope_set(int slope) {//调整坡度
		int adjust_slope = -1;
		
		if (slope < 0 || slope > MAX_SLOPE)
		{
			return -1;
		}

		try
		{	
			
			/*转化成电机能识别的档位*/
			adjust_slope = adjustCalculate.slope_adjust_A2(slope);
			if( adjust_slope < 0 )
			{
				return -1;
			}
			mslope = slope;
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_SLOPE;
			cmd[1] = (byte)adjust_slope;
			uart.uWriteBuf(cmd, CMD_SIZE);
		} 
		catch(Exception e) 
		{
			
		}
		return mslope;//返回档位
	}
	
	@Override
	public int slope_set_adjust(int slope) {//调整坡度
		// Returns its argument and sends nothing.
		return slope;
	}

	public int slope_zero() {
		try 
		{
			mslope = 0;
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_SLOPE;
			cmd[1] = (byte)mslope;
		
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}	
		return mslope;
	}

	@Override
	public int slope_get() {
		return mslope;
	}

	@Override
	public boolean fan_set(boolean bopen) {
		try
		{
			// Returns false only when the requested state is already set, and then sends nothing;
			// otherwise it returns true, even if the write throws.
			if (mfan == bopen)
				return false;
		
			mfan = bopen;
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_FAN;
			if (mfan)
				cmd[1] = 1;
			else
				cmd[1] = 0;
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}
		return true;
	}

	@Override
	public boolean fan_change() {
		try
		{
			// Toggles without any check, always writes a frame and returns true.
			mfan = !mfan;
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_FAN;
			if (mfan)
				cmd[1] = 17;
			else
				cmd[1] = 0;
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}
		return true;
	}

	@Override
	public boolean fan_get() {
		return mfan;
	}
	
	/**
	 * Maps 0..600 to a motor value with integer division. Negative input gives -1 and 0..10 gives
	 * 40; 60 gives 40 + 50*12/100 = 46, and 600 gives 40 + 7080/100 = 110.
	 */
	private int oscillation_adjust(int val)
	{
		if( val < 0 )
			return -1;
		if( val <= 10 )
			return 40;
		return ((40 + (val - 10) * 12 / 100));
	}

	@Override
	public int oscillation_add()//摆振
	{
		// Steps by 5, so from 600 the add asks for 605 and returns -1.
		return oscillation_set(moscillation + 5);
	}

	@Override
	public int oscillation_dec()//摆振
	{	
		return oscillation_set(moscillation - 5);
	}

	@Override
	public int oscillation_set(int oscillation) 
	{
		if (oscillation < 0 || oscillation > MAX_OSCILLATION)
		{
			return -1;
		}
		
		try
		{	
			// Cached before conversion; the range check above keeps oscillation_adjust from
			// returning -1 here.
			moscillation = oscillation;
			int adjust_oscillation = oscillation_adjust( moscillation ); 
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_OSCILLATION;
			cmd[1] = (byte)adjust_oscillation;
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}
		return moscillation;//档位
	}

	public int oscillation_zero() {
		try 
		{
			// Sends raw 0, not oscillation_adjust(0), which would be 40.
			moscillation = 0;
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_OSCILLATION;
			cmd[1] = (byte)moscillation;
			
			uart.uWriteBuf(cmd, CMD_SIZE);
			
		} catch(Exception e) {
				
		}	
		
		
		return moscillation;
	}

	@Override
	public int oscillation_get() {
		return moscillation;
	}

	@Override
	public int vibration_add() {
		return vibration_set(mvibration + 1);
	}

	@Override
	public int vibration_dec() {
		return vibration_set(mvibration - 1);
	}

	@Override
	public int vibration_set(int vibration)
	{
		// Vibration is sent unconverted; 0..120 fits in a byte without turning negative.
		if (vibration < 0 || vibration > MAX_VIBRATION)
		{
			return -1;
		}
		
		try
		{	
			mvibration = vibration;
		
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_VIBRATION;// 23 
			cmd[1] = (byte)mvibration;

			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}
		return mvibration;//档位
	}

	public int vibration_zero() {
		try 
		{
			mvibration = 0;
			byte[] cmd = new byte[CMD_SIZE];
			cmd[0] = CMD_VIBRATION;// 23 
			cmd[1] = (byte)mvibration;			
			uart.uWriteBuf(cmd, CMD_SIZE);
		} catch(Exception e) {
				
		}	
		return mvibration;
	}

	@Override
	public int vibration_get() {
		return mvibration;
	}


	@Override
	public int heartrate_get() {
		return mheartrate;
	}
	

	@Override
	public void dbg_push_key(byte key)//模拟按下某个按键
	{
		DBG_KEY = key;
	}
	
	@Override
	public int setBackGround( int status ) {
		// The status is stored before the uart call, so getBackGround returns it even when that
		// call fails; it starts at 1.
		nBackGround = status;
		return uart.uSetBackGround( status );
	}
	
	@Override
	public int getBackGround() {
		return nBackGround;
	}
	
	@Override
	public int startFinish(int finish) {
		// This and the following methods up to sendKey hand their arguments to uart and return its
		// result unchanged.
		return uart.ustartFinish(finish);
	}
	
	@Override
	public int updateInfo(byte buff[], int len) {
		return uart.uupdateInfo(buff, len);
	}
	
	@Override
	public boolean getSafeSwitcher() 
	{
		return uart.ugetSafeSwitcher();
	}
			
	@Override
	public int getMachineInfo(byte buff[]) 
	{
		return uart.ugetMachineInfo(buff);	
	}		
	
	@Override
	public int updateMachineInfo(byte buff[]) 
	{
		return uart.uupdateMachineInfo(buff);
	}
			
	@Override
	public int sendKey( int keycode ) 
	{
		return uart.usendKey(keycode);
	}	
	
	@Override
	public int clearErrorCode() 
	{
		// This, getLibraryVersion and refuel return fixed values without contacting the board.
		return 0;
	}

	@Override
	public String getLibraryVersion()
	{
		return "";
	}
	
	@Override
	public int refuel(byte value)
	{
		return 0;
	}
		
	
	/**
	 * As an inner class, this thread reads bOpen, CallBack and the other fields of the instance
	 * that created it. uThread is static: init starts it while none runs, and deinit lets the
	 * next init start a new one.
	 */
	private class uart232Thread extends Thread { //放置在后台的线程
		
		@Override
		public void run() {
			
			// uReadBuf fills this buffer and returns how many bytes it filled.
			byte[] cmd = new byte[200];				
			long ct;
			int readcount;
			int cmdcount;
			iout.println("uart232Thread: begein!!!");
			while( bExit == false )
			{
				try{
					if( bOpen == true )
					{
						if( CallBack == null )
							continue;//未设置回调时直接重新轮询，不做停顿

						// The time is read once per pass, before reading, and every press and
						// release comparison in this pass uses it.
						ct = utility.getBootTimeMillis();

						/*读取串口数据*/
						readcount = uart.uReadBuf( cmd );
						// The watchdog is fed after every read, whether or not data arrived.
						uart.uClickDog(UartInterface.TIMER_COUNTER);//喂狗
						// Frames are byte pairs, and an odd trailing byte is dropped: a readcount
						// of 5 yields 2 frames.
						cmdcount = readcount / 2;
								
						for( int i=0; i<cmdcount; ++i )
						{
							byte cmdtype = cmd[i*2];
							byte cmdvalue = cmd[i*2+1];
							switch( cmdtype )
							{
								case CMD_KEY:
									// A zero key value is ignored.
									if( cmdvalue != 0 )
									{	
										byte key = KeyMap.getKey(cmdvalue);
										iout.println( "uart232Thread: CMD_KEY=" + key );
										
										// Passes are about 100 ms apart, so a key reported on
										// every pass is sent plain on the first report and as held
										// from the second.
										if( key == KeyMap.KEY_SPEEDADD )//速度加键
										{
											// A second report within 150 ms of the previous one
											// marks the key as held and sends 5 in place of 4. The
											// break leaves the switch only, so the remaining
											// frames are still handled.
											if( ct - prevtime_speed_add < 150 )
											{
												prevtime_speed_add = ct;
												speed_add_pressed = true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SPEEDADD_LB);//模拟按键按下"+"
												break;
											}
											else
											{
												// A first report only records its time, then falls
												// through to the plain forward below.
												prevtime_speed_add = ct;
											}
										}
										else if( key == KeyMap.KEY_SPEEDDEC )//速度减键
										{
											// As for speed-add, every report within 150 ms sends 8.
											if( ct - prevtime_speed_dec < 150 )
											{
												prevtime_speed_dec = ct;
												speed_dec_pressed = true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SPEEDDEC_LB);//模拟按键按下"-"
												break;
											}
											else
											{
												prevtime_speed_dec = ct;
											}											
										}
										else if( key == KeyMap.KEY_SLOPEADD )//坡度加键
										{
											// Slope keys follow the same held-key pattern as the
											// speed keys.
											if( ct - prevtime_slope_add < 150 )
											{
												prevtime_slope_add = ct;
												slope_add_pressed = true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SLOPEADD_LB);//模拟按键按下
												break;
											}
											else
											{
												prevtime_slope_add = ct;
											}
										}
										else if( key == KeyMap.KEY_SLOPEDEC )//坡度减键
										{
											if( ct - prevtime_slope_dec < 150 )
											{
												prevtime_slope_dec = ct;
												slope_dec_pressed = true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SLOPEDEC_LB);//模拟按键按下
												break;
											}
											else
											{
												prevtime_slope_dec = ct;
											}											
										}
										else if( key == KeyMap.KEY_START_STOP && !bstartkey_enable )
										{
											break;
										}
										
										// Reached by first reports of the four repeat keys and by
										// all other keys.
										CallBack.exectue(cmdtype, key);
									}
									break;
									
								case CMD_HEARTRATE:
									// Read unsigned, so readings above 127 stay positive.
									mheartrate = cmdvalue & 0xFF;//心率数值
									break;
									
								case CMD_ERROR:
									// Error code 0 is ignored; nonzero codes are forwarded raw.
									if( cmdvalue != 0 )
									{
										CallBack.exectue(cmdtype, cmdvalue);
									}
									break;
									
								default:
									break;
							}//for case
						}							
						// A held key is released once more than 150 ms pass with no report. With a
						// last report at 1000 and passes at 1100 and 1200, the release goes out at
						// 1200. The else-if chain sends at most one release per pass, so others
						// wait for the next pass.
						if( ct - prevtime_speed_add > 150 && speed_add_pressed )
						{
							speed_add_pressed = false;
							CallBack.exectue(CMD_KEY, KeyMap.KEY_SPEEDADD_LE);//模拟按键抬起"+"
						}
						else if( ct - prevtime_speed_dec > 150 && speed_dec_pressed )
						{
							speed_dec_pressed = false;
							CallBack.exectue(CMD_KEY, KeyMap.KEY_SPEEDDEC_LE);
						}
						else if( ct - prevtime_slope_add > 150 && slope_add_pressed )
						{
							slope_add_pressed = false;
							CallBack.exectue(CMD_KEY, KeyMap.KEY_SLOPEADD_LE);//模拟按键抬起
						}
						else if( ct - prevtime_slope_dec > 150 && slope_dec_pressed )
						{
							slope_dec_pressed = false;
							CallBack.exectue(CMD_KEY, KeyMap.KEY_SLOPEDEC_LE);
						}					
					}
					// The 100 ms pause also applies while the port is closed, and bExit is checked
					// once per pass.
					Thread.sleep(100);//停顿100ms
				} 
				catch (InterruptedException e) 
				{
					// An interrupt is only logged and the loop continues; only bExit ends it.
					iout.println("uart232Thread: Interrupted");
				} 
				catch (Exception e1) 
				{
					// Other exceptions are printed and polling continues.
					e1.printStackTrace();
				}
			}
			iout.println("uart232Thread: end!!!");		
		}
		
	}
	
}
