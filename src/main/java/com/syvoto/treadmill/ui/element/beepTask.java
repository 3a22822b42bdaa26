/*
 * Sends three touch sounds through Uart485, one second apart, on a background thread. begin starts
 * a run only when none is active; stop interrupts the thread and waits for it to end.
 */
package com.syvoto.treadmill.ui.element;

import com.lannera.machine.Uart.Uart485;

public class beepTask 
{
	private static BeepThread pthread = null;
	private static volatile boolean bRunning = false;
	
	private static class BeepThread extends Thread
	{
		@Override
		public void run() 
        {
			try
			{
				sleep(1*1000);
				Uart485.getInstance().uSetTouchSound();
				sleep(1*1000);
				Uart485.getInstance().uSetTouchSound();
				sleep(1*1000);
				Uart485.getInstance().uSetTouchSound();
			}catch (InterruptedException e) 
			{
				e.printStackTrace();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			// Cleared by the thread itself on every exit path, interruption included, so begin can
			// start a new run afterwards.
			bRunning = false;
		}
	}
	
	public synchronized static void begin()
	{
		if(bRunning==false)
		{
			bRunning = true;
			pthread = new BeepThread();
			pthread.start();
		}
	}
	
	public synchronized static boolean stop()
	{
		boolean bres = false;
		try
		{
			if(pthread!=null)
			{
				pthread.interrupt();
				pthread.join();
				pthread = null;
			}
			bres = true;
		}catch (Exception e) 
		{
			bres = false;
			e.printStackTrace();
		}
		return bres;
	}
	
	public static boolean beRunning()
	{
		return bRunning;
	}
}
