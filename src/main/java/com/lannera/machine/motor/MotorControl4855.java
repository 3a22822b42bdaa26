/*
 * Drives a motor board over the serial link from Uart485: speed and slope requests are
 * range-checked, converted through the MachineConfig calculator and sent as 5-byte checked frames.
 * All outgoing traffic goes through the synchronized sendCommand, which turns every request into a
 * stop frame unless setStart(true) has been called and the safety switch reports true. init must
 * run first: it opens the handle, loads the limits and the calculator, and starts a reader thread
 * that polls every 100 ms and reports error codes to the callback. deinit sets bExit before
 * stopping the thread, then zeroes the outputs and closes the handle.
 */
package com.lannera.machine.motor;

import com.lannera.machine.MachineConfig;
import com.lannera.machine.Uart.Uart485;
import com.lannera.machine.Uart.UartInterface;
import com.lannera.machine.UartCallback;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

public class MotorControl4855 implements MotorControlInterface{
	public final static int BAND_RATE = 115200;
	public static final int TIMER_COUNTER = 9999;
	public final static int MAX_VIBRATION = 120;
	public final static int MAX_OSCILLATION = 600;
	/**
	 * Static and mutable, so init overwrites this for every instance from MachineConfig; speed_set
	 * rejects anything above it.
	 */
	public static int MAX_SPEED_UI =  200;
	public static int MAX_SLOPE = 15;
	/**
	 * Frame layout: command byte, two value bytes, two checksum bytes.
	 */
	public static int CMD_SIZE = 5;
	
	/**
	 * Each command byte has its high bit set, while the checksum uses only the low seven bits.
	 */
	private final static byte CMD_START      = (byte) (0x80 | 0x01);
	private final static byte CMD_STOP       = (byte) (0x80 | 0x02);
	private final static byte CMD_RESET	     = (byte) (0x80 | 0x04);
	private final static byte CMD_SLOP_MAX   = (byte) (0x80 | 0x21);
	private final static byte CMD_FREQUENCY_SET = (byte) (0x80 | 0x03);
	private final static byte CMD_SLOP_SET      = (byte) (0x80 | 0x31);
	private final static byte CMD_ERROR_QUERY   = (byte) (0x80 | 0x12);
	private final static byte CMD_CHECK         = (byte) (0x80 | 0x11);
	
	/**
	 * Each instance has its own reader thread, which reads that instance's fields. startThread
	 * skips creation while one is alive.
	 */
	private Motor4855Thread uThread = null;
	
	private byte DBG_KEY = -1;
	
	public int mspeed = 0;
	public int mslope = 0;
	/**
	 * Starts at -1, but init resets it to 0.
	 */
	public int moscillation = -1;
	public int mvibration = -1;
	public boolean mfan = false;
	public int mheartrate = 0;
	
	/**
	 * A handle above zero from uOpenHandle counts as opened.
	 */
	public int cHandler = 0;
	public boolean bOpen = false;
	/**
	 * Volatile because the reader thread polls it as its loop condition.
	 */
	public volatile boolean bExit = false;
	public boolean bStart = false;
	public UartCallback CallBack = null;
	public UartInterface uart = null;
	public  long	prevtime_speed_add = 0;
	public  boolean speed_add_pressed = false;	
	public  long	prevtime_speed_dec = 0;
	public  boolean speed_dec_pressed = false;	
	
	public  long	prevtime_slope_add = 0;
	public  boolean slope_add_pressed = false;	
	public  long	prevtime_slope_dec = 0;
	public  boolean slope_dec_pressed = false;	
	
	private int nBackGround = 1;
	
	private MachineConfig.adjustCalculate adjustCalculate = null;
	
	public MotorControl4855(){
		uart = Uart485.getInstance();
	}
	
	@Override
	public boolean init(UartCallback callback) {
		try{
			iout.println("MotorControl4855 init:");
			cHandler = uart.uOpenHandle();
			if(cHandler > 0){
				bOpen = true;
			}
			bExit = false;
			CallBack = callback;
			
			mspeed      = 0;
			mslope      = 0;
			moscillation= 0;
			mvibration  = 0;
			mfan        = false;
			mheartrate =0;
			
			adjustCalculate = MachineConfig.getInstance().getCalculate();
			MAX_SPEED_UI = MachineConfig.getInstance().Speed_UISet_Max;
			MAX_SLOPE    = MachineConfig.getInstance().Gradient_UISet_Max;
			
			// Goes through sendCommand, so while bStart is false this is sent as a stop frame.
			sendCommand(CMD_SLOP_MAX,MAX_SLOPE);
			startThread();
			iout.println("MotorControl4855: init()  MAX_SPEED_UI=" + MAX_SPEED_UI + " MAX_SLOPE="+MAX_SLOPE);
		}catch(Exception e){
			e.printStackTrace();
		}
		return bOpen;
	}
	
