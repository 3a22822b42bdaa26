/*
 * Drives a motor controller over a shared RS-485 UART by building 7-byte frames: a 0xAA header,
 * speed high and low bytes, an order byte, a slope byte, a control byte and an XOR checksum of the
 * first six. Callers give speed and slope in UI units, and a calculator from MachineConfig maps
 * them to device values kept in mspeed_adjust and mslope_adjust, which the frame builders read.
 * init must run first: it opens the handle, loads the limits and the calculator, and starts a
 * reader thread that polls the UART every 100 ms for two-byte error reports and passes them to the
 * callback. deinit stops that thread, requests a zero-speed frame and closes the handle.
 */
package com.lannera.machine.motor;

import com.lannera.machine.MachineConfig;
import com.lannera.machine.Uart.Uart485;
import com.lannera.machine.Uart.UartInterface;
import com.lannera.machine.UartCallback;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

public class MotorControl4857 implements MotorControlInterface {

    public static final int BANDRATE = 4;
    public static final int BAND_RATE = 115200;

    //发送命令的字节位置
    public static final byte BIT_COMMAND = 0;
	public static final byte BIT_SPEEDH  = 1;  // 速度高位
	public static final byte BIT_SPEEDL  = 2;  // 速度低位
	public static final byte BIT_ORDER	  = 3;  // 命令
	public static final byte BIT_SLOPE	  = 4;  // 坡度
	public static final byte BIT_RESERVER = 5; // 加油开始/结束等控制字
	public static final byte BIT_CHCKSUM = 6;  // 按位异或校验
    public static final byte CMD_SPEED_SET = 1;
    public static final byte CMD_SLOPE_SET = 2;
    public static final byte CMD_REFUEL = 5;

    public static final byte CTL_REFUEL_BEGIN = 49;
    public static final byte CTL_REFUEL_END = 50;

    public static final int MAX_OSCILLATION = 600;
    public static final int MAX_VIBRATION = 120;

    /**
     * These limits are static, so each init overwrites them from MachineConfig for every instance,
     * and speed_set and slope_set check against them.
     */
    public static int MAX_SPEED_UI = 200;
    public static int MAX_SLOPE = 15;

    public static int CMD_SIZE_SEND = 7;
    public static int CMD_SIZE_RECV = 11;

	private Motor4857Thread uThread = null;
	private byte DBG_KEY = -1;

    public int mspeed = 0;
    public int mslope = 0;
    public int moscillation = -1;
    public int mvibration = -1;
    public boolean mfan = false;
    public int mheartrate = 0;

    private int mspeed_adjust = 0;
    private int mslope_adjust = 0;

    public int cHandler = 0;  // 0-closed >0-open
    public boolean bOpen = false; // false-not opened  true-opend
    public volatile boolean bExit = false;
	public boolean bStart = false;
    public UartCallback CallBack = null;
    public UartInterface uart = null;
    
	public long prevtime_speed_add = 0;
	public boolean speed_add_pressed = false;
	public long prevtime_speed_dec = 0;
	public boolean speed_dec_pressed = false;
	
	public long prevtime_slope_add = 0;
	public boolean slope_add_pressed = false;
	public long prevtime_slope_dec = 0;
	public boolean slope_dec_pressed = false;

	/**
	 * While this is 1, speed_set and slope_set send a frame at once; any other value only stores
	 * the new setting until a later frame carries it.
	 */
	private int nBackGround = 1;
    private MachineConfig.adjustCalculate adjustCalculate = null;
    private MachineConfig MC = null;

	public MotorControl4857()
	{
		uart = Uart485.getInstance();
	}

