package com.syvoto.treadmill.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.syvoto.treadmill.ErrorActivity;
import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.ui.element.TouchDog;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.lannera.data.User;
import com.lannera.machine.KeyBoard;
import com.lannera.machine.KeyMap;
import com.lannera.machine.MachineManager;
import com.lannera.machine.UartCallback;
import com.lannera.machine.motor.MotorControlInterface;
import com.lannera.utility.iout;

/**
 * Receives MachineManager's key and data callbacks (on MachineManager's worker threads). Keys go
 * to the screens as UI message 70; machine errors open ErrorActivity; a start or speed key opens
 * RunActivity when no run screen is open; during a run the console keys drive the machine. Also
 * keeps the scene number of the current run.
 */
public class MachineService extends Service
{
	private final IBinder binder = new MachineServiceBinder();
	private int curModeValue = 0;
	
	public class MachineServiceBinder extends Binder
	{
		public MachineService getService()
		{
			return MachineService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		MachineManager.getInstance(this).setCallback(keyCallback, dataCallback);
	}
	
	@Override
	public void onDestroy()
	{
		MachineManager.getInstance(this).setCallback(null, null);
		super.onDestroy();
	}
	
	public void setCurMode(User.ModeType mode, int value)
	{
		iout.println("MachineService setCurMode mode=" + mode + " value=" + value);
		curModeValue = value;
	}
	
	/**
	 * The scene number of the run as a User.SceneType name, e.g. 1 gives "SCENE_BEACH".
	 */
	public String getCurModeValue()
	{
		return User.SceneType.valueOf(curModeValue).name();
	}
	
	// Key channel: CMD_KEY frames carry a KeyMap type, CMD_ERROR frames an error code.
	private final UartCallback keyCallback = new UartCallback()
	{
		public void exectue(byte cmd, byte value)
		{
			if (cmd == KeyBoard.CMD_ERROR)
			{
				showError(value);
			}
			else if (cmd == KeyBoard.CMD_KEY && KeyHander.getKeyHanderInstance().isKeyEnalble())
			{
				new UIBroadcast(MachineService.this).sendKeyFromThread(cmd, value);
				openRun(value);
				runKey(value);
			}
		}
	};
	
	// Data channel: the motor board reports its errors as MSG_ERROR.
	private final UartCallback dataCallback = new UartCallback()
	{
		public void exectue(byte cmd, byte value)
		{
			if (cmd == MotorControlInterface.MSG_ERROR)
			{
				showError(value);
			}
		}
	};
	
	/**
	 * The first error opens ErrorActivity; while it is shown, later codes update it through UI
	 * message 90.
	 */
	private void showError(byte code)
	{
		if (KeyHander.setError())
		{
			Intent i = new Intent(this, ErrorActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("code", code);
			i.putExtra("message", "");
			startActivity(i);
		}
		else
		{
			new UIBroadcast(this).sendMachineErrorCode(code);
		}
	}
	
	/**
	 * A start key opens RunActivity to start at once, a speed key opens it in the speed-key mode.
	 * Only in normal mode, with no run going and no RunActivity open (an open one takes the keys
	 * from message 70 itself).
	 */
	private void openRun(byte key)
	{
		int runmode;
		if (key == KeyMap.KEY_START_NORMAL || key == KeyMap.KEY_START_STOP)
			runmode = RunActivity.RUNMODE_IMMEDIATE;
		else if (key >= KeyMap.KEY_SPEEDADD && key <= KeyMap.KEY_SPEEDDEC_LE)
			runmode = RunActivity.RUNMODE_KEYDOG;
		else
			return;
		MachineManager MM = MachineManager.getInstance(this);
		if (RunActivity.instance != null || MM.isStarted() || MM.getMMode() != MachineManager.MODE_NORMAL)
			return;
		if (runmode == RunActivity.RUNMODE_KEYDOG)
			TouchDog.reset(TouchDog.DOG_SPEEDKEY, true);
		Intent i = new Intent(this, RunActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("runmode", runmode);
		startActivity(i);
	}
	
	/**
	 * During a run: speed and incline keys (pressed or held) step the machine, stop keys end the
	 * run (the urgent one with an urgent motor stop), the fan key switches the fan.
	 */
	private void runKey(byte key)
	{
		MachineManager MM = MachineManager.getInstance(this);
		if (!MM.isStarted())
			return;
		if (key == KeyMap.KEY_SPEEDADD || key == KeyMap.KEY_SPEEDADD_LB)
			MM.addSpeed();
		else if (key == KeyMap.KEY_SPEEDDEC || key == KeyMap.KEY_SPEEDDEC_LB)
			MM.decSpeed();
		else if (key == KeyMap.KEY_SLOPEADD || key == KeyMap.KEY_SLOPEADD_LB)
			MM.addGradient();
		else if (key == KeyMap.KEY_SLOPEDEC || key == KeyMap.KEY_SLOPEDEC_LB)
			MM.decGradient();
		else if (key == KeyMap.KEY_START_STOP || key == KeyMap.KEY_STOP_NORMAL)
			MM.stop(false);
		else if (key == KeyMap.KEY_STOP_URGENT)
			MM.stopSafe();
		else if (key == KeyMap.KEY_FAN)
			MM.changeFan();
	}
}
