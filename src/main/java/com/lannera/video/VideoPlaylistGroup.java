/*
 * Holds the single shared playlist and steps through it by play mode. VideoLibrary fills and
 * clears it; each get method picks an index into the VideoGroup, stores it in the static cursor
 * and returns the video there.
 */
package com.lannera.video;

import android.content.Context;

import com.lannera.utility.iout;

import java.util.Random;

public class VideoPlaylistGroup {
	private static VideoPlaylistGroup g_PlaylistGroup=null;
	private int playmode=PLAYMODE_REPEAT;
	/**
	 * Static and public, so every instance shares one cursor; -1 means no entry chosen yet.
	 */
	public static int _current_index=-1;
	public VideoGroup mGroup=new VideoGroup(VideoGroup.VIDEO_PLAYLIST);
	private Context mContext;
	public static final int PLAYMODE_SHUFFLE=1;
	public static final int PLAYMODE_REPEAT=2;
	public static final int PLAYMODE_SINGLEREPEAT=3;

	public VideoPlaylistGroup(Context context){
		mContext=context;
	}	
	
	public static synchronized VideoPlaylistGroup getInstance(Context context) {
		if (g_PlaylistGroup == null)
			g_PlaylistGroup=new VideoPlaylistGroup(context);
		return g_PlaylistGroup;
	}

	public void exit() {
		iout.println("VideoPlaylistGroup "+"exit");
	}
	
	public synchronized void add(Video video){
		if(video!=null){
			mGroup.add(video);
			iout.println( "VideoPlaylistGroup "+"add : " + video.getUrl());
		}
	}
	
	public synchronized void remove(Video video){
		if(video!=null){
			mGroup.remove(video);
		}	
	}
	
	public synchronized void clear(){
		mGroup.reset();
		iout.println( "VideoPlaylistGroup "+"clear");
	}
	
	/**
	 * Accepts only shuffle through single repeat; anything else returns false and keeps the old
	 * mode.
	 */
	public synchronized boolean setMode(int mode){
		boolean result=true;
		if(mode>=PLAYMODE_SHUFFLE&&mode<=PLAYMODE_SINGLEREPEAT)
			playmode=mode;	
		else 
			result=false;
		return result;
	}
	
	public synchronized int getMode(){
		return playmode;
	}
	
	public synchronized Video getFirst() {
		Video video=null;
		try {
			if (mGroup.getChildCount() > 0) {
				video = mGroup.get(0);
				_current_index = 0;
			}
		}catch(Exception ex) {
		}
		return video;
	}
	
	public Video getPrev() {
		Video video=null;
		try {
			int count = mGroup.getChildCount();
			// A single entry is returned in every mode, which also keeps the shuffle retry loop
			// from spinning forever.
			if (count == 1){
				_current_index = 0;
				video = mGroup.get(_current_index);
			}
			else if (count > 0){
				int nindex = _current_index;
				switch (playmode) {
					case PLAYMODE_SHUFFLE:
						Random random = new Random();
						while ((nindex=random.nextInt(count)%(count+1)) == _current_index);
						break;
					case PLAYMODE_REPEAT:
						// With three entries, index 0 goes to -1 and wraps to 2; the initial -1
						// also lands on 2.
						nindex--;
						if (nindex > count-1)
								nindex = 0;
						else if (nindex < 0){
								nindex = count - 1;
						}
						break;
					case PLAYMODE_SINGLEREPEAT:
						nindex = _current_index;
					break;
				}
				_current_index = nindex;
				video = mGroup.get(_current_index);
			}	
		}catch(Exception ex) {
		}
		return video;
	}
	
    public synchronized Video getNext() {
		Video video=null;
		try {
			int count = mGroup.getChildCount();
			if (count == 1){
				_current_index = 0;
				video = mGroup.get(_current_index);
			}
			else if (count > 0){
				int nindex = _current_index;
				switch (playmode) {
				case PLAYMODE_SHUFFLE:
					Random random = new Random();
					while ((nindex=random.nextInt(count)%(count+1)) == _current_index);
					break;
				case PLAYMODE_REPEAT:
					// With three entries, index 2 goes to 3, which is not below the count, so it
					// wraps to 0; the initial -1 yields 0.
					nindex++;
					if (nindex+1 > count)
						nindex = 0;
					else if (nindex < 0){
						nindex = count - 1;
					}
					break;
				case PLAYMODE_SINGLEREPEAT:
					nindex = _current_index;
				break;
				}
				_current_index = nindex;
				video = mGroup.get(_current_index);
			}	
		} 
		catch (Exception ex) {
		}
		iout.println("VideoPlaylistGroup "+"getPrev _current_index=" +_current_index);
		return video;
    }
    
    public synchronized Video getLast() {
    	Video video=null;
		try {
			if (mGroup.getChildCount() > 0) {
				_current_index = mGroup.getChildCount() - 1;
				video = mGroup.get(_current_index);
			}
		}catch(Exception ex) {
		}
		return video;
    }
}