	public boolean init(UartCallback callback)
	{
		try
        {   
        	// Only a positive handle marks the port as open. Exceptions below are swallowed, so a
        	// failure partway leaves later fields unset and returns whatever bOpen already is.
        	cHandler = uart.uOpenHandle();
			iout.println("MotorControl4857 init cHandler="+cHandler);
			if (cHandler > 0) bOpen = true;
			bExit = false;
			CallBack = callback;

            MC = MachineConfig.getInstance();
            adjustCalculate = MC.getCalculate();

			MAX_SPEED_UI = MC.Speed_UISet_Max;
			MAX_SLOPE = MC.Gradient_UISet_Max;
			
			uart.uSetBandRate(BANDRATE);
			mspeed = 0;
			mslope = 0;
			// The stored slope starts at the calculator's device value for slope 0. adjust_start
			// later resets it to 0.
			mslope_adjust = adjustCalculate.slope_adjust_A2(mslope);
			moscillation = 0;
			mvibration = 0;
			mfan = false;
			mheartrate = 0;
			startThread();

			iout.println("MotorControl4857: init()  MAX_SPEED_UI="+MAX_SPEED_UI+" MAX_SLOPE="+MAX_SLOPE);
        }
        catch( Exception e) 
        {
        	e.printStackTrace();
        }
        
        return bOpen;
	}
	
	private void startThread() {
		// Each instance has its own reader thread, which reads that instance's fields.
		if (uThread == null) {
			uThread = new Motor4857Thread();
			uThread.start();
		}
	}
	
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
    
    public boolean adjust_need() {
    	return true;
    }
    
    public boolean adjust_start() {
    	iout.println("MotorControl4857: adjust_start()");
		mslope_adjust = 0;
    	return false;
    }
    
    /**
     * Reads up to five 11-byte frames in one call and returns the first nonzero slope byte it
     * finds, or 0 if none is found or the read fails. For example, 23 bytes read give 2 whole
     * frames, and the trailing byte is ignored.
     */
    public int adjust_getstate(byte[] buf) {
    	try
    	{
	    	iout.println("MotorControl4857: adjust_getstate()");
	    	byte[] cmd = new byte[CMD_SIZE_RECV*5];
	    	int readcount = uart.uReadBuf(cmd);
	    	int cmdcount  = readcount / CMD_SIZE_RECV;

	    	for (int i = 0; i < cmdcount; i++) {
		    	// 接收命令中第6字节为坡度
		    	int rslope = cmd[CMD_SIZE_RECV * i + 6] & 0xFF;
		    	if (rslope > 0)
		    		return rslope;
		    	}
        
		} catch (Exception e) {
    	}
    	return 0;
    }
    
	public void setCallback(UartCallback callback)
	{
        CallBack = callback;
	}
	
	public void deinit()
	{
		try
		{
			// bExit must be set before the join: the reader thread catches the interrupt and goes
			// back to its loop test, so without the flag the join would never return.
			bExit = true;
			stopThread();

			mspeed_adjust = 0;
			mspeed = 0;
			mslope_adjust = 0;
			mslope = 0;
			// The adjusted values are zeroed first, so this frame asks for zero speed and zero
			// slope, unless the safe switch blocks sending.
			sendCommand(0);
			uart.uStopTimer();

			if (uart.uCloseHandle() > 0)
				bOpen = false;
			
			iout.println("MotorControl4857: exit()");
		} catch(Exception e){}
	}

    public boolean isOpened()
    {
        return bOpen;
    }

    public void setStart(boolean bstart) {
		bStart = bstart;
    }

	public boolean start()
	{
		return bStart;
	}
	
	/**
	 * Clearing bStart makes sendCommand zero all speed and slope fields itself. The same zero
	 * frame is sent three times, 5 ms apart.
	 */
	public boolean stop()
	{
		try
		{
			bStart = false;
			iout.println("4857 stop >>>>>>>>>>>>>>>>>>>");
			mspeed = 0;
			mspeed_adjust = 0;
            mslope = 0;
            mslope_adjust = 0;
			sendCommand(0);
			Thread.sleep(5);
			sendCommand(0);
			Thread.sleep(5);		
			sendCommand(0);
		} catch(Exception e){}
		return bOpen;
	}
	
	public boolean stop_urgent()
	{
		return false;
	}
	
	private class Motor4857Thread extends Thread {

