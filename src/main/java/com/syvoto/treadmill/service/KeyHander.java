package com.syvoto.treadmill.service;

import android.content.Context;

import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.ui.element.TouchDog;
import com.lannera.machine.MachineManager;

/**
 * Console key rules shared by the services and screens. Keys are blocked while ErrorActivity is
 * shown. The speed-key mode is TouchDog slot DOG_SPEEDKEY, armed when a speed key opens RunActivity
 * in RUNMODE_KEYDOG; its timeout arrives as UI message 55.
 */
public class KeyHander
{
	private static KeyHander gKeyHander = null;
	private static boolean bError = false;
	private volatile boolean bKeyEnable = true;
	
	public static synchronized KeyHander getKeyHanderInstance()
	{
		if (gKeyHander == null)
		{
			gKeyHander = new KeyHander();
		}
		return gKeyHander;
	}
	
	/**
	 * Called when ErrorActivity closes, so the next machine error opens it again.
	 */
	public static synchronized void setErrorOK()
	{
		bError = false;
	}
	
	/**
	 * Returns true only for the first error after setErrorOK(), so one error screen is opened.
	 */
	public static synchronized boolean setError()
	{
		boolean bFirst = !bError;
		bError = true;
		return bFirst;
	}
	
	public void setKeyEnalble(boolean enable)
	{
		bKeyEnable = enable;
	}
	
	public boolean isKeyEnalble()
	{
		return bKeyEnable;
	}
	
	/**
	 * Returns true when the back key is taken here: while keys are blocked it is swallowed, so an
	 * error screen cannot be backed out of. Otherwise the caller sends the back key.
	 */
	public boolean keyBack()
	{
		return !bKeyEnable;
	}
	
	public void cleanSpeedMode()
	{
		TouchDog.reset(TouchDog.DOG_SPEEDKEY, false);
	}
	
	/**
	 * The speed-key mode ran out: a RunActivity opened by a speed key closes unless a run started.
	 */
	public void keyTimeout(Context context)
	{
		cleanSpeedMode();
		if (!MachineManager.getInstance(context).isStarted())
		{
			RunActivity.iClose();
		}
	}
}
