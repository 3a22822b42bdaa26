/*
 * Keeps the app-wide playlist as a MusicGroup and picks which entry plays next or previous for a
 * given play mode. The position lives in the static _current_index, which every caller shares. It
 * starts at -1, meaning nothing has been chosen yet. MusicPlayer calls getNext and getPrev with
 * its current mode; add, remove and clear edit the list, and getFirst and getLast jump to its
 * ends.
 */
package com.lannera.music;

import android.content.Context;

import com.lannera.utility.iout;

import java.util.Random;

public class PlaylistGroup {

	public MusicGroup mGroup = new MusicGroup(MusicGroup.MUSIC_PLAYLIST);
	private Context mContext = null;
	public static int _current_index  = -1;
	private static PlaylistGroup g_PlaylistGroup = null;
	
	public static synchronized PlaylistGroup getInstance(Context context)
	{
		if(g_PlaylistGroup == null) {
			g_PlaylistGroup = new PlaylistGroup(context);
		}		
		return g_PlaylistGroup;
	}
	
	public void exit()
	{
		iout.println("MusicGroupManager exit");
	}
	
	public PlaylistGroup(Context context)
	{
		mContext  = context;
	}
	
    public synchronized void add(Music mu)
    {
    	if(mu != null){
       		mGroup.add(mu);
       		iout.println("PlaylistGroup add : "+mu.getUrl());
    	}
   }
    
    public synchronized void remove(Music mu)
    {
    	if(mu != null){
    		mGroup.remove(mu);
    	}
    }
    
    public synchronized void clear()
    {
		mGroup.reset();
		iout.println("PlaylistGroup clear");
    }
    
    public synchronized Music getFirst() {
		Music mu = null;
		try {
			if (mGroup.getChildCount() > 0) {
				mu = mGroup.get(0);
				_current_index = 0;
			}
		} catch (Exception ex) {
		}
		return mu;
	}
    
    /**
     * With one entry it returns that entry and with none it returns null; any exception from the
     * group also yields null.
     */
    public Music getPrev(int nmode) {
		Music mu = null;
		try {
			int count = mGroup.getChildCount();
			if (count == 1) {
				_current_index = 0;
				mu = mGroup.get(_current_index);
			} else if (count > 0) {
				int nindex;
				switch (nmode) {
					case MusicPlayer.PLAYMODE_SHUFFLE:{
						do {
							// Draws again until the pick differs from the current index, so with
							// two or more entries shuffle never picks the same track twice in a
							// row.
							int rdm_index = new Random().nextInt(count);
							nindex = rdm_index % (count + 1);
						} while (nindex == _current_index);						
					}
					break;
					case MusicPlayer.PLAYMODE_REPEAT:{
						// Steps back with wraparound: with count 3 and index 0, nindex becomes -1
						// and wraps to 2. The upper check resets an index above the end, such as 5
						// with count 3, to 0.
						nindex = --_current_index;
						if (nindex > count - 1)
							nindex = 0;
						if (nindex < 0)
							nindex = count - 1;						
					}
					break;
					case MusicPlayer.PLAYMODE_SINGLEREPEAT:{
						// Single repeat, like any unrecognised mode, keeps the same index and
						// returns the current track again.
						nindex = _current_index;
					}
					break;
					default:{
						nindex = _current_index;
					}
					break;
				}

				_current_index = nindex;
				mu = mGroup.get(_current_index);
			}
		} catch (Exception ex) {
		}
		return mu;
	}
    
    public synchronized Music getNext(int nmode)
    {
    	Music mu = null;
    	try {
    		int count = mGroup.getChildCount();
    		if(count == 1){
    			_current_index = 0;
    			mu = mGroup.get(_current_index);
    		}else if(count > 0){
    			int nindex ;
    			switch(nmode){
    				case MusicPlayer.PLAYMODE_SHUFFLE:{
    					do {
    						int rdm_index = new Random().nextInt(count);
    						nindex = rdm_index % (count + 1);
    					} while (nindex == _current_index);    						
    				}
    				break;
    				case MusicPlayer.PLAYMODE_REPEAT:{
    					// From the initial -1 this gives 0, the first track; from the last index
    					// (2 of 3) it wraps to 0.
    					nindex = _current_index + 1;
						if (nindex > count - 1)
							nindex = 0;
						if (nindex < 0)
							nindex = count - 1;
    				}
    				break;
    				case MusicPlayer.PLAYMODE_SINGLEREPEAT:{
    					nindex = _current_index;
    				}
    				break;
    				default:{
    					nindex = _current_index;
    				}
    				break;   				
    			}

    			_current_index = nindex;
    			mu = mGroup.get(_current_index);
			}
		} catch (Exception ex) {
		}
    	iout.println("musicplayer getPrev _current_index="+_current_index);
    	return mu;
	}
    
    public synchronized Music getLast(){
    	Music mu = null;
    	try {
    		if(mGroup.getChildCount() > 0){
    			// Also moves the shared index, so a following getNext in repeat mode wraps to
    			// index 0.
    			_current_index = mGroup.getChildCount() - 1;
    			mu = mGroup.get(_current_index);
    		}
		} catch (Exception ex) {
			
		}
    	return mu;
    }
    
}