        /**
         * Replies are read as tag and code pairs, so the 20-byte buffer holds at most 10 pairs per
         * poll, and an odd trailing byte is dropped by the division.
         */
        public void run() {
        	int CMDLEN = 2;        	
        	int cmdcount = 0;
        	byte[] cmd = new byte[20];

        	iout.println("Motor4857Thread: begein!!!");

        	while (!bExit) {
        	try
        	{
        		if (!bOpen) ;
        		else {
        			if (CallBack == null) continue;
        			else {
        				cmdcount = uart.uReadBuf(cmd) / CMDLEN;

	                	for (int i = 0; i < cmdcount; i++) {
		        			byte cmdtag  = cmd[i*CMDLEN];
		        			byte cmdcode = cmd[i*CMDLEN+1];

		        			// Only a pair with tag 0xAA and a nonzero code reaches the callback,
		        			// as exectue(MSG_ERROR, code).
		        			if (cmdtag == (byte)0xAA && cmdcode != 0) {
								CallBack.exectue(MSG_ERROR, cmdcode);
                            }
	        			} // for i
        			}
				}
	        	Thread.sleep(100);
        	} 
        	catch( InterruptedException ie ) { 
          		iout.println("Motor4857Thread: Interrupted");
        	}
        	catch( Exception e) 
        	{
        		e.printStackTrace();
        	}
        	} // while

        	iout.println("Motor4857Thread: END!!!");
        } // run
        
    }

	/**
	 * XORs the first bytes entries of arr. An index past the array's end is swallowed, and the XOR
	 * gathered so far is returned.
	 */
	private byte getChecksume(byte[] arr, int bytes) {
		byte checksum = 0;
		try
		{ 
			for (int i = 0; i < bytes; i++)
				checksum ^= arr[i];
		} catch(Exception e){} 
		return checksum;
	}

    /**
     * Synchronized with sendCommandRefuel, so frames from the caller's thread and from deinit or
     * stop never interleave on the UART. Returns false only when the safe switch is off. In that
     * case it sends nothing and zeroes the adjusted values.
     */
    private synchronized boolean sendCommand(int order) {  
    	try
    	{
            if ( !getSafeSwitcher() ) {
				iout.println("Uart4857 sendCommand switch=false");

                mspeed_adjust = 0;
				mslope_adjust = 0;
				return false;
			}

			// When not started, the frame is still sent but with speed and slope forced to zero.
			// The order byte still follows the argument.
			if ( !bStart ) {
				iout.println("Uart4857 sendCommand bStart="+bStart+" mspeed_adjust="+mspeed_adjust+" mslope_adjust="+mslope_adjust);
				mspeed = 0;
				mspeed_adjust = 0;
				mslope = 0;
				mslope_adjust = 0;
			}

    		byte checksum = 0;
	    	byte[] cmd = new byte[CMD_SIZE_SEND];

			cmd[BIT_COMMAND] = (byte)0xAA;
			cmd[BIT_SPEEDH]   = utility.intGetBits(mspeed_adjust, 8, 15);
			cmd[BIT_SPEEDL]   = utility.intGetBits(mspeed_adjust, 0, 7);
			if (order == 0) {
				cmd[BIT_ORDER]  = 0x00; // 0-坡度不变 2-坡度升高 4-坡度降低
			}
			else if (order > 0) {
				cmd[BIT_ORDER]  = 0x02;
			}
			else {
				cmd[BIT_ORDER]  = 0x04;
			}
			cmd[BIT_SLOPE]    = (byte)mslope_adjust;
			cmd[BIT_RESERVER] = 0x00;

    	    // 计算按位异或和
			for (int i = 0; i < BIT_CHCKSUM; i++)
				checksum ^= cmd[i];
			cmd[BIT_CHCKSUM] = checksum;

			uart.uWriteBuf(cmd, CMD_SIZE_SEND);
    	}        
    	catch( Exception e) {
    		e.printStackTrace();
    	}    
    	return true;
    }

