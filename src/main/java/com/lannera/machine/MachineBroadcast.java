/*
 * Carries treadmill state between components as Android broadcasts on one action, limited to this
 * app's package, with an int "msgtype" naming the message. A sender builds the object from a
 * Context, sets the public fields and calls a send method. A receiver wraps the received Bundle
 * and calls the matching get method, which checks msgtype and copies the extras back into the
 * fields or returns a piece. Send methods use only mContext and get methods use only mBundle, so
 * using the wrong constructor raises a NullPointerException that is swallowed: nothing is sent,
 * and get returns false or null.
 */
package com.lannera.machine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lannera.data.ExercisePiece;
import com.lannera.data.User;
import com.lannera.utility.iout;

public class MachineBroadcast {
	/**
	 * Receivers must register this action. setPackage keeps delivery inside this app.
	 */
	public static final String BROADCAST_FITNESS_MACHINE = "fitness.machine.broadcast";
	
	/**
	 * Values of "msgtype", the key every get method checks first.
	 */
	public static final int MSG_FITNESS_MACHINE_INITED = 1;
	public static final int MSG_FITNESS_MACHINE_START = 11;
	public static final int MSG_FITNESS_MACHINE_STOP = 12;
	
	public static final int MSG_FITNESS_MACHINE_RUN_DATA= 13;
	public static final int MSG_FITNESS_MACHINE_BULK_PIECE= 14;
	public static final int MSG_FITNESS_MACHINE_RUN_PIECE= 15;
	public static final int MSG_FITNESS_MACHINE_RUN_PIECE_TODATABASE= 16;
	public static final int MSG_FITNESS_MACHINE_PARAMETER= 17;
	
	/**
	 * Gradient
	 */
	
	public static final int SLOPE_LOW = 1;	
	public static final int SLOPE_UP = 2;	
	public static final int SLOPE_TOP = 3;
	public static final int SLOPE_DOWN = 4;
	
	public static final int MSG_FITNESS_MACHINE_EN_START = 101;
	public static final int MSG_FITNESS_MACHINE_EN_STOP = 102;
	public static final int MSG_FITNESS_MACHINE_EM_PARAMETER=103;

	
	/**
	 * Set only by the Context constructor.
	 */
	private Context mContext;
	/**
	 * Set only by the Bundle constructor.
	 */
	private Bundle mBundle;
	/**
	 * Boxed; if it were null, unboxing in sendStop or sendRunData would throw and the catch would
	 * drop the message.
	 */
	public Long time=(long) 0;
	public int speed;
	public int gradient;
	public int gradient_order;
	public boolean fan;
	public float distance;
	/**
	 * getRunData sets this to true when the key is present and never resets it; since sendRunData
	 * always writes the key, it ends up true for those messages.
	 */
	public boolean bheartrate=false;
	public int heartrate=0;
	public boolean bcalorie=false;
	public Long calorie=(long) 0;
	/**
	 * Sent as getType and rebuilt with ModeType.valueOf, whose default is 0.
	 */
	public User.ModeType runmode=User.ModeType.MODE_NONE;
	public boolean allover=false;
	
	public MachineBroadcast(Context context) {
		speed=0;
		gradient=0;
		gradient_order=0;
		fan=false;
		distance=0;
		this.mContext = context;
	}
	
	/**
	 * Receiver side: the fields stay at their defaults until a get method fills them.
	 */
	public MachineBroadcast(Bundle bundle) {
		this.mBundle = bundle;
	}
	
	/**
	 * inited
	 */
	
	public void sendInited(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			// This local shadows the field, so sending never changes the bundle a get method
			// reads.
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_INITED);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	/**
	 * start
	 */
	public void sendStart(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_START);
			mBundle.putInt("runmode", runmode.getType());
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	public void sendStop(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_STOP);
			mBundle.putInt("runmode", runmode.getType());
			mBundle.putLong("time", time);
			mBundle.putInt("speed", speed);
			mBundle.putInt("gradient", gradient);
			mBundle.putBoolean("fan", fan);
			mBundle.putBoolean("allover", allover);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	public boolean getStop(){
		try {
			// A bundle without "msgtype" reads as 0, so it never matches. Other missing keys fall
			// back to 0 or false.
			if(mBundle.getInt("msgtype")==MSG_FITNESS_MACHINE_STOP){
				runmode=User.ModeType.valueOf(mBundle.getInt("runmode", 0));
				time=mBundle.getLong("time", 0);
				speed=mBundle.getInt("speed", 0);
				gradient=mBundle.getInt("gradient", 0);
				fan=mBundle.getBoolean("fan", false);
				allover=mBundle.getBoolean("allover", false);
			}
			else
				return false;
		} 
		catch (Exception e) {
			return false;
		}
		return true;	
	}
	
