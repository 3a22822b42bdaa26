/*
 * Keeps an ordered list of tracks for one album, artist, song list or playlist. The group name is
 * fixed by the first track added while the name is still empty. For albums and artists it is that
 * track's album or singer; otherwise it is a fixed label. Playlist groups refuse a second track
 * with the same path. atTheGroup decides membership, and MusicLibrary.addToGroup uses it to place
 * tracks into consecutive groups.
 */
package com.lannera.music;

import java.util.ArrayList;

public class MusicGroup{
	private ArrayList<Music> music_list = new ArrayList<Music>();
	public static final int MUSIC_ALBUMS   = 1;
	public static final int MUSIC_ARTISTS  = 2;
	public static final int MUSIC_SONGS    = 3;
	public static final int MUSIC_PLAYLIST = 4;
	/**
	 * Type codes 1-4 match MusicLibrary's MUSIC_GROUP_* values, which are passed straight into the
	 * constructor.
	 */
	private int mGroupType = MUSIC_PLAYLIST;
	private String mName = "";
	public boolean bSelected;
	
	public MusicGroup(int type){
		mGroupType = type;
	}
	public void reset(){
		music_list.clear();
	}
	/**
	 * Any exception, e.g. a null url in playlist mode, is swallowed and the track is then not
	 * added.
	 */
	public void add(Music music){
		try {
			switch (mGroupType){
			case MUSIC_ALBUMS:
				if (mName.length() == 0){
					mName = music.getAlbum();
				}
				break;
			case MUSIC_ARTISTS:
				if (mName.length() == 0) {
					mName = music.getSinger();
				}
				break;
			case MUSIC_SONGS:
				if (mName.length() == 0){
					mName = "SONGS";
				}
				break;
			case MUSIC_PLAYLIST:
				if (mName.length() == 0){
					mName = "PLAYLIST";
				}
				Music mi;
				for (int i = 0; i < music_list.size(); i++){
					mi = music_list.get(i);
					// Paths compare case-insensitively, so "/a/B.mp3" and "/A/b.MP3" count as the
					// same track and the second is dropped.
					if (music.getUrl().equalsIgnoreCase(mi.getUrl())){
						return;
					}
				}
				break;
			}
			music_list.add(music);
		} catch (Exception e) {
		}
	}
	/**
	 * Removes only the first track whose path matches case-insensitively; it does nothing if none
	 * matches.
	 */
	public void remove(Music music){
		try {
			Music mi;
			for (int i = 0; i < music_list.size(); i++){
				mi = music_list.get(i);
				if (music.getUrl().equalsIgnoreCase(mi.getUrl())){
					music_list.remove(i);
					return;
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public Music get(int index){
		Music music = null;
		try {
			music = music_list.get(index);
		} catch (Exception e) {
		}
		return music;
	}
	public void set(ArrayList<Music> list){
		music_list.clear();
		// Stores a shallow copy, so later adds or removes on the caller's list do not reach this
		// group, but the Music objects are shared.
		this.music_list = (ArrayList<Music>) list.clone();
	}
	
	/**
	 * Album and artist groups compare the track's field with the group name ignoring case; song
	 * and playlist groups accept any track, and an unknown type accepts none.
	 */
	public boolean atTheGroup(Music music){
		boolean bAt = false;
		switch (mGroupType){
		case MUSIC_ALBUMS:
			if (music.getAlbum().equalsIgnoreCase(getGroupName())){
				bAt = true;
			}
			break;
		case MUSIC_ARTISTS:
			if (music.getSinger().equalsIgnoreCase(getGroupName())){
				bAt = true;
			}
			break;
		case MUSIC_SONGS:
			bAt = true;
			break;
		case MUSIC_PLAYLIST:
			bAt = true;
			break;
		}
		return bAt;
	}
	
	public int getChildCount(){
		return music_list.size();
	}
	
	public String getGroupName(){
		return mName;
	}
	
	public void setSelected(boolean bselect){
		this.bSelected = bselect;
	}
	
	/**
	 * Returns 1 if this group is longer, -1 if shorter, and 0 if both groups are the same length
	 * with equal names in order, ignoring case. It returns 1 at the first name mismatch in either
	 * direction, and -2 on any exception such as a null name.
	 */
	public int compare(MusicGroup group){
		try {
			int countA = music_list.size();
			int countB = group.getChildCount();
			if (countA > countB){
				return 1;
			} else if (countA < countB){
				return -1;
			}
			Music ma, mb;
			for (int i = 0; i < countA; i++){
				ma = music_list.get(i);
				mb = group.get(i);
				if (!ma.getName().equalsIgnoreCase(mb.getName())){
					return 1;
				}
			}
			return 0;
		} catch (Exception e) {
			return -2;
		}
	}
	
	/**
	 * Writes each track's album and duration to standard output.
	 */
	public void printData(){
		Music m;
		for (int i = 0; i < music_list.size(); i++){
			m = music_list.get(i);
			System.out.println("  name=" + m.getAlbum() + "  size=" + m.getTime());
		}
	}
}