	/**
	 * Builds the same frame as sendCommand but with order CMD_REFUEL and a begin or end control
	 * byte. It skips the safe switch and bStart checks and waits 10 ms after each write.
	 */
	private synchronized boolean sendCommandRefuel(boolean begin, byte value) {  
    	try
    	{
    		byte checksum = 0;
	    	byte[] cmd = new byte[CMD_SIZE_SEND];

			cmd[BIT_COMMAND] = (byte)0xAA;
			cmd[BIT_SPEEDH]   = utility.intGetBits(mspeed_adjust, 8, 15);
			cmd[BIT_SPEEDL]   = utility.intGetBits(mspeed_adjust, 0, 7);
			cmd[BIT_ORDER]    = CMD_REFUEL;
			cmd[BIT_SLOPE]    = (byte)mslope_adjust;
			if ( begin )
				cmd[BIT_RESERVER] = CTL_REFUEL_BEGIN;
			else
				cmd[BIT_RESERVER] = CTL_REFUEL_END;

    	    // 计算按位异或和
			for (int i = 0; i < BIT_CHCKSUM; i++)
				checksum ^= cmd[i];
			cmd[BIT_CHCKSUM] = checksum;

			uart.uWriteBuf(cmd, CMD_SIZE_SEND);
			Thread.sleep(10);
    	}        
    	catch( Exception e) {
    		e.printStackTrace();
    	}
    	return true;
    }

    /**
     * Sends a fixed frame with order 0x06 and zero speed and slope, and always returns 1 whatever
     * the write does.
     */
    public int clearErrorCode() {
    	try
    	{
			byte checksum = 0;
	    	byte[] cmd = new byte[CMD_SIZE_SEND];

			cmd[BIT_COMMAND] = (byte)0xAA;
			cmd[BIT_SPEEDH]   = 0x00;
			cmd[BIT_SPEEDL]   = 0x00;
			cmd[BIT_ORDER]    = 0x06;
			cmd[BIT_SLOPE]    = 0x00;
			cmd[BIT_RESERVER] = 'A';

    	    // 计算按位异或和
			for (int i = 0; i <BIT_CHCKSUM; i++)
				checksum ^= cmd[i];
			cmd[BIT_CHCKSUM] = checksum;

			uart.uWriteBuf(cmd, CMD_SIZE_SEND);
    	}        
    	catch( Exception e) {
    		e.printStackTrace();
    	}    
    	return 1;
    }
    
    public boolean empty_set() {
		return true;
    }
    
    public int speed_add()
    {
    	return speed_set(mspeed+1);
    }
    
    public int speed_dec()
    {
    	return speed_set(mspeed-1);
    }
    
    /**
     * Rejects speeds outside 0..MAX_SPEED_UI, or a negative calculator result, with -1 and leaves
     * the state unchanged. For example, with a maximum of 200, speed_add at 200 returns -1. On
     * success it returns the new UI speed.
     */
    public int speed_set(int speed)
    {
        int adjust_speed = -1;

    	try
    	{
    		if (speed < 0 || speed > MAX_SPEED_UI)
    			return -1;
    		adjust_speed = adjustCalculate.speed_adjust_A2(speed);
			if (adjust_speed < 0)
    			return -1;
    		mspeed = speed;
			mspeed_adjust = adjust_speed;

            iout.println("set speed=" + mspeed + " [" + mspeed_adjust + "]");

			if ( nBackGround == 1 )
            	sendCommand(0);
    	}        
    	catch( Exception e) {
    	}    

        return mspeed;
    }

	/**
	 * Sets the device speed value directly, with no calculator and no range check. A negative
	 * input returns -1 and changes nothing. It sends even when nBackGround is not 1.
	 */
	public int speed_set_adjust(int speed)
	{
		try
		{
			if (speed < 0) {
				speed = -1;
			}
			else {
				mspeed_adjust = speed;
				sendCommand(0);
			}
		} catch (Exception e) {
		}
		return speed;
	}
    
    public int speed_get()
    {
        return mspeed;
    }
    
    public int slope_add()
    {
    	return slope_set(mslope + 1);
    }
    
    public int slope_dec()
    {
    	return slope_set(mslope - 1);
    }
    
