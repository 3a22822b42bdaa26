/*
 * Has the same singleton shape as the 232 variant but loads a different native library. It
 * forwards open, close, read and write, plus band rate, touch sound, background, info updates, key
 * sending, safe-key status and version, to that library. The timer calls, uClickDog and
 * ustartFinish return 1 without native work. Each write is logged with its byte dump before
 * sending and with the native return code after.
 */
package com.lannera.machine.Uart;

import com.lannera.utility.iout;

public class Uart485 implements UartInterface
{
	private static UartInterface g_Uart;
	
	static
    {
	     // The library must load before any native method below is called. Doing it in the static
	     // block ties loading to class initialisation.
	     System.loadLibrary("hal_event");
	     g_Uart = null;
	}

	public static UartInterface getInstance()
    {	
        if(g_Uart == null)
        {	
        	g_Uart = new Uart485();
        }       
        return g_Uart; 
    }

	public synchronized int uOpenHandle()
	{
		return OpenHandle();
	}
	public synchronized int uCloseHandle()
	{
		return CloseHandle();
	}
	public synchronized int uWriteBuf(byte[] writeBuff, int writeLen)
	{
		String sendCmd = "Uart485 Send Command : ";
    	// Logs each byte as " [i]=0xNN". The loop indexes up to writeLen, so writeLen larger than
    	// the array throws before the native write.
    	for ( int i=0 ;i<writeLen ;i++ )
		{
    		sendCmd += " [" + i + "]=" + String.format("0x%02X", writeBuff[i]);
		}
    	iout.println(sendCmd);			
    	
    	int ret;
		ret = writeBuf(writeBuff, writeLen);
		// Logs the native return code unchanged and passes it straight back to the caller.
		iout.println("Uart485 Send Command >> ret=" + ret);	
        return ret;
	}
	public synchronized int uReadBuf(byte[] readBuff)
	{
		return readBuf(readBuff);
	}
	public synchronized int uStartTimer(int mSec)
	{
		return 1;
	}
	public synchronized int uStopTimer()
	{
		return 1;
	}
	public synchronized int uClickDog(int num)
	{
		return 1;
	}	
	public synchronized int uSetBandRate(int bandrate)
	{
		return setBandRate(bandrate);
	}
	public synchronized int uSetTouchSound()
	{
		return setTouchSound();
	}
	public synchronized int uSetBackGround(int mode)
	{
		return setBackGround(mode);		
	}
	public synchronized int ustartFinish(int sec)
	{
		return 1;
	}
	public int uupdateInfo(byte[] info,int type)
	{
		return updateInfo(info,type);
	}
	public boolean ugetSafeSwitcher()
	{
		// Gives true only when the native status is exactly 1. Zero, negative or any other value
		// gives false.
		return getSafeKeyStatus() == 1;
	}
	public int ugetMachineInfo(byte[] info)
	{
		return getMachineInfo(info);	
	}
	public int uupdateMachineInfo(byte[] info)
	{
		return updateMachineInfo(info);
	}
	public int usendKey(int keyCode)
	{
		return sendKey(keyCode);
	}
	public String ugetVersion()
	{
		String ret = "";
		// The native call fills a fixed 100-byte buffer, and all 100 bytes are decoded. Any
		// unfilled trailing bytes remain in the string, as NUL characters if they are zero.
		byte[] verBuff = new byte[100];
		try
		{
			getVersion(verBuff);
			ret = new String(verBuff,"UTF-8");
		} 
		catch (Exception e)
		{
			
		}
		return ret;
	}
	
	public native int OpenHandle();
	public native int CloseHandle();
	public native int writeBuf(byte[] writeBuff, int writeLen);
	public native int readBuf(byte[] readBuff);
	
	public native int updateMachineInfo(byte[] data);
	public native int getMachineInfo(byte[] data);
	public native int updateInfo(byte[] data,int type);
	public native int setTouchSound();
	public native int setBackGround(int mode);
	public native int getVersion(byte[] ucVer);
	public native int sendKey(int keyCode);
	public native int setBandRate(int bandrate);
	public native int getSafeKeyStatus();
}