	public void sendENStart(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_EN_START);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	public void sendENStop(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_EN_STOP);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	public void sendRunData(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_RUN_DATA);
			mBundle.putLong("time", time);
			mBundle.putFloat("distance", distance);
			mBundle.putLong("calorie", calorie);
			mBundle.putInt("heartrate", heartrate);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	public boolean getRunData(){
		try {
			// time and distance are always overwritten, while calorie and heartrate are only taken
			// when their keys are present.
			if(mBundle.getInt("msgtype")==MSG_FITNESS_MACHINE_RUN_DATA){
				time=mBundle.getLong("time", 0);
				distance=mBundle.getFloat("distance", 0);
				if(mBundle.containsKey("calorie")){
					bcalorie=true;
					calorie=mBundle.getLong("calorie",0);
				}
				if(mBundle.containsKey("heartrate")){
					bheartrate=true;
					heartrate=mBundle.getInt("heartrate",0);
				}
			}
			else{
				return false;
			}
		} 
		catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public void sendBulkPiece(ExercisePiece ep_run){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_BULK_PIECE);
			// Sent under the same key as run pieces; msgtype alone tells a bulk piece from a run
			// piece.
			mBundle.putSerializable("ExercisePiece_run", ep_run);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	/**
	 * Returns null when the msgtype differs or the cast fails, so callers must check for null.
	 */
	public ExercisePiece getBulkPiece(){
		try {
			if(mBundle.getInt("msgtype")==MSG_FITNESS_MACHINE_BULK_PIECE)
				return (ExercisePiece) mBundle.getSerializable("ExercisePiece_run");
		} 
		catch (Exception e) {}
		return null;
	}
	
	public void sendRunPiece(ExercisePiece ep_run){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_RUN_PIECE);
			mBundle.putSerializable("ExercisePiece_run", ep_run);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	public ExercisePiece getRunPiece(){
		try {
			if(mBundle.getInt("msgtype")==MSG_FITNESS_MACHINE_RUN_PIECE)
				return (ExercisePiece) mBundle.getSerializable("ExercisePiece_run");
		} 
		catch (Exception e) {}
		return null;
	}
		
	public void sendDatabasePiece(ExercisePiece ep_db){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_RUN_PIECE_TODATABASE);
			// Uses its own key, so getDatabasePiece reads only pieces sent this way.
			mBundle.putSerializable("ExercisePiece_db", ep_db);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	public ExercisePiece getDatabasePiece(){
		try {
			if(mBundle.getInt("msgtype")==MSG_FITNESS_MACHINE_RUN_PIECE_TODATABASE)
				return (ExercisePiece) mBundle.getSerializable("ExercisePiece_db");
		} 
		catch (Exception e) {}
		return null;
	}
	
	public void sendParameter(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_PARAMETER);
			mBundle.putInt("speed", speed);
			mBundle.putInt("gradient", gradient);
			mBundle.putBoolean("fan", fan);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		}
		catch (Exception e) {}	
	}
	
	/**
	 * Reads without explicit defaults; missing keys come back as 0 or false. Returns true only
	 * when msgtype matches.
	 */
	public boolean getParameter(){
		try {
			if(mBundle.getInt("msgtype")==MSG_FITNESS_MACHINE_PARAMETER){
				speed=mBundle.getInt("speed");
				gradient=mBundle.getInt("gradient");
				fan=mBundle.getBoolean("fan");
				return true;
			}
		} 
		catch (Exception e) {}
		return false;
	}
	
	/**
	 * Same as sendParameter, with gradient_order added under its own message type.
	 */
	public void sendParameter_em(){
		try {
			Intent intent=new Intent(BROADCAST_FITNESS_MACHINE);
			intent.setPackage(mContext.getPackageName());
			Bundle mBundle=new Bundle();
			mBundle.putInt("msgtype", MSG_FITNESS_MACHINE_EM_PARAMETER);
			mBundle.putInt("speed", speed);
			mBundle.putInt("gradient", gradient);
			mBundle.putInt("gradient_order", gradient_order);
			mBundle.putBoolean("fan", fan);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
			iout.println("MachineBroadcast sendParameter() speed="+speed+" gradient="+gradient);
		}
		catch (Exception e) {}	
	}
	
	/**
	 * Only a message from sendParameter_em matches; a plain parameter message returns false here.
	 */
	public boolean getParameter_em(){
		try {
			if(mBundle.getInt("msgtype")==MSG_FITNESS_MACHINE_EM_PARAMETER){
				speed=mBundle.getInt("speed");
				gradient=mBundle.getInt("gradient");
				gradient_order=mBundle.getInt("gradient_order");
				fan=mBundle.getBoolean("fan");
				return true;
			}
		} 
		catch (Exception e) {}
		return false;
	}

}
