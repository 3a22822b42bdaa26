/*
 * Drives a motor controller over a serial link by writing bracketed ASCII commands such as
 * [SETSPD:050] through a shared UART and polling its replies. init opens the UART handle, starts
 * one background reader thread held in a static field, and loads limits and the adjust calculator
 * from MachineConfig. The speed and slope setters use that calculator, so they must run after
 * init. The setters reject out-of-range input, map it through the calculator and send a command,
 * while the reader thread reports received frames to the registered callback. deinit sets bExit,
 * zeroes speed and slope, sends zero commands and closes the handle.
 */
package com.lannera.machine.motor;

import com.lannera.machine.MachineConfig;
import com.lannera.machine.Uart.Uart485;
import com.lannera.machine.Uart.UartInterface;
import com.lannera.machine.UartCallback;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

public class MotorControl485A implements MotorControlInterface{
	
	public final static int BAND_RATE = 115200;
	/**
	 * Code passed to uSetBandRate in init; its meaning is decided by the UART layer.
	 */
	public static final int BANDRATE = 8;
	public static final int MAX_OSCILLATION = 600;
	public static final int MAX_VIBRATION = 120;
	/**
	 * These three limits are static and init overwrites them from MachineConfig, so every instance
	 * sees the values loaded last.
	 */
	public static int MAX_SPEED_CMD = 200;
	public static int MAX_SPEED_UI = 160;
	public static int MAX_SLOPE = 15;
	public static int CMD_SIZE_SEND = 7;
	/**
	 * The reader thread accepts a frame only when a read returns exactly this many bytes and the
	 * last byte equals the XOR of the bytes before it.
	 */
	public static int CMD_SIZE_RECV = 20;
	private static final byte CMD_RESET 	= 0x01;
	private static final byte CMD_GSBM 		= 0x02;
	private static final byte CMD_VER  		= 0x03;
	private static final byte CMD_LIFE 		= 0x04;
	private static final byte CMD_SETSPD 	= 0x05;
	private static final byte CMD_SETINC 	= 0x06;
	private static final byte CMD_INCMAX 	= 0x07;
	private static final byte CMD_WSIZE 	= 0x08;
	private static final byte CMD_SPDMIN 	= 0x09;
	private static final byte CMD_SPDMAX 	= 0x0A;
	private static final byte CMD_FADJ 		= 0x0B;
	private static final byte CMD_ZT 		= 0x0C;
	private static final byte CMD_GCX 		= 0x0D;
	private static final byte CMD_GC1 		= 0x0E;
	private static final byte CMD_GC2 		= 0x0F;
	private static final byte CMD_GC3 		= 0x10;
	private static final byte CMD_GC4 		= 0x11;
	/**
	 * Static, so all instances share one reader thread; init starts it only while this is null,
	 * and deinit clears it.
	 */
	private static Motor485AThread uThread = null;
    private byte DBG_KEY = -1;
	public int mspeed = 0;
	public int mslope = 0;
	public int moscillation = -1;
	public int mvibration = -1;
	public boolean mfan = false;
	public int mheartrate = 0;
	/**
	 * Holds the calculator's output, which is the value actually sent, while mspeed keeps the
	 * value the caller asked for.
	 */
	private int mspeed_adjust = 0;
	private int mslope_adjust = 0;
	public int  cHandler = 0;
	public boolean bOpen = false;
	public boolean bExit = false;
	public UartCallback CallBack = null;
	public UartInterface uart = null;
	
	public long  prevtime_speed_add 	= 0;
	public boolean speed_add_pressed 	= false;	
	public long  prevtime_speed_dec 	= 0;
	public boolean speed_dec_pressed 	= false;

	public long  prevtime_slope_add		= 0;
	public boolean slope_add_pressed 	= false;	
	public long  prevtime_slope_dec 	= 0;
	public boolean slope_dec_pressed 	= false;
	private int nBackGround = 1;
	private MachineConfig.adjustCalculate adjustCalculate = null;
	/**
	 * Written by the calibration worker in adjust() and read after join(), which makes the write
	 * visible to the caller.
	 */
	private boolean bOK = false;
	
	public MotorControl485A(){
		uart = Uart485.getInstance();
	}
	

