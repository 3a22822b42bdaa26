/*
 * Declares the shared contract that lets callers use Uart232, Uart485 and Udp through one type. In
 * those classes, unsupported operations return 1, true or an empty string.
 */
package com.lannera.machine.Uart;

public interface UartInterface 
{
    static final int TIMER_COUNTER = 9999;
	public int uOpenHandle();
	public int uCloseHandle();
	public int uWriteBuf(byte[] writeBuff, int writeLen);
	public int uReadBuf(byte[] readBuff);
	public int uStartTimer(int mSec);
	public int uStopTimer();
	public int uClickDog(int num);
	public int uSetBandRate(int bandrate);
	public int uSetTouchSound();
	public int uSetBackGround(int mode);
	public int ustartFinish(int sec);
	public int uupdateInfo(byte[] info,int type);
	public boolean ugetSafeSwitcher();
	public int ugetMachineInfo(byte[] info);
	public int uupdateMachineInfo(byte[] info);
	public int usendKey(int keyCode);
	public String ugetVersion();
	
}