    public int slope_set(int slope)
    {
        int adjust_slope = -1;
        int order = 0;

    	try
    	{
    		if (slope < 0 || slope > MAX_SLOPE)
    			return -1;
    		adjust_slope = adjustCalculate.slope_adjust_A2(slope);
			if (adjust_slope < 0)
    			return -1;

    		// The sign of the change picks the order byte. For example, going from 3 to 5 gives +2
    		// and order 0x02, and going from 3 to 2 gives -1 and order 0x04. Setting the same
    		// slope gives 0 and order 0x00.
    		order = slope - mslope;
			mslope = slope;
			mslope_adjust = adjust_slope;

			if ( nBackGround == 1 )
    			sendCommand(order);
    	}        
    	catch( Exception e) {
    	}    

        return mslope;
    }

	/**
	 * The order here comes from the change in the device value, not the UI slope. mslope is left
	 * untouched, so slope_get does not reflect this call.
	 */
	public int slope_set_adjust(int slope)
	{
		int order = 0;
		try
		{
			order = slope - mslope_adjust;
			mslope_adjust = slope;
			iout.println("slope_set_adjust slope="+slope);
			sendCommand(order);
		} catch (Exception e) {
		}
		return slope;
	}
    
    public int slope_get()
    {
        return mslope;
    }
    
    public boolean fan_set(boolean bopen)
    {
        return false;
    }
    
    public boolean fan_change()
    {
        return false;
    }
    
    public boolean fan_get()
    {
        return mfan;
    }
    
    public int oscillation_add()
    {
        return oscillation_set(moscillation+5);
    }
    
    public int oscillation_dec()
    {
        return oscillation_set(moscillation-5);
    }
    
    /**
     * Ignores its argument and returns the stored value, so oscillation_add and oscillation_dec
     * never change anything. The vibration setters behave the same way.
     */
    public int oscillation_set(int oscillation)
    {
        return moscillation;
    }
    
    public int oscillation_get()
    {
        return moscillation;
    }
    
    public int vibration_add()
    {
        return vibration_set(mvibration+1);
    }
    
    public int vibration_dec()
    {
        return vibration_set(mvibration-1);
    }
    
    public int vibration_set(int vibration)
    {
        return mvibration;
    }
    
    public int vibration_get()
    {
        return mvibration;
    }
    
    public int heartrate_get()
    {
        return mheartrate;
    }

    public void dbg_push_key(byte key) { DBG_KEY = key; }

	/**
	 * Stores the mode locally for speed_set and slope_set, and also forwards it to the UART layer,
	 * returning that layer's result.
	 */
	public int setBackGround(int status) {
		nBackGround = status;
		return uart.uSetBackGround(status);
	}

	public int getBackGround() {
		return nBackGround;
	}

	public int startFinish(int finish) {
		return uart.ustartFinish(finish);
	}

	public int updateInfo(byte[] buff, int len) {
		return uart.uupdateInfo(buff, len);
	}

	/**
	 * In motor-test mode the UART switch is not consulted, so sendCommand always transmits. This
	 * relies on MC, which init sets.
	 */
	public boolean getSafeSwitcher() {
		if ( MC.isMotorTest() ) return true;

		return uart.ugetSafeSwitcher();
	}

	public int getMachineInfo(byte[] buff) {
		return uart.ugetMachineInfo(buff);
	}

	public int updateMachineInfo(byte[] buff) {
		return uart.uupdateMachineInfo(buff);
	}

	public int sendKey(int keycode) {
		return uart.usendKey(keycode);
	}

	public String getLibraryVersion () {
		return uart.ugetVersion();
	}

	/**
	 * Sends three begin frames and then one end frame, each followed by a 10 ms pause. The return
	 * value is always 0.
	 */
	public int refuel(byte value) {
		iout.println("addOil value =" + value);
		sendCommandRefuel(true, value);
		sendCommandRefuel(true, value);
		sendCommandRefuel(true, value);
		sendCommandRefuel(false, (byte)0x00);
		return 0;
	}
}