	private void startThread() {
		if (uThread == null) {
			uThread = new Motor4855Thread();
			uThread.start();
		}
	}
	/**
	 * join waits for the reader loop to end, which happens only once bExit is true; the interrupt
	 * just cuts short its 100 ms sleep.
	 */
	private void stopThread() {
		try {
			if (uThread != null) {
				uThread.interrupt();
				uThread.join();
				uThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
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
	public void setCallback(UartCallback callback) {
		CallBack = callback;
	}

	@Override
	public void deinit() {
		try{
			// Must come before stopThread, or the interrupted reader would catch the interrupt and
			// keep looping, and join would block.
			bExit = true;
			stopThread();
			// These zeroing calls also pass through sendCommand, so with bStart false each one
			// goes out as a stop frame.
			speed_zero();
			slope_zero();
			fan_set(false);
			oscillation_zero();
			vibration_zero();
			
			uart.uStopTimer();
			if(uart.uCloseHandle() > 0){
				bOpen = false;
			}
			iout.println("MotorControl4855: exit()");
		}catch(Exception e){
		}
	}

	@Override
	public boolean isOpened() {
		return bOpen;
	}

	@Override
	public void setStart(boolean bstart) {
		bStart = bstart;
		if(bStart == true){
			try{
				sendCommand(CMD_START,1);
			}catch(Exception e){
			}
		}
	}

	@Override
	public boolean start() {
		return bStart;
	}

	@Override
	public boolean stop() {
		try{
			bStart = false;
			iout.println("4855 stop >>>>>>>>>>>>>>>>>>>");
			// bStart is already false here, so sendCommand would send a stop with value 2 anyway,
			// and the slope_zero below sends another.
			sendCommand(CMD_STOP,2);
			mspeed = 0;
			slope_zero();
		}catch(Exception e){
		}
		return bOpen;
	}

	@Override
	public boolean stop_urgent() {
		return stop();
	}
	
	/**
	 * Synchronized so frames from the UI and from deinit cannot interleave on the UART. It always
	 * returns true, and exceptions are only printed.
	 */
	private synchronized boolean sendCommand(byte cmdtype,int value){
		try{
			byte []cmd = new byte[CMD_SIZE];
			//check machine is stop
			if(getSafeSwitcher() == false){
				bStart = false;
			}
			
			// when not started, any command is replaced by a stop command
			if(false == bStart){
				cmdtype = CMD_STOP;
				mspeed  = 0;
				mslope  = 0;
				value   = 2;
			}
			cmd[0] = cmdtype;	//cmd type
			// The value is split across the two bytes by the bit ranges passed, bits 7 to 13 and
			// bits 0 to 6.
			cmd[1] = utility.intGetBits(value, 7, 13);
			cmd[2] = utility.intGetBits(value, 0, 6);
			
			// checksum: two's complement of (command + value) modulo 0x3FFF
			value = (cmdtype & 0x7f)+ value;
			value = value  % 0x3FFF;
			value =  ~value + 1;
			//write check
			cmd[3] = utility.intGetBits(value, 7, 13);
			cmd[4] = utility.intGetBits(value, 0, 6);
			
			// The same frame is written three times, 10 ms apart, with no acknowledgement read
			// back.
			uart.uWriteBuf(cmd, CMD_SIZE);
			Thread.sleep(10);
			uart.uWriteBuf(cmd, CMD_SIZE);
			Thread.sleep(10);
			uart.uWriteBuf(cmd, CMD_SIZE);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return true;
	}

	@Override
	public boolean empty_set() {
		return true;
	}

	@Override
	public int speed_add() {
		return speed_set(mspeed + 1);
	}

	@Override
	public int speed_dec() {
		return speed_set(mspeed - 1);
	}

	@Override
	public int speed_set(int speed) {
		int result = -1;
		try{
			if(speed < 0 || speed > MAX_SPEED_UI){	
				return result;
			}
			
			int value = adjustCalculate.speed_adjust_A1(speed);
			if(value < 0){		
				return result;
			}
			
			// The cache is updated before sending, so it holds the requested speed even if
			// sendCommand later turns the frame into a stop.
			mspeed = speed;
			sendCommand(CMD_FREQUENCY_SET, value);
		}catch(Exception e){
		}
		result = mspeed;
		return result;
	}

	@Override
	public int speed_set_adjust(int speed) {
		if(speed < 0){
			return -1;
		}
		try{
			sendCommand(CMD_FREQUENCY_SET, speed);
		}catch(Exception e){
		}
		return  speed;
	}

	public int speed_zero() {
		try{
			mspeed = 0;
			sendCommand(CMD_FREQUENCY_SET, mspeed);
		}catch(Exception e){
		}
		// Returns 0, or whatever sendCommand left in mspeed, which is also 0.
		return  mspeed;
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
		int result = -1;
		try{
			if(slope < 0 || slope > MAX_SLOPE){
				return result;
			}
			
			int value = adjustCalculate.slope_adjust_A1(slope);
			if(value < 0){
				return result;
			}
			
			mslope = slope;
			sendCommand(CMD_SLOP_SET, value);
		}catch(Exception e){
		}
		result = mslope;
		return result;
	}

	@Override
	public int slope_set_adjust(int slope) {
		return slope;
	}

	public int slope_zero() {
		try{
			mslope = 0;
			sendCommand(CMD_SLOP_SET, mslope);
		}catch(Exception e){
		}
		
		return mslope;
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
	public int oscillation_add() {
		return oscillation_set(moscillation + 5);
	}

	@Override
	public int oscillation_dec() {
		return oscillation_set(moscillation - 5);
	}

	@Override
	public int oscillation_set(int oscillation) {
		return moscillation;
	}

	public int oscillation_zero() {
		moscillation = 0;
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
		return mvibration;
	}

	public int vibration_zero() {
		mvibration = 0;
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
	public void dbg_push_key(byte key) {
		DBG_KEY = key;
	}
	
	@Override
	public int setBackGround(int status) {
		nBackGround = status;
		// The local copy is updated even if the UART call reports failure.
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
	public int updateInfo(byte [] buff, int len) {
		return uart.uupdateInfo(buff, len);
	}
	@Override
	public boolean getSafeSwitcher() {
		return uart.ugetSafeSwitcher();
	}
	@Override
	public int getMachineInfo(byte [] buff) {
		return uart.ugetMachineInfo(buff);
	}
	@Override
	public int updateMachineInfo(byte [] buff) {
		return uart.uupdateMachineInfo(buff);
	}
	
	@Override
	public int sendKey(int keycode) {
		return uart.usendKey(keycode);
	}

	@Override
	public int clearErrorCode() {
		return 0;
	}
	
	@Override
	public String getLibraryVersion() {
		return uart.ugetVersion();
	}
	
	@Override
	public int refuel(byte value) {
		return 0;
	}
	
	private class Motor4855Thread extends Thread{
		@Override
		public void run(){
			iout.println("Motor4855Thread: begein!!!");
			byte cmd [] = new byte[20];
			int CMDLEN = 2;
			int cmdcount = 0;
			while(bExit == false){
				try{
					if(bOpen == true){
						// With no callback, nothing is read, so incoming bytes stay unread until
						// setCallback is called.
						if(CallBack == null)
							continue;
							
						int readcount = uart.uReadBuf(cmd);
						cmdcount = readcount / CMDLEN;
						if(cmdcount > 0)
							iout.println("Motor4855Thread: readcount="+readcount+" cmdtype="+cmd[0]+" cmdvalue="+cmd[1]);
						for(int i = 0; i < cmdcount; i++){
							byte cmdtag = cmd[i*CMDLEN];
							byte cmdcode = cmd[i*CMDLEN+1];
							// Only records tagged 0xAA with a nonzero code reach the callback, as
							// MSG_ERROR; all other records are dropped.
							if(cmdtag == (byte)0xAA){
								if(cmdcode != 0x00){
									CallBack.exectue(MSG_ERROR, cmdcode);
								}
							}
						}
					}
					
					Thread.sleep(100);
				}catch (InterruptedException interrupted) {
					iout.println("Motor4855Thread: Interrupted");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			iout.println("Motor4855Thread: END!!!");
		}
	} 
	
}