	@Override
	public boolean init(UartCallback callback) {
		try{	
			iout.println("MotorControl485A init:");		
			cHandler = uart.uOpenHandle();
			// bOpen becomes true only for a positive handle; otherwise init returns whatever bOpen
			// already held.
			if(cHandler > 0 )
			{
				bOpen = true;		
			}
			CallBack = callback;
			if (uThread == null) {
				uThread = new Motor485AThread();
				uThread.start();
			}
			uart.uSetBandRate(BANDRATE);
			mspeed= 0;
			mslope = 0;			
			adjustCalculate = MachineConfig.getInstance().getCalculate();
			// Stores the mapped value for slope 0, so the adjusted field matches the reset slope.
			mslope_adjust = adjustCalculate.slope_adjust_A3(mslope);
			moscillation = 0;
			mvibration = 0;
			mfan = false;
			mheartrate = 0;
			// The limits are reloaded on every init, which replaces the static defaults.
			MAX_SPEED_CMD = MachineConfig.getInstance().Speed_CmdSet_Max;
		    MAX_SPEED_UI = MachineConfig.getInstance().Speed_UISet_Max;
		    MAX_SLOPE = MachineConfig.getInstance().Gradient_UISet_Max;
		    iout.println("MotorControl485A: init() MAX_SPEED_CMD="+MAX_SPEED_CMD+" MAX_SPEED_UI="+MAX_SPEED_UI+" MAX_SLOPE="+MAX_SLOPE);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return bOpen;		
	}

	@Override
	public boolean adjust_need() {
		return true;
	}


	@Override
	public boolean adjust_start() {
		iout.println("MotorControl485A: adjust_start()");
		// The speed and incline limits are sent before [FADJ], and the method returns without
		// waiting; callers poll adjust_getstate for progress.
		sendCommand(CMD_SPDMIN,MachineConfig.getInstance().Speed_CmdSet_Min);
		sendCommand(CMD_SPDMAX,MAX_SPEED_CMD);
		sendCommand(CMD_INCMAX,MAX_SLOPE);
		sendCommand(CMD_FADJ,-1);		
		return true;
	}
	
	
	@Override
	public int adjust_getstate(byte[] buf) {
		int readcount = 0;
		try{
	    	// Sends [ZT], waits 10 ms for a reply, then copies whatever is buffered into buf; an
	    	// exception before the read leaves the result at 0.
	    	sendCommand(CMD_ZT,-1);
	    	Thread.sleep(10);
			readcount = uart.uReadBuf(buf);
		}catch(Exception ex){
			//ignore
		}
		return readcount;	
	}	
	
	public boolean adjust()
	{
		// The calibration runs on a new thread, but join() blocks the caller until it ends, so
		// adjust() returns only with the final bOK.
		Thread adjustThread = new Thread(){
			public void run(){
				try{	
					bOK = false;
					iout.println("MotorControl485AAdjust: begein!!!");
					sendCommand(CMD_SPDMIN,MachineConfig.getInstance().Speed_CmdSet_Min);
					sendCommand(CMD_SPDMAX,MAX_SPEED_CMD);
					sendCommand(CMD_INCMAX,MAX_SLOPE);
					sendCommand(CMD_FADJ,-1);

					final int SIZE_ZT_RECV = 14;
					byte[] cmd = new byte[SIZE_ZT_RECV];
	                long bt = utility.getBootTimeMillis();				
					while(true) {
						   	sendCommand(CMD_ZT,-1);
						    Thread.sleep(10);
							// Integer division counts the whole 14-byte replies in the read; for
							// example, a 14-byte read gives one reply, and a shorter read gives
							// zero, so the loop polls again.
							int cmdcount = uart.uReadBuf(cmd)/SIZE_ZT_RECV;
							for(int i=0;i<cmdcount;i++){
								// Byte 12 of each reply is compared with the ASCII character '1'.
								if(cmd[12+i*SIZE_ZT_RECV] == '1'){
									bOK = true;
									break;
								}
							}
							if(bOK)
								break;
							// Elapsed milliseconds are divided by 1000 and compared with 120, so
							// polling gives up with bOK false once just over two minutes have
							// passed.
							if((utility.getBootTimeMillis() - bt)/1000 > 2*60){
								bOK = false;
								break;	
							}
							Thread.sleep(200);							
					}
				}catch(Exception ex){
					  //ignore
				}
			}};
			adjustThread.start();
			try {
				adjustThread.join();
    		}catch(Exception ex){
    			//ignore
    		}
			return bOK;	
		}
		
	
	
	/**
	 * Sends the same limit and [FADJ] commands, then polls [ZT] every 100 ms. It stops when there
	 * is no callback, when a read is not exactly 14 bytes, or when byte 12 equals the numeric
	 * value 1. It then reports AdjustSuccessRet through MSG_DEBUG.
	 */
	private class Motor485AAdjustThread extends Thread 
    {
		
        public void run() 
        {
        	final int SIZE_ZT_RECV = 14;
            byte AdjustSuccessRet = 0;            
            byte[] cmd = new byte[SIZE_ZT_RECV*20];
            iout.println("MotorControl485AAdjust: begein!!!");
            sendCommand(CMD_SPDMIN,MachineConfig.getInstance().Speed_CmdSet_Min);
            sendCommand(CMD_SPDMAX,MAX_SPEED_CMD);
            sendCommand(CMD_INCMAX,MAX_SLOPE);
            sendCommand(CMD_FADJ,-1);
            while(true) {            	
                try {             	
            		while(true) {
            			if(bOpen) {
            			  if(CallBack == null)
            				  break;
                    	  sendCommand(CMD_ZT,-1);
                    	  if(uart.uReadBuf(cmd) != SIZE_ZT_RECV)
                    		  break;
                    	  if(cmd[12] == 1){
                    		  AdjustSuccessRet = 1;
                    		  break;
                    	  }
            			}
            			Thread.sleep(100);
            		}
                	// Leaves the retry loop after the inner loop ends normally; an
                	// InterruptedException skips this line, so polling restarts without resending
                	// the setup commands.
                	break;
                }
                catch(InterruptedException e)
                {
                	iout.println("MotorControl485AAdjust: Interrupted");
                }catch (Exception e) {
                	e.printStackTrace();
				} 
            }
            iout.println("MotorControl485AAdjust: END!!!");
            CallBack.exectue(MSG_DEBUG,AdjustSuccessRet);
        }        
    }
	@Override
	public void setCallback(UartCallback callback) {
		CallBack = callback;
	}

	@Override
	public void deinit() {
		try{	
			// bExit ends the Motor485AThread loop; the next init starts a new one.
			bExit = true;
			uThread = null;
			mspeed_adjust = 0;
			mspeed = 0;
			mslope_adjust = 0;
			mslope = 0;
			// The zero commands are sent before the handle is closed, so they go out while the
			// UART is still open.
			sendCommand(CMD_SETSPD,0);
			sendCommand(CMD_SETINC,0);	
			uart.uStopTimer();
			// bOpen is cleared only when the close returns a positive value.
			if(uart.uCloseHandle() > 0){
				bOpen = false;				
			}
			iout.println("MotorControl485A: exit()");
		}catch(Exception ex){	
			//ignore			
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
		return bOpen;
	}

	@Override
	public boolean stop() {
		try{		
			iout.println("485A stop >>>>>>>>>>>>>>>>>>>");
			mspeed = 0;
			mspeed_adjust = 0;
			mslope = 0;
			// Recomputes the adjusted slope for 0, the same way init does.
			mslope_adjust = adjustCalculate.slope_adjust_A3(mslope);
			// Zero speed and incline are sent three times, 5 ms apart; the return value is bOpen,
			// not the result of the writes.
			sendCommand(CMD_SETSPD,0);
			sendCommand(CMD_SETINC,0);
    	    Thread.sleep(5);
    	    sendCommand(CMD_SETSPD,0);
			sendCommand(CMD_SETINC,0);
    	    Thread.sleep(5);
    	    sendCommand(CMD_SETSPD,0);
			sendCommand(CMD_SETINC,0);			
		}catch(Exception ex){
			//ignore
		}
		return bOpen;
	}

	@Override
	public boolean stop_urgent() {
		return stop();
	}

	@Override
	public void dbg_push_key(byte key){
		DBG_KEY = key;
	}
	
	/**
	 * XORs the first `bytes` bytes; for example, {0x01,0x03} gives 0x02. An index past the array
	 * is caught, and the partial result is returned.
	 */
	private byte getChecksume(byte[] arr,int bytes)
	{
		byte checksum = 0;
		try{			
			for(int i=0; i<bytes; i++){
				checksum = (byte) (arr[i] ^ checksum);
			}
		}
		catch(Exception ex){			
		}
		return checksum;
	}
	
	/**
	 * Each value is reduced modulo its field width before zero-padding; for example, SETSPD with
	 * 1234 becomes 234 and is sent as "[SETSPD:234]". Unknown codes fall back to [LIFE], and the
	 * method returns true even when the write fails.
	 */
	private boolean sendCommand(byte cmd,int value){
		try{
			String cmdBuf;
			byte[] data;
			switch(cmd)
			{
				case CMD_RESET:
					cmdBuf = "[RESET]";
					break;
				case CMD_GSBM:
					cmdBuf = "[GSBM]";
					break;
				case CMD_VER:
					cmdBuf = "[VER]";
					break;
				case CMD_LIFE:
					cmdBuf = "[LIFE]";
					break;
				case CMD_SETSPD:
					cmdBuf = String.format("[SETSPD:%03d]",value%1000);
					break;
				case CMD_SETINC:
					// The format adds a literal 0 after two digits, so slope 7 is sent as
					// "[SETINC:070]".
					cmdBuf = String.format("[SETINC:%02d0]",value%100);
					break;
				case CMD_INCMAX:
					cmdBuf = String.format("[INCMAX:%02d]",value%100);
					break;
				case CMD_WSIZE:
					cmdBuf = String.format("[WSIZE:%03d]",value%1000);
					break;
				case CMD_SPDMIN:
					cmdBuf = String.format("[SPDMIN:%02d]",value%100);
					break;
				case CMD_SPDMAX:
					cmdBuf = String.format("[SPDMAX:%03d]",value%1000);
					break;
				case CMD_FADJ:
					cmdBuf = "[FADJ]";
					break;
				case CMD_ZT:
					cmdBuf = String.format("[ZT]");
					break;
				case CMD_GCX:
					cmdBuf = String.format("[GCX:%03d]",value%1000);
					break;
				case CMD_GC1:
					cmdBuf = String.format("[GCX1:%03d]",value%1000);
					break;
				case CMD_GC2:
					cmdBuf = String.format("[GCX2:%03d]",value%1000);
					break;
				case CMD_GC3:
					cmdBuf = String.format("[GCX3:%03d]",value%1000);
					break;
				case CMD_GC4:
					cmdBuf = String.format("[GCX4:%03d]",value%1000);
					break;
				default:
					cmdBuf = "[LIFE]";
					break;
			}

		    iout.println("MontorCntrol485A Command : " + cmdBuf);
		    data = (cmdBuf.getBytes());
            // The commands are plain ASCII, so the character count equals the byte count written.
            uart.uWriteBuf(data, cmdBuf.length());
		}
		catch(Exception ex) {
            ex.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean empty_set() {
		return true;
	}

	@Override
	public int speed_add() {
		// Goes through speed_set, so at MAX_SPEED_UI it returns -1 and leaves the speed unchanged.
		return speed_set(mspeed + 1);
	}

	@Override
	public int speed_dec() {
		return speed_set(mspeed - 1);
	}

	@Override
	public int speed_set(int speed) {
		// Invalid input returns -1 before any state changes; a negative calculator result also
		// returns -1, and an exception returns the old mspeed.
		if(speed < 0)
            return -1;
		if(speed > MAX_SPEED_UI)
            return -1;
		try{
			int adjust_speed = adjustCalculate.speed_adjust_A3(speed);	
			if(adjust_speed < 0)
				return -1;
            mspeed = speed;
            mspeed_adjust = adjust_speed;
			sendCommand(CMD_SETSPD,mspeed_adjust);
		}catch(Exception ex){
			//ignore
		}
		return mspeed;
	}
	
	@Override
	public int speed_set_adjust(int speed) {
		if(speed < 0)
            return -1;
		try{
            // Skips the UI limit and the calculator, sending the caller's value as-is and leaving
            // mspeed unchanged.
            mspeed_adjust = speed;
			sendCommand(CMD_SETSPD,mspeed_adjust);
		}catch(Exception ex){
			//ignore
		}
		return speed;
	}

	@Override
	public int speed_get() {
		return mspeed;
	}

	@Override
	public int slope_add() {
		return slope_set(mslope + 1);
	}

	@Override
	public int slope_dec() {
		return slope_set(mslope - 1);
	}

	@Override
	public int slope_set(int slope) {
		if(slope < 0)
            return -1;
		if(slope > MAX_SLOPE)
            return -1;
		try{

			 // The calculator result is used only to validate the slope and to fill mslope_adjust;
			 // the command carries the requested slope itself.
			 int adjust_slope = adjustCalculate.slope_adjust_A3(slope);	
			if(adjust_slope < 0)
				return -1;
			 int diff = slope - mslope;	
			 mslope = slope;
			 mslope_adjust = adjust_slope;
			 sendCommand(CMD_SETINC,slope);
		}catch(Exception ex){
			//ignore
		}
		return mslope;
	}
	
	@Override
	public int slope_set_adjust(int slope) {
		return slope;
	}

	@Override
	public int slope_get() {
		return mslope;
	}

	@Override
	public boolean fan_set(boolean bopen) {
		return false;
	}

	@Override
	public boolean fan_change() {
		return false;
	}

	@Override
	public boolean fan_get() {
		return mfan;
	}

	@Override
	public int heartrate_get() {
		return mheartrate;
	}

	public int clearErrorCode() {
		return 0;
	}

	@Override
	public String getLibraryVersion() {
         return uart.ugetVersion();
	}


	public int refuel(byte value) {
		return 0;
	}


	@Override
	public int oscillation_add() {
		return oscillation_set(moscillation + 5);
	}


	@Override
	public int oscillation_dec() {
		return oscillation_set(moscillation - 5);
	}


	@Override
	public int oscillation_set(int oscillation) {
		// The argument is ignored, so oscillation_add and oscillation_dec return the stored value
		// unchanged (0 after init).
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
	public int vibration_set(int vibration) {
		// Like oscillation_set, this ignores the argument and returns the stored vibration.
		return mvibration;
	}


	@Override
	public int vibration_get() {
		return mvibration;
	}

	@Override
	public int setBackGround(int status) {
		// The status is cached locally and forwarded to the UART; getBackGround returns this
		// cached copy rather than querying the UART.
		nBackGround = status;
		return uart.uSetBackGround(status);
	}


	@Override
	public int getBackGround() {
		return nBackGround;
	}

	@Override
	public int startFinish(int finish) {
		return uart.ustartFinish(finish);
	}


	@Override
	public int updateInfo(byte[] buff, int len) {
		return uart.uupdateInfo(buff, len);
	}


	@Override
	public boolean getSafeSwitcher() {
		return uart.ugetSafeSwitcher();
	}


	@Override
	public int getMachineInfo(byte[] buff) {
		return uart.ugetMachineInfo(buff);
	}
	
	@Override
	public int updateMachineInfo(byte[] buff) {
		return uart.uupdateMachineInfo(buff);
	}

	@Override
	public int sendKey(int keycode) {
		return uart.usendKey(keycode);
	}

	/**
	 * Every 100 ms, while the link is open and a callback is set, this thread reads into a
	 * 100-byte buffer. The loop ends once bExit is true.
	 */
	private class Motor485AThread extends Thread 
    {     	
        public void run() 
        {
        	byte[] cmd = new byte[CMD_SIZE_RECV*5];
        	iout.println("Motor485AThread: begein!!!");
            while(!bExit) {
                try {
                	Thread.sleep(100);
                	if(bOpen) {
                	  if(CallBack == null)
                		  continue;
                	  int readcount = uart.uReadBuf(cmd);
                	  // Byte 6 is reported as MSG_SLOPE on every read, before the length and
                	  // checksum check below.
                	  CallBack.exectue(MSG_SLOPE,cmd[6]);
                	  iout.println("Motor485AThread: readcount="+readcount+" cmd[2]="+cmd[2]+" cmd[3]="+cmd[3]+" cmd[6]="+cmd[6]+" cmd[8]="+cmd[8]);
                	  if(readcount != CMD_SIZE_RECV || getChecksume(cmd,CMD_SIZE_RECV-1) != cmd[CMD_SIZE_RECV-1])
                		  continue;
                	  // A nonzero byte 1 in a checked frame is passed to the callback as
                	  // MSG_ERROR.
                	  if(cmd[1] != 0) {
                		  CallBack.exectue(MSG_ERROR,cmd[1]);
                	  }
	               }
                }
                catch(InterruptedException e)
                {
                	iout.println("Motor485AThread: Interrupted");
                }catch (Exception e) {
                	e.printStackTrace();
				} 
            }
            iout.println("Motor485AThread: END!!!");
        }        
    }
}
