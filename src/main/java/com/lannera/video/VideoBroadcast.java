/*
 * Packs video playback and search events into broadcast Intents and unpacks their payloads on the
 * receiving side. An instance built from a Context is a sender: each send method builds a fresh
 * Bundle with an int under "msgtype", plus an optional payload, and broadcasts it with the
 * BROADCAST_CRG_VIDEO action. An instance built from a received Bundle is a reader: each get
 * method checks msgtype first and returns the payload only for the matching event. Exceptions are
 * swallowed, so a Bundle-built instance sends nothing and a Context-built one returns the
 * defaults.
 */
package com.lannera.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class VideoBroadcast {
	private Context mContext;
	/**
	 * Set only by the Bundle constructor and null for senders, so the get methods fall into their
	 * catch and return the default.
	 */
	private Bundle mBundle;
	
	/**
	 * Values stored under "msgtype": playback events use 1 to 7 and search events 10 to 14. A
	 * Bundle without msgtype reads as 0, which matches none of them.
	 */
	public final static int MSG_CRG_VIDEO_PLAY_START = 1;
	public final static int MSG_CRG_VIDEO_PLAY_PAUSE = 2;
	public final static int MSG_CRG_VIDEO_PLAY_STOP = 3;
	public final static int MSG_CRG_VIDEO_PLAY_RESTART = 4;
	public final static int MSG_CRG_VIDEO_PLAY_COMPLETED = 5;
	public final static int MSG_CRG_VIDEO_PLAY_POSITION = 6;
	public final static int MSG_CRG_VIDEO_PLAY_ERROR = 7;
	public final static int MSG_CRG_VIDEO_SEARCH_BEGIN = 10;
	public final static int MSG_CRG_VIDEO_SEARCH_ADD = 11;
	public final static int MSG_CRG_VIDEO_SEARCH_END = 12;
	public final static int MSG_CRG_VIDEO_SEARCH_CANCEL = 13;
	public final static int MSG_CRG_VIDEO_SEARCH_ERROR = 14;
	/**
	 * Intent action shared by every send method; a receiver must register for this action to get
	 * any of these events.
	 */
	public final static String BROADCAST_CRG_VIDEO = "broadcast.crg.video";
	
	public VideoBroadcast(Context c){
		mContext = c;
	}
	
	public VideoBroadcast(Bundle b){
		mBundle = b;		
	}
	
	public void sendStart(Video video){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_PLAY_START);
			// putSerializable requires Video to be Serializable; receivers read it back under the
			// "video" key.
			b.putSerializable("video", video);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendPause(Video video){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_PLAY_PAUSE);
			b.putSerializable("video", video);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendStop(Video video){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_PLAY_STOP);
			b.putSerializable("video", video);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendCompleted(Video video){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_PLAY_COMPLETED);
			b.putSerializable("video", video);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendPosition(Video video,int pos){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_PLAY_POSITION);
			b.putSerializable("video", video);
			// The position travels beside the video in the same Bundle, and getPosition reads it
			// only when msgtype is MSG_CRG_VIDEO_PLAY_POSITION.
			b.putInt("position", pos);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public int getPosition(){
		try {
			// Returns -1 for any other event type or a null bundle, and 0 when the type matches
			// but "position" is absent.
			int msgtype = mBundle.getInt("msgtype");
			if(msgtype == VideoBroadcast.MSG_CRG_VIDEO_PLAY_POSITION){
				return mBundle.getInt("position",0);
			}
		} catch (Exception e) {}
		
		return -1;
	}
	
	public void sendPlayError(String error){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_PLAY_ERROR);
			// Play and search errors share the "message" key, and only msgtype tells them apart,
			// which is why each error getter checks it.
			b.putString("message", error);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public String getPlayError(){
		try {
			int msgtype = mBundle.getInt("msgtype");
			if(msgtype == VideoBroadcast.MSG_CRG_VIDEO_PLAY_ERROR){
				return mBundle.getString("message","");
			}
		} catch (Exception e) {}
		
		return "";
	}
	
	public void sendSearchBegin(){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			// Search begin, end and cancel carry no payload; the msgtype alone marks the event.
			b.putInt("msgtype", MSG_CRG_VIDEO_SEARCH_BEGIN);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendSearchAdd(Video video){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_SEARCH_ADD);
			b.putSerializable("video", video);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendSearchEnd(){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_SEARCH_END);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendSearchCancel(){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_SEARCH_CANCEL);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public void sendSearchError(String error){
		try {
			Intent intent = new Intent(BROADCAST_CRG_VIDEO);
			Bundle b = new Bundle();
			b.putInt("msgtype", MSG_CRG_VIDEO_SEARCH_ERROR);
			b.putString("message", error);
			intent.putExtras(b);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {}
	}
	
	public String getSearchError(){
		try {
			int msgtype = mBundle.getInt("msgtype");
			if(msgtype == VideoBroadcast.MSG_CRG_VIDEO_SEARCH_ERROR){
				return mBundle.getString("message","");
			}
		} catch (Exception e) {}
		
		return "";
	}
	
}
