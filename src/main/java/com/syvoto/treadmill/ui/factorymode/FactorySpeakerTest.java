package com.syvoto.treadmill.ui.factorymode;

import android.content.Context;
import android.media.MediaPlayer;

import com.syvoto.treadmill.R;

public class FactorySpeakerTest {
	private boolean bPass=false;
	private MediaPlayer player=null;
	
	/**
	 * Plays the test sound once from the start; a sound still playing is stopped first.
	 */
	public void play(Context context){
		stop();
		player=MediaPlayer.create(context, R.raw.yes);
		if(player!=null){
			player.start();
		}
	}
	
	/**
	 * Does nothing when no sound was started.
	 */
	public void stop(){
		if(player!=null){
			player.stop();
			player.release();
			player=null;
		}
	}
	
	public void setPass(boolean pass){
		bPass=pass;
		System.out.println("FactorySpeakerTest setPass="+bPass);
	}
	public boolean isPass(){
		System.out.println("FactorySpeakerTest isPass="+bPass);
		return bPass;
	}
}
