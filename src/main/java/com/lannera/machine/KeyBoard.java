/*
 * Bridges a serial link to a callback. init opens the handle from Uart232.getInstance, starts the
 * watchdog timer and starts one static reader thread. About every 50 ms that thread reads bytes,
 * splits them into two-byte type/value frames and passes key, heart-rate, speed and fault frames
 * to the UartCallback. Fast repeats of the speed and slope keys become long-press start and end
 * codes. The setters send two-byte frames the other way, the getters return the last speed and
 * heart rate the thread stored, and deinit stops the thread before stopping the timer and closing
 * the handle.
 */
package com.lannera.machine;

import com.lannera.machine.Uart.Uart232;
import com.lannera.machine.Uart.UartInterface;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class KeyBoard {
	/**
	 * Type bytes: each frame on the port is one of these followed by one value byte, which is why
	 * frames are CMD_SIZE long.
	 */
	public static final byte CMD_EMPTY     = 0x10;
	//按键事件
	public static final byte CMD_KEY       = 0x17;
	public static final byte CMD_SETTING   = (byte)0xA0;		
	/**
	 * CMD_SPEED is only written, by speed_set, while incoming speed reports are matched against
	 * CMD_SPEED_B.
	 */
	public static final byte CMD_SPEED     = 0x15;
	public static final byte CMD_SPEED_B     = (byte)0xBB;
	public static final byte CMD_SLOPE     = 0x13;
	//跑步机的故障
	public static final byte CMD_ERROR     = 0x19;
	public static final byte CMD_HEARTRATE     = 0x16;
	public static final byte CMD_TIME      = 0x18;
	
	//错误代码
	public static final byte ERR_OK     = 0x00;
	
	/**
	 * Public and not final, so changing it changes both the array size and the write length in
	 * every setter.
	 */
	public static int CMD_SIZE      = 2;
	
	/**
	 * Raw key value the reader drops before KeyMap mapping; it starts at -1 and dbg_push_key
	 * replaces it.
	 */
	private byte DBG_KEY = -1;
	public UartCallback CallBack= null;
	public UartInterface uart=null;
	public int cHandler=0;
	public boolean bOpen=false;
	public boolean bExit=false;
	/**
	 * Static, so every KeyBoard instance shares one reader thread; init starts one only when none
	 * is running.
	 */
	private static keyboardThread kThread=null;
	
	/**
	 * mspeed keeps the signed byte from CMD_SPEED_B, while mheartrate keeps the unsigned value.
	 */
	public int mspeed=0;
	public int mheartrate=0;
	/**
	 * Last key and its time, used only by tapTooShort.
	 */
	public byte mLastKey=0;
	public long prevtime_lastkey=0;
	/**
	 * Each timestamp is the ct of the last frame for that key; the pressed flag is set on a repeat
	 * within KEY_PER and cleared when the matching release code is sent.
	 */
	public long prevtime_speed_add=0;//speed add
	public boolean speed_add_pressed=false;
	public long prevtime_speed_dec=0;//speed dec
	public boolean speed_dec_pressed=false;
	public long prevtime_slope_add=0;//slope add
	public boolean slope_add_pressed=false;
	public long prevtime_slope_dec=0;//slope dec
	public boolean slope_dec_pressed=false;
	
	/**
	 * Created lazily on the first getInstance call; the public constructor can still make other
	 * instances, which share the static thread.
	 */
	public static KeyBoard g_KeyBoard=null;
	public static KeyBoard getInstance(){
		if(g_KeyBoard==null)
			g_KeyBoard=new KeyBoard();
		return g_KeyBoard;
	}
	
	public KeyBoard(){
		uart=Uart232.getInstance();
	}
	/**
	 * Returns true only when the handle is above 0. Exceptions are swallowed, so the result is the
	 * earlier bOpen. The timer gets the TIMER_COUNTER that uClickDog is fed on every read pass.
	 */
	public boolean init(UartCallback callback){
		try {
			cHandler=uart.uOpenHandle();
			iout.println("Keyboard init cHandler="+cHandler);
			if(cHandler>0) bOpen=true;
			// Cleared here so that after an earlier deinit the new thread's loop does not end at
			// once.
			bExit=false;
			mspeed=0;
			mheartrate=0;
			CallBack=callback;
			uart.uStartTimer(UartInterface.TIMER_COUNTER);
			// A second init keeps the running thread, which picks up the new CallBack because it
			// reads the field on every pass.
			if(kThread==null){
				kThread=new keyboardThread();
				kThread.start();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}	
		return bOpen;
	}
	public void deinit(){
		try {
			// Set before interrupt: the woken thread only logs the interrupt and ends because the
			// loop check sees this flag, and join waits for that.
			bExit=true;
			if(kThread!=null){
				kThread.interrupt();
				kThread.join();
				kThread=null;
			}
			// The thread is joined first, so no read is in flight when the timer stops and the
			// handle closes.
			uart.uStopTimer();
			// bOpen is cleared only when uCloseHandle reports above 0.
			if(uart.uCloseHandle()>0)
				bOpen=false;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}	
		iout.println("Keyboard deinit");
	
	}
	
	/**
	 * Takes effect on the thread's next pass.
	 */
	public void setCallback(UartCallback callback){
		CallBack=callback;
	}
	
	public void dbg_push_key(byte key){
		DBG_KEY=key;
	}
	
	private class keyboardThread extends Thread{
			
		@Override
		public void run()
		{
			// Room for up to 100 two-byte frames per read.
			byte[] cmd=new byte[200];
			// All frames from one read share ct, so a second speed-add frame in the same read
			// gives a difference of 0 and is sent as KEY_SPEEDADD_LB.
			int KEY_PER=50;
			iout.println("keyboardThread: begein!!!");
		    // -20 is the lowest nice value, which gives this thread the highest scheduling
		    // priority.
		    android.os.Process.setThreadPriority(-20);
		    long ct=utility.getBootTimeMillis();
		    int readcount=0;
			while (!bExit) {
				try {
					// While the port is closed or no callback is set, each pass only sleeps 50 ms.
					if(bOpen){
						if(CallBack!=null){
							ct=utility.getBootTimeMillis();
							readcount=uart.uReadBuf(cmd);
							uart.uClickDog(UartInterface.TIMER_COUNTER);
							// An odd trailing byte is dropped: a readcount of 5 gives 2 frames. A
							// negative count gives none, since -1/2 is 0.
							int cmdcount=readcount/2;
							for(int i=0;i<cmdcount;i++){
								byte cmdtype=cmd[i*2];
								byte cmdvalue=cmd[i*2+1];
								switch (cmdtype) {
								case CMD_KEY:
									// A value of 0 carries no key.
									if(cmdvalue!=0x00 && cmdvalue!=DBG_KEY){
										byte key=KeyMap.getKey(cmdvalue);
										//repeated speed/slope keys within KEY_PER are reported as a press
										if(key==KeyMap.KEY_SPEEDADD){//speed add
											// Trace: with prev 1000 and ct 1030, 30 < 50 sends the
											// LB code and the break skips the normal key. At ct
											// 1100 the normal key goes out instead.
											if((ct-prevtime_speed_add) < KEY_PER)
											{
												prevtime_speed_add=ct;
												speed_add_pressed=true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SPEEDADD_LB);
												break;
											}
											// Updated either way so the next frame is measured
											// from this one.
											prevtime_speed_add=ct;
										}	
										else if(key==KeyMap.KEY_SPEEDDEC){//speed dec
											if((ct-prevtime_speed_dec) < KEY_PER)
											{
												prevtime_speed_dec=ct;
												speed_dec_pressed=true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SPEEDDEC_LB);
												break;
											}
											prevtime_speed_dec=ct;
										}
										else if(key==KeyMap.KEY_SLOPEADD){//slope add
											if((ct-prevtime_slope_add) < KEY_PER)
											{
												prevtime_slope_add=ct;
												slope_add_pressed=true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SLOPEADD_LB);
												break;
											}
											prevtime_slope_add=ct;
										}
										else if(key==KeyMap.KEY_SLOPEDEC){//slope dec
											if((ct-prevtime_slope_dec) < KEY_PER)
											{
												prevtime_slope_dec=ct;
												slope_dec_pressed=true;
												CallBack.exectue(cmdtype, KeyMap.KEY_SLOPEDEC_LB);
												break;
											}
											prevtime_slope_dec=ct;							
										}
										//时间过短，这个按键不生效
										if(!tapTooShort(key,ct))
											CallBack.exectue(cmdtype, key);
									}
									break;
								case CMD_HEARTRATE:
									// Nonzero values are reported, read unsigned (0 to 255). Zero is
									// reported once when the rate drops from nonzero.
									if(cmdvalue!=0 || (cmdvalue==0  && mheartrate!=0)){
										mheartrate=cmdvalue&0xFF;
										CallBack.exectue(cmdtype, cmdvalue);
									}
									break;
								case CMD_SPEED_B:
									// Stored before the check, so a 0 updates mspeed silently. A
									// byte such as 0xC8 widens to -56 and is stored but not
									// reported.
									mspeed=cmdvalue;
									if(cmdvalue>0)
										CallBack.exectue(cmdtype, cmdvalue);
									break;
								case CMD_ERROR:
									// Zero, equal to ERR_OK, is not reported.
									if(cmdvalue!=0x00)
										CallBack.exectue(cmdtype, cmdvalue);
									break;
								default:
									break;
								}								
							}
							//long press release
							if((ct-prevtime_speed_add) > KEY_PER && speed_add_pressed)
							{
								speed_add_pressed=false;
								CallBack.exectue(CMD_KEY, KeyMap.KEY_SPEEDADD_LE);
							}
							else if((ct-prevtime_speed_dec) > KEY_PER && speed_dec_pressed)
							{
								speed_dec_pressed=false;
								CallBack.exectue(CMD_KEY, KeyMap.KEY_SPEEDDEC_LE);
							}
							else if((ct-prevtime_slope_add) > KEY_PER && slope_add_pressed)
							{
								slope_add_pressed=false;
								CallBack.exectue(CMD_KEY, KeyMap.KEY_SLOPEADD_LE);
							}
							else if((ct-prevtime_slope_dec) > KEY_PER && slope_dec_pressed)
							{
								slope_dec_pressed=false;
								CallBack.exectue(CMD_KEY, KeyMap.KEY_SLOPEDEC_LE);
							}
						}
					}
			    	Thread.sleep(50);
				} 
				catch (InterruptedException e) {
			    	iout.println("keyboardThread: Interrupted");
				}
				catch (Exception e) {
			    	iout.println("keyboardThread: Exception");
				}
			}
			iout.println("keyboardThread: end!!!");
		}
		
		/**
		 * Reads the first byte of a file as an ASCII digit ('3' gives 3) and sends it as a
		 * CMD_ERROR frame. If the file is missing, the result stays -1. If the file is empty, read
		 * gives -1 and the result is -49.
		 */
		public int testerror(){	
			int ret=-1;
			BufferedInputStream inBuff=null;
			try {
				String FILE="/data/data/com.syvoto.treadmill/ts";
				{
					inBuff = new BufferedInputStream(new FileInputStream(new File(FILE)));
					ret=inBuff.read()-48;
					iout.println("testerror: code="+ret+" s="+Byte.valueOf("0"));
					CallBack.exectue(CMD_ERROR, (byte)ret);
					Thread.sleep(2000);
				}
			} 
			catch (Exception e) {
			}
			finally {
				try {
					if(inBuff!=null)
						inBuff.close();
				}
				catch (Exception e) {}
			}
			return ret;
		}
	
	}

	public int speed_set(int speed){
		try {
			// Every setter waits 10 ms before writing. The value is cut to its low byte (300 is
			// sent as 44), and the argument is returned whether or not the write worked.
			Thread.sleep(10);
			byte[] cmd=new byte[CMD_SIZE];
			cmd[0]=CMD_SPEED;
			cmd[1]=(byte)speed;
			uart.uWriteBuf(cmd,CMD_SIZE);
		} 
		catch (Exception e) {}
		return speed;	
	}
	
	/**
	 * Same frame and wait as speed_set, with the CMD_SLOPE type byte.
	 */
	public int slope_set(int slope){
		try {
			Thread.sleep(10);
			byte[] cmd=new byte[CMD_SIZE];
			cmd[0]=CMD_SLOPE;
			cmd[1]=(byte)slope;
			uart.uWriteBuf(cmd,CMD_SIZE);
		}
		catch (Exception e) {}
		return slope;	
	}

	/**
	 * Same frame and wait as speed_set, with the CMD_TIME type byte.
	 */
	public int time_set(int time){
		try {
			Thread.sleep(10);
			byte[] cmd=new byte[CMD_SIZE];
			cmd[0]=CMD_TIME;
			cmd[1]=(byte)time;
			uart.uWriteBuf(cmd,CMD_SIZE);
		}
		catch (Exception e) {}
		return time;	
	}
	
	public int speed_get(){
		return mspeed;
	}
	
	public int heartrate_get(){
		return mheartrate;
	}
	/**
	 * Only KEY_APKHIDE is suppressed, when it repeats within 1000 ms. Last key and time update on
	 * every call, so KEY_APKHIDE pressed under 1 s apart stays suppressed after the first.
	 */
	private boolean tapTooShort(byte key, long ctime){
		boolean bCheck=false;
		// Any other key also replaces mLastKey, so a different key pressed in between ends the
		// KEY_APKHIDE suppression.
		if(key==mLastKey && (ctime-prevtime_lastkey)<1000){
			bCheck=true;
		}
		mLastKey=key;
		prevtime_lastkey=ctime;
		if(bCheck && key==KeyMap.KEY_APKHIDE)
			return true;
		return false;
	}
}
