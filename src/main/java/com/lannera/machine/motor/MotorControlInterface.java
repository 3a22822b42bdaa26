/*
 * Defines the operations a motor controller offers: init and deinit, calibration, speed, slope,
 * fan, oscillation and vibration control, and UART pass-through calls. It also declares the byte
 * codes used for callback message types, background status and error reports. MotorControl485A
 * passes MSG_ values as the first argument of UartCallback.exectue.
 */
package com.lannera.machine.motor;

import com.lannera.machine.UartCallback;

public interface MotorControlInterface {
	
	//callback message types
	public final static byte MSG_SPEED = 1;
	/**
	 * MotorControl485A sends MSG_SLOPE from its reader thread, MSG_DEBUG from its adjust thread
	 * and MSG_ERROR for nonzero status bytes.
	 */
	public final static byte MSG_SLOPE = 2;
	public final static byte MSG_OSCILLATION = 3;
	public final static byte MSG_VIBRATION = 4;
	public final static byte MSG_DEBUG = 5;
	public final static byte MSG_ERROR = 6;

	//background
	public final static byte BACKGROUND_TRUE = 0;
	/**
	 * The "true" state is 0 here; MotorControl485A starts its background field at 1.
	 */
	public final static byte BACKGROUND_FALSE = 1;
	
	/**
	 * Zero means no error, which matches the reader thread raising MSG_ERROR only for a nonzero
	 * byte.
	 */
	public final static byte ERR_OK = 0;
	public final static byte ERR_NOSIGNAL = 1;									//No signal
	/**
	 * The codes are not in numeric order, and some conditions have two codes, such as 1 and 17 for
	 * a missing signal.
	 */
	public final static byte ERR_NOSIGNAL2 = 17;								//Speed sensor No signal
	public final static byte ERR_CURRENT_OVERLOAD = 2;							//Current overload 
	public final static byte ERR_CURRENT_PROTECT = 4;							//Current protect 
	public final static byte ERR_CURRENT_BRUST = 5;								//Current brust
	public final static byte ERR_VOLTAGE_OVERLOAD = 3;							//Voltage overload 
	public final static byte ERR_VOLTAGE_OVERLOAD2 = 21;						//Static Voltage overload
	public final static byte ERR_MOTOR_BROKEN = 6;								//Motor temper fail Itake err
	public final static byte ERR_LIFT_STUDY	= 7;								//Lift study fail
	public final static byte ERR_LIFT_STUDY2	= 20;							//Lift study fail
	public final static byte ERR_SAFESWITCH = 11;								//Safe switch error
	public final static byte ERR_SAFESWITCH2 = 23;		
	public final static byte ERR_OTHER = 10;									//Other error
	public final static byte ERR_IGBT = 18;										//IGBT Error
	public final static byte ERR_SPEED_DETECT = 19;								//Speed sensor error
	public final static byte ERR_DRIVER = 24;									//Driver error
	public final static byte ERR_DATA_RECEIVE = 25;								//DATA RECEIVE LOSE PACKET
	

	/**
	 * Returns whether the link is open; the other calls expect it to have run first.
	 */
	public boolean init(UartCallback callback);
	public boolean adjust_need();
	public boolean adjust_start();
	public void setCallback(UartCallback callback);
	public void deinit();
	public boolean isOpened();
	public void setStart(boolean bstart);
	public boolean start();
	public boolean stop();
	public boolean stop_urgent();
	public void dbg_push_key(byte key);
	public boolean empty_set();
	public int speed_add();
	public int speed_dec();
	public int speed_set(int speed);
	public int speed_set_adjust(int speed);
	public int speed_get();
	public int slope_add();
	public int slope_dec();
	public int slope_set(int slope);
	public int slope_set_adjust(int slope);
	public int slope_get();
	public boolean fan_set(boolean bopen);
	public boolean fan_change();
	public boolean fan_get();
	public int heartrate_get();
	public int oscillation_add();
	public int oscillation_dec();
	public int oscillation_set(int oscillation);
	public int oscillation_get();
	public int vibration_add();
	public int vibration_dec();
	public int vibration_set(int vibration);
	public int vibration_get();
	/**
	 * Fills buf with the reply to a status query and returns the number of bytes read.
	 */
	public int adjust_getstate(byte[] buf);
	public int clearErrorCode();
	public String getLibraryVersion();
	public int refuel(byte value);
	/**
	 * Returns the UART layer's result for the new status.
	 */
	public int setBackGround(int status);
	public int getBackGround();
	public int startFinish(int finish);
    public int updateInfo(byte[] buff,int len);
    public boolean getSafeSwitcher();
    public int getMachineInfo(byte[] buff);
    public int updateMachineInfo(byte[] buff);
    public int sendKey(int keycode);
}
