/*
 * Holds the metadata of one audio track: year, singer, album, title, display name, byte size,
 * duration, file path, and a selected flag. It is Serializable, which lets MusicBroadcast put it
 * into Intent extras with putSerializable. getTimes turns the stored duration into an mm:ss
 * string. getFileInfo can fill name, singer, album and year from an ID3v1 block at the end of a
 * file.
 */
package com.lannera.music;

import com.lannera.utility.iout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class Music implements Serializable {
	/**
	 * Extension markers, upper case with a leading dot; MusicLibrary.isAudio looks for them
	 * anywhere in an upper-cased file name.
	 */
	public static String MUSIC_TYPE_MP3  = ".MP3";
	public static String MUSIC_TYPE_WMA  = ".WMA";
	public static String MUSIC_TYPE_OGG  = ".OGG";
	public static String MUSIC_TYPE_MID  = ".MID";

	private String year;
	private String singer;
	private String album;
	private String title;
	private String name;
	private long size;
	/**
	 * Duration in milliseconds; getTimes divides by 1000, and MusicLibrary fills it from the
	 * MediaStore duration column.
	 */
	private long time;
	private String url;
	/**
	 * Set to true by both MusicLibrary searches; MusicLibrary.syncToPlaylist copies only selected
	 * tracks into the playlist.
	 */
	private boolean bSelected;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getSinger() {
		return singer;
	}
	public void setSinger(String singer) {
		this.singer = singer;
	}
	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getTime() {
		return time;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	/**
	 * Splits whole seconds into two minute digits and two second digits, e.g. time=754000 gives
	 * ts=754, minutes 12, seconds 34, so "12:34". The hour count h is not printed, so 3723 s shows
	 * as "02:03".
	 */
	public String getTimes() {
		int ts = (int)(this.time/1000);
		int h = 0, m1 = 0, m2 = 0, s1 = 0, s2 = 0;
		h = ts/3600;
		m1 = (ts%3600)/60/10;
		m2 = (ts%3600)/60%10;
		s1 = (ts%3600)%60/10;
		s2 = (ts%3600)%60%10;
        return String.format("%d%d:%d%d", m1, m2, s1, s2);
	}
	public boolean getSelected() {
		return this.bSelected;
	}
	public void setSelected(boolean bselect) {
		this.bSelected = bselect;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	// Reads the ID3v1 tag from the last 128 bytes of the file
	public void getFileInfo(String path){
		InputStream is = null;
		File file;
		try {
			byte[] buf = new byte[128];
			file = new File(path);
			is = new FileInputStream(file);
			long size = file.length();
			iout.println("music ："+path);
			// Positions the stream on the trailing 128-byte block. The layout read below is "TAG"
			// at 0-2, title 3-32, artist 33-62, album 63-92, year 93-96 and comment 97-124,
			// decoded with the platform default charset.
			is.skip(size-128);
			is.read(buf,0, 128);
			String tag = new String(buf,0,3);

			// Fields are overwritten only when the marker is present; otherwise the object keeps
			// whatever values it already had.
			if (tag.equalsIgnoreCase("TAG")) {
				// The tag's title field goes into name, not title.
				name= new String(buf,3,30).trim();
				singer= new String(buf,33,30).trim();
				album= new String(buf,63,30).trim();
				long sizemb= (file.length())/(1024*1024);
				year = new String(buf,93,4).trim();
				String comment = new String(buf,97,28).trim();
				iout.println("music name:"+this.name);
				iout.println("music singer:"+this.singer);
				iout.println("music album:"+this.album);
				iout.println("music year:"+this.year);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (is != null) is.close();
			} catch (IOException e1) {
			}
		}		
	}
	
}
