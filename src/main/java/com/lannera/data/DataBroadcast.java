/*
 * Sends and reads broadcasts that all share one action string and carry an int under "msgtype"
 * naming the event. The Context constructor is for sending: each send method builds a fresh Intent
 * and Bundle, adds msgtype and any extra keys, and calls sendBroadcast. The Bundle constructor is
 * for reading: getFreeSizeAvail checks msgtype and pulls "avail", the key sendFreeSize writes.
 * Every method catches and drops all exceptions, so failures are silent.
 */
package com.lannera.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DataBroadcast 
{ 
	/**
	 * Intent action shared by every send method; a receiver must filter on this exact string to
	 * get any of these messages.
	 */
	public final static String BROADCAST_FITNESS_DATA = "fitness.data.broadcast";
	/**
	 * Values stored under the "msgtype" key; each send method writes exactly one of them, and a
	 * receiver switches on it to know which other keys the bundle holds.
	 */
	public final static int MSG_FITNESS_DATA_INIT_OVER 		= 1;
	public final static int MSG_FITNESS_DATA_ERROR	 		= 2;	
	public final static int MSG_FITNESS_DATA_REFRESH_VIDEO 	= 3;
	public final static int MSG_FITNESS_DATA_REFRESH_AUDIO 	= 4;
	public final static int MSG_FITNESS_DATA_APKUPDATE	 	= 5;	
	public final static int MSG_FITNESS_DATA_LOGIN		 	= 6;
	public final static int MSG_FITNESS_DATA_LOGOUT		 	= 7;	
	public final static int MSG_FITNESS_MEDIA_EJECT		 	= 8;
	public final static int MSG_FITNESS_MEDIA_MOUNTED	 	= 9;	
	public final static int MSG_FITNESS_DATA_MUSIC_OVER  	= 10;
	public final static int MSG_FITNESS_DATA_FREE_SIZE   	= 11;	
    
	/**
	 * Set only by the Context constructor; the send methods need it, so on an instance built from
	 * a Bundle they throw inside their try and send nothing.
	 */
	private Context mContext; 
	/**
	 * Set only by the Bundle constructor and read only by getFreeSizeAvail.
	 */
	private Bundle mBundle;

    public DataBroadcast(Context context) 
    { 
        this.mContext = context; 
    } 
    
    public DataBroadcast(Bundle bundle) 
    { 
        this.mBundle = bundle; 
    } 
    
    /**
     * Every send method follows the same steps: a new Intent on the shared action, a fresh Bundle
     * with msgtype, putExtras, then sendBroadcast; any exception is dropped, so a caller never
     * learns whether the broadcast went out.
     */
    public void sendInitOver() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_INIT_OVER); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendMusicOver() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_MUSIC_OVER); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    /**
     * Adds the text under "message" next to msgtype; a null str is stored as null.
     */
    public void sendError(String str) 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_ERROR); 
	        bundle.putString("message", str); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendRefreshVideo() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_REFRESH_VIDEO); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendRefreshAudio() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_REFRESH_AUDIO); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendAPKUpdate() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_APKUPDATE); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendLogin() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_LOGIN); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendLogout() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_LOGOUT); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendMediaEject() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_MEDIA_EJECT); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    public void sendMediaMounted() 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_MEDIA_MOUNTED); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    /**
     * The int type is stored with putLong, so a receiver must read it with getLong; the three
     * sizes pass through unchanged in whatever unit the caller uses.
     */
    public void sendFreeSize(int type, long total, long used, long avail) 
    { 
    	try
    	{
	        Intent intent = new Intent(BROADCAST_FITNESS_DATA); 
	        Bundle bundle = new Bundle(); 
	        bundle.putInt("msgtype", MSG_FITNESS_DATA_FREE_SIZE); 
	        bundle.putLong("type", type); 
	        bundle.putLong("total", total); 
	        bundle.putLong("used", used); 
	        bundle.putLong("avail", avail); 
	        intent.putExtras(bundle); 
	        mContext.sendBroadcast(intent); 
    	}
        catch (Exception e)
        {
        }        
    } 
    
    /**
     * Returns 0 when the bundle is missing, when msgtype is not MSG_FITNESS_DATA_FREE_SIZE, or
     * when "avail" is absent; for example a bundle with msgtype 11 and avail 5000 gives 5000,
     * while one with msgtype 3 gives 0.
     */
    public long getFreeSizeAvail() 
    { 
    	long avail = 0;
    	try
    	{
			int msgtype = mBundle.getInt("msgtype");
	    	
	    	if (msgtype == MSG_FITNESS_DATA_FREE_SIZE)
	    	{
		    	avail = mBundle.getLong("avail", 0);
	    	}    		
    	}
    	catch (Exception e)
    	{
    	}
    	return avail;
    } 
        
}
