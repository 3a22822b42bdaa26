/*
 * Holds an ordered list of videos grouped as an album, an artist or a playlist. The group is named
 * after the first added video's album or artist, or "PLAYLIST". Only playlists reject a video
 * whose URL already appears; add does not call atTheGroup, so callers decide membership before
 * adding. Exceptions inside add, remove, get and compare are swallowed rather than thrown.
 */
package com.lannera.video;

import java.util.ArrayList;

public class VideoGroup {
	private ArrayList<Video> video_list = new ArrayList<Video>();
	private int mGroupType = VIDEO_PLAYLIST;
	private String mName = "";
	public boolean bSelected;
	
	/** 分组类型 */
	public static final int VIDEO_ALBUMS = 1;
	public static final int VIDEO_ARTISTS =2;
	public static final int VIDEO_PLAYLIST =3;

	public VideoGroup(int type) {	
		mGroupType = type;
	}

	public void reset() {
		video_list.clear();
	}

	public void add(Video video) {
		try {
			Video mi;
			switch (mGroupType) {
			case VIDEO_ALBUMS:
				if (mName.length() == 0) {
					mName = video.getAlbum();
				}
				break;
			case VIDEO_ARTISTS:
				if (mName.length() == 0) {
					mName = video.getArtist();
				}
				break;
			case VIDEO_PLAYLIST:				
				{
					if (mName.length() == 0) {
						mName = "PLAYLIST";
					}
					//skip video already in list
					int i, count = video_list.size();
					for (i = 0; i < count; i++) {
						mi = video_list.get(i);
						// The URL match ignores case, so a video whose URL differs only in letter
						// case from one already listed is dropped.
						if (video.getUrl().equalsIgnoreCase(mi.getUrl())) {
							return;
						}
					}
				}
				break;
			}
			video_list.add(video);
		} catch (Exception e) {
		}
	}

	public void remove(Video video) {
		try {
			Video mi;
			int i, count = video_list.size();
			for (i = 0; i < count; i++) {
				mi = video_list.get(i);
				if (video.getUrl().equalsIgnoreCase(mi.getUrl())) {
					// Only the first match is removed, and the break stops the loop before its
					// index can run past the shortened list.
					video_list.remove(i);
					break;
				}
			}
		} catch (Exception e) {
		}
	}
	
	public Video get(int i){
		Video video = null;
		try {
			video = video_list.get(i);
		} catch (Exception e) {
		}
		return video;
	}
	
	public void set(ArrayList<Video> a){
		video_list.clear();
		// clone gives this group its own list object, so later adds or removes on the caller's
		// list don't change it; the Video objects themselves stay shared.
		video_list = (ArrayList<Video>)a.clone();
	}
	
	public boolean atTheGroup(Video video){
		boolean bAt = false;
		String groupName;
		switch(mGroupType){
		case VIDEO_ALBUMS:
			groupName = video.getAlbum();  
			if (groupName.equalsIgnoreCase(getGroupName())) {
				bAt = true;
			}
			break;
		case VIDEO_ARTISTS:
			groupName = video.getArtist();
			if (groupName.equalsIgnoreCase(getGroupName())) {
				bAt = true;
			}
			break;
		case VIDEO_PLAYLIST:
			// Playlists accept any video, and an unrecognised group type leaves bAt false.
			bAt = true;
			break;
		}
		return bAt;		
	}
	
	public int getChildCount(){
		return video_list.size();
	}
	
	public String getGroupName(){
		return mName;
	}
	
	public void setSelected(boolean bselect){
		bSelected = bselect;
	}
	
	public int compare(VideoGroup group){
		try {
			int i,countA,countB;
			Video ma,mb;
			countA = video_list.size();
			countB = group.getChildCount();
	
			// Orders by size first. Same-size groups are equal only if the display names match
			// pair by pair, and any mismatch returns 1 whichever group is the receiver. -2 means
			// an exception, such as a null video in either list.
			if (countA > countB) {	
				return 1;			
			} else if (countA < countB) {
				return -1;
			} else {
				for(i=0; i<countA; i++){
					ma = video_list.get(i);
					mb = group.get(i);
					if(ma.getDisplayName().equalsIgnoreCase(mb.getDisplayName()) == false){
						return 1;
					}
				}
				return 0;
			}
		}
		catch(Exception e) {
		}
		return -2;
		
	}
	
	public void printData(){
		int i, count = video_list.size();
		Video m;
		for(i=0; i<count; i++){
			m = video_list.get(i);
			System.out.println("  name=" + m.getAlbum() + "  size=" + m.getTimes());
		}
		
	}
	
}
