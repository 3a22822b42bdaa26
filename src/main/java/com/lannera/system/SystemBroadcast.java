/*
 * Passes storage-size figures between components through a broadcast Intent. A sender built with a
 * Context packs a message type plus total, used and available values into the extras, and a
 * receiver built with the received Bundle unpacks them into the public fields. Each instance
 * serves one side only, because each constructor leaves the other field null; calling the other
 * side's methods throws inside a try, so nothing is sent or false is returned.
 */
package com.lannera.system;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SystemBroadcast 
{
	public final static String BROADCAST_FITNESS_SYSTEM="fitness.system.broadcast";
	public final static int MSG_FITNESS_SIZE_SD=1;
	public final static int MSG_FITNESS_SIZE_ROOT=2;
	
	private Bundle mBundle;
	private Context mContext;
	
	public long SD_Total=0;
	public long SD_Used=0;
	public long SD_Avail=0;
	
	public long Root_Total=0;
	public long Root_Used=0;
	public long Root_Avail=0;
	
	public SystemBroadcast(Context context)
	{
		mContext=context;
	}
	
	public SystemBroadcast(Bundle bundle)
	{
		mBundle=bundle;
	}
	
	//of disk size
	public void sendSDSize(long total,long used, long avail)
	{
		try
		{
    		Intent intent = new Intent(BROADCAST_FITNESS_SYSTEM);
    		// This local Bundle shadows the field, so sending never changes mBundle.
    		Bundle mBundle = new Bundle();
    		mBundle.putInt("msgtype", MSG_FITNESS_SIZE_SD);
    		mBundle.putLong("total", total);
    		mBundle.putLong("used", used);
    		mBundle.putLong("avail", avail);
    		intent.putExtras(mBundle);
    		mContext.sendBroadcast(intent);
		}
	    catch(Exception exception){}
	}
	
	/**
	 * Fills the SD fields only when msgtype equals MSG_FITNESS_SIZE_SD. A missing msgtype reads as
	 * 0, so the method returns false and leaves the fields unchanged.
	 */
	public boolean getSDSize()
	{	
		try
		{
			if(mBundle.getInt("msgtype")==MSG_FITNESS_SIZE_SD)
			{
				SD_Total = mBundle.getLong("total",0);
				SD_Used = mBundle.getLong("used",0);
				SD_Avail = mBundle.getLong("avail",0);
				return true;
			}
		}
	    catch(Exception exception){}
		return false;
	}
	
	//of disk size
	public void sendRootSize(long total,long used, long avail)
	{
		try
		{
    		Intent intent = new Intent(BROADCAST_FITNESS_SYSTEM);
    		Bundle mBundle = new Bundle();
    		mBundle.putInt("msgtype", MSG_FITNESS_SIZE_ROOT);
    		mBundle.putLong("total", total);
    		mBundle.putLong("used", used);
    		mBundle.putLong("avail", avail);
    		intent.putExtras(mBundle);
    		mContext.sendBroadcast(intent);
		}
	    catch(Exception exception){}
	}
	
	/**
	 * Applies the same check for MSG_FITNESS_SIZE_ROOT and fills the Root fields instead.
	 */
	public boolean getRootSize()
	{	
		try
		{
			if(mBundle.getInt("msgtype")==MSG_FITNESS_SIZE_ROOT)
			{
				Root_Total = mBundle.getLong("total",0);
				Root_Used = mBundle.getLong("used",0);
				Root_Avail = mBundle.getLong("avail",0);
				return true;
			}
		}
	    catch(Exception exception){}
		return false;
	}
}
