/*
 * Wraps the UART native library, which the class loads once when it initialises, behind the
 * UartInterface calls, with one lazily created shared instance. Open, close, write, read, the
 * timer pair and uClickDog go straight to native methods. The other interface calls return fixed
 * values (1, true or an empty string) and never reach native code.
 */
package com.lannera.machine.Uart;

import com.lannera.utility.iout;

public class Uart232 implements UartInterface
{
	private static UartInterface g_Uart;
	
	static
    {
	     // Loading here runs once when the class initialises. If the library is missing, loading
	     // throws UnsatisfiedLinkError before any native method can be called.
	     System.loadLibrary("hal_uartComm");
	     g_Uart = null;
	}

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static UartInterface getInstance()
    {	
        if(g_Uart == null)
        {	
        	g_Uart = new Uart232();
        }       
        return g_Uart; 
    }

	public synchronized int uOpenHandle()
	{
		return uartComm_OpenHandle();
	}
	public synchronized int uCloseHandle()
	{
		return uartComm_CloseHandle();
	}
	public synchronized int uWriteBuf(byte[] writeBuff, int writeLen)
	{
		String sendCmd = "Uart232 Send Command : ";
		// The log gets one entry per byte, so bytes 0x02,0xA1 with writeLen 2 log " [0]=0x02
		// [1]=0xA1". A writeLen larger than the array throws here, before anything reaches the
		// native write.
		for ( int i=0 ;i<writeLen ;i++ )
		{
    		sendCmd += " [" + i + "]=" + String.format("0x%02X", writeBuff[i]);
		}
		iout.println(sendCmd);
		
		return uartComm_writeBuf(writeBuff, writeLen);
	}
	public synchronized int uReadBuf(byte[] readBuff)
	{
		return uartComm_readBuf(readBuff);
	}
	public synchronized int uStartTimer(int mSec)
	{
		return uartComm_startTimer(mSec);
	}
	public synchronized int uStopTimer()
	{
		return uartComm_stopTimer();
	}
	public synchronized int uClickDog(int num)
	{
		return uartComm_clickDog(num);
	}
	/**
	 * Returns 1 without calling native code, so callers cannot tell this apart from a supported
	 * call.
	 */
	public synchronized int uSetBandRate(int bandrate)
	{
		return 1;
	}
	public synchronized int uSetTouchSound()
	{
		return 1;
	}
	public synchronized int uSetBackGround(int mode)
	{
		return 1;
	}
	public synchronized int ustartFinish(int sec)
	{
		return 1;
	}
	public int uupdateInfo(byte[] info,int type)
	{
		return 1;
	}
	public boolean ugetSafeSwitcher()
	{
		return true;
	}
	public int ugetMachineInfo(byte[] info)
	{
		return 1;
	}
	public int uupdateMachineInfo(byte[] info)
	{
		return 1;
	}
	public int usendKey(int keyCode)
	{
		return 1;
	}
	public String ugetVersion()
	{
		return "";
	}
	
	
	public native int uartComm_OpenHandle();
	public native int uartComm_CloseHandle();
	public native int uartComm_writeBuf(byte[] writeBuff, int writeLen);
	public native int uartComm_readBuf(byte[] readBuff);
	public native int uartComm_startTimer(int mSec);
	public native int uartComm_stopTimer();
	public native int uartComm_clickDog(int num);
	
	public native int sendKey(int keyCode);

}
