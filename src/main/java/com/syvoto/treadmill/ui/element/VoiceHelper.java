/*
 * Plays short voice prompts by numeric ID, one at a time. init builds a table pairing each ID with
 * a raw resource ID and a .wav path under the internal voice directory. play looks an ID up with
 * get and hands both values to playvoice, which prefers the file on disk and falls back to the
 * bundled raw resource. One MediaPlayer field is shared by every call, so play releases the
 * previous player through stop before starting the next. Callers normally reach the object through
 * getInstance, and play, stop, exit and sync all synchronize on the instance.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lannera.data.DataManager;
import com.lannera.utility.ResourceUtil;
import com.lannera.utility.utility;

import java.io.File;
import java.util.ArrayList;

public class VoiceHelper 
{
	public static VoiceHelper gVoiceHelper = null;
	
	/**
	 * Static, so a second constructor call replaces the context that the existing instance plays
	 * through.
	 */
	private static Context   mContext = null;
	/**
	 * Set only after init builds the whole table without throwing; until then play returns
	 * immediately.
	 */
	private static boolean bEnable = false;
	
	//! 缓存声音资源长度
	public static final int ARRAY_MAX = 10;
	private class Resource
	{
		public int ID = 0;
		public int res  = 0;
		public String path = "";
	}
	private MediaPlayer player = null;
	/**
	 * get scans this list in order; ARRAY_MAX is only the initial capacity, not a limit.
	 */
	private ArrayList<Resource> resouce_list = null;
	
	// ID 定义
	public static final int APP_LAUNCH 	= 1;
	public static final int APP_EXIT 	= 2;
	public static final int DO_SPEED_ADD 	= 3;
	public static final int DO_SPEED_DEC 	= 4;
	public static final int DO_SLOPE_ADD 	= 5;
	public static final int DO_SLOPE_DEC 	= 6;
	public static final int ST_SLOPE_DEC 	= 7;
	public static final int ER_SLOPE_DEC 	= 8;
	public static final int SYS_YES 		= 9;
	public static final int SYS_WARNING 	= 10;
	
	public synchronized static VoiceHelper getInstance(Context context)
	{
		if(gVoiceHelper==null)
		{
			gVoiceHelper = new VoiceHelper(context);
		}
		return gVoiceHelper;
	}
	
	public VoiceHelper(Context context)
	{
		mContext = context;
		
		init();
	}
	
	public void init()
	{
		try
		{
			resouce_list = new ArrayList<Resource>(ARRAY_MAX);
			Resource 	res = null;
			//APP_LAUNCH
			{
				res = new Resource();
				res.ID = APP_LAUNCH;
				res.res = ResourceUtil.getRaw(mContext, "app_launch");
				res.path = getAbsolutePath("app_launch");
				
				resouce_list.add(res);
			}
			//APP_EXIT
			{
				res = new Resource();
				res.ID = APP_EXIT;
				// A zero raw ID means playvoice has no fallback for this entry, and the path is a
				// bare name without the voice directory or the .wav suffix.
				res.res = 0;
				res.path = "app_exit";
				
				resouce_list.add(res);
			}
			//DO_SPEED_ADD
			{
				res = new Resource();
				res.ID = DO_SPEED_ADD;
				res.res =  ResourceUtil.getRaw(mContext, "do_speed_uping");
				res.path = getAbsolutePath("do_speed_uping");
				
				resouce_list.add(res);
			}
			//DO_SPEED_DEC
			{
				res = new Resource();
				res.ID = DO_SPEED_DEC;
				res.res = ResourceUtil.getRaw(mContext, "do_speed_downing");
				res.path = getAbsolutePath("do_speed_downing");
				
				resouce_list.add(res);
			}
			//DO_SLOPE_ADD
			{
				res = new Resource();
				res.ID = DO_SLOPE_ADD;
				res.res = ResourceUtil.getRaw(mContext, "do_slope_rise");
				res.path = getAbsolutePath("do_slope_rise");
				
				resouce_list.add(res);
			}
			//DO_SLOPE_DEC
			{
				res = new Resource();
				res.ID = DO_SLOPE_DEC;
				res.res = ResourceUtil.getRaw(mContext, "do_slope_decline");
				res.path = getAbsolutePath("do_slope_decline");
				
				resouce_list.add(res);
			}
			//SYS_YES
			{
				res = new Resource();
				res.ID = SYS_YES;
				res.res = ResourceUtil.getRaw(mContext, "yes");
				res.path = getAbsolutePath("yes");
				
				resouce_list.add(res);
			}
			//SYS_WARNING
			{
				res = new Resource();
				res.ID = SYS_WARNING;
				res.res = ResourceUtil.getRaw(mContext, "warning");
				res.path = getAbsolutePath("warning");
				
				resouce_list.add(res);
			}
			bEnable = true;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public synchronized void exit()
	{
		try
		{
			stop();
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the internal voice directory to the external one; a copy failure is only printed, so
	 * the result is true in every case.
	 */
	public synchronized boolean sync()
	{
		try
		{
			String src  = DataManager.getInternalVoicePath();
			String dest = DataManager.getExternalVoicePath();
			utility.copyDirectory(src, dest);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Returns false only if release throws; with no player it still returns true.
	 */
	public synchronized boolean stop()
	{
		boolean bres = false;
		try
		{
			if(player!=null)
			{
				player.release();
				player=null;
			}
			bres = true;
		}catch (Exception e) 
		{
			bres = false;
			e.printStackTrace();
		}
		return bres;
	}
	
	/**
	 * For example, name "yes" gives the internal voice path followed by "/yes.wav".
	 */
	private String getAbsolutePath(String name)
	{
		return DataManager.getInternalVoicePath() + "/" + name + ".wav";
	}
	
	public synchronized void play(int id)
	{
		try
		{
			//先停止播放上次的声音；
			if(bEnable==false)
			{
				return;
			}
			// Only SYS_YES and SYS_WARNING pass this check, and every other id returns here
			// without playing. stop runs first, so the earlier player is released before playvoice
			// replaces the field.
			if(id==VoiceHelper.SYS_YES || id==VoiceHelper.SYS_WARNING)
			{
				stop();
			}else
			{
				return;
			}
			Resource res = get(id);
			if(res==null)
			{
				return;
			}
			playvoice(res.path ,res.res);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Returns the first entry whose ID matches, or null when no entry has it.
	 */
	private Resource get(int id)
	{
		Resource res;
		for(int i=0; i<resouce_list.size(); i++)
		{
			res = resouce_list.get(i);
			if(res.ID==id)
			{
				return res;
			}
		}
		return null;
	}
	
	private void playvoice(String mPath, int resID) 
	{
		try 
		{
			File f=new File(mPath);
			// A file on disk wins over the raw resource, so a .wav placed in the voice directory
			// overrides the bundled sound.
			if(f.exists() )
			{
				Uri myUri = Uri.parse(mPath);
				player = new MediaPlayer();
				player.reset();
				// The stream type must be set before prepare, and MediaPlayer requires the order
				// setDataSource, then prepare, then start.
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(mContext, myUri);
				player.prepare();
				player.start();	
			}else
			{	
				if(resID>0)
				{
					player = MediaPlayer.create(mContext, resID);	
					player.start();	
				}		
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
