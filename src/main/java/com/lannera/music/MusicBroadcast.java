/*
 * Packs music player and search events into broadcasts and reads them back. An instance built with
 * a Context sends. Each send method creates an Intent with the BROADCAST_CRG_MUSIC action and an
 * extras Bundle that always holds an int "msgtype" plus an event payload under "music",
 * "position", "message" or "volume". An instance built with a received extras Bundle reads them.
 * Its getters first check "msgtype" and then return the payload or a fallback of -1 or "". Every
 * method swallows its exceptions. A send call on a Bundle-built instance therefore sends nothing,
 * and a getter on a Context-built instance returns the fallback.
 */
package com.lannera.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class MusicBroadcast{
	
	/**
	 * Values stored under "msgtype"; receivers tell events apart by them, with playback codes 1-7,
	 * search codes 10-14 and the volume code 15.
	 */
	public static final int MSG_CRG_MUSIC_PLAY_START     = 1;
	public static final int MSG_CRG_MUSIC_PLAY_PAUSE     = 2;
	public static final int MSG_CRG_MUSIC_PLAY_STOP      = 3;
	public static final int MSG_CRG_MUSIC_PLAY_RESTART   = 4;
	public static final int MSG_CRG_MUSIC_PLAY_COMPLETED = 5;
	public static final int MSG_CRG_MUSIC_PLAY_POSITION  = 6;
	public static final int MSG_CRG_MUSIC_PLAY_ERROR     = 7;
	
	public static final int MSG_CRG_MUSIC_SEARCH_BEGIN  = 10;
	public static final int MSG_CRG_MUSIC_SEARCH_ADD    = 11;
	public static final int MSG_CRG_MUSIC_SEARCH_END    = 12;
	public static final int MSG_CRG_MUSIC_SEARCH_CANCEL = 13;
	public static final int MSG_CRG_MUSIC_SEARCH_ERROR  = 14;
	public static final int MSG_CRG_MUSIC_VOLUME_CHANGED= 15;
	
	/**
	 * Intent action for every message sent here; a receiver has to register for this action to get
	 * any of them.
	 */
	public static final String BROADCAST_CRG_MUSIC    = "broadcast.crg.music";
	
    /**
     * Set only by the Context constructor; every send method needs it.
     */
    private Context mContext;
	/**
	 * Set only by the Bundle constructor; every getter reads it.
	 */
	private Bundle mBundle;
	
	public MusicBroadcast(Context context) {
        mContext = context;
	}
	
	/**
	 * Reading side: pass the extras of a received broadcast so that getPosition, getPlayError,
	 * getSearchError and getVolume can decode it.
	 */
	public MusicBroadcast(Bundle bundle) {
        mBundle = bundle;
	}
	
	public void sendStart(Music music) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);
			
			// This local Bundle shadows the field, so sending never changes the Bundle a reading
			// instance holds.
			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_PLAY_START);
			// The track travels under the key "music"; the play, search-add and position messages
			// all use it.
			mBundle.putSerializable("music", music);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	public void sendPause(Music music) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);
			
			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_PLAY_PAUSE);
			mBundle.putSerializable("music", music);
			
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	public void sendStop(Music music) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_PLAY_STOP);
			mBundle.putSerializable("music", music);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	public void sendCompleted(Music music) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_PLAY_COMPLETED);
			mBundle.putSerializable("music", music);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Carries the track and an int playback position under "position".
	 */
	public void sendPosition(Music music, int position) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_PLAY_POSITION);
			mBundle.putSerializable("music", music);
			mBundle.putInt("position", position);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the position only for a position message; returns 0 if that key is missing, and -1
	 * for any other msgtype or when no Bundle was given.
	 */
	public int getPosition() {
		try {
			if (mBundle.getInt("msgtype")== MSG_CRG_MUSIC_PLAY_POSITION) {
				return mBundle.getInt("position", 0);
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Sends only a text message under "message", with no track attached.
	 */
	public void sendPlayError(String message) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_PLAY_ERROR);
			mBundle.putString("message", message);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns "" both for a non-error message and for an error message without text, so callers
	 * cannot tell those cases apart.
	 */
	public String getPlayError() {
		try {
			if (mBundle.getInt("msgtype")== MSG_CRG_MUSIC_PLAY_ERROR) {
				return mBundle.getString("message", "");
			}
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * No payload; MusicLibrary sends this right after starting a search thread.
	 */
	public void sendSearchBegin() {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_SEARCH_BEGIN);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sent once for each track MusicLibrary accepts during a search.
	 */
	public void sendSearchAdd(Music m) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_SEARCH_ADD);
			mBundle.putSerializable("music", m);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sent by both MusicLibrary search threads when their run finishes, including after a cancel.
	 */
	public void sendSearchEnd() {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_SEARCH_END);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	public void sendSearchCancel() {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_SEARCH_CANCEL);
			intent.putExtras(mBundle);
			
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Same layout as sendPlayError, but with the search error msgtype.
	 */
	public void sendSearchError(String message) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_SEARCH_ERROR);
			mBundle.putString("message", message);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the text only for a search error message, "" otherwise.
	 */
	public String getSearchError() {
		try {
			if (mBundle.getInt("msgtype")== MSG_CRG_MUSIC_SEARCH_ERROR) {
				return mBundle.getString("message", "");
			}
		} catch (Exception e) {
		}
		return "";
	}
	
	/**
	 * The volume int is sent under "volume" and not checked against any range here.
	 */
	public void sendVolumeChanged(int volume) {
		Intent intent;
		try {
			intent = new Intent(BROADCAST_CRG_MUSIC);

			Bundle mBundle = new Bundle();
			mBundle.putInt("msgtype", MSG_CRG_MUSIC_VOLUME_CHANGED);
			mBundle.putInt("volume", volume);
			intent.putExtras(mBundle);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns -1 for any message other than a volume change, 0 if the key is missing.
	 */
	public int getVolume() {
		try {
			if (mBundle.getInt("msgtype")== MSG_CRG_MUSIC_VOLUME_CHANGED) {
				return mBundle.getInt("volume", 0);
			}
		} catch (Exception e) {
		}
		return -1;
	}

	
}
