package com.lannera.video;

import com.lannera.utility.iout;

import java.io.Serializable;

/**
 * Serializable so instances can ride in broadcast extras through Bundle.putSerializable in
 * VideoBroadcast.
 */
public class Video implements Serializable {
	private int id;
	private String title;
	private String album;
	private String artist;
	private String displayName;
	private String mimeType;
	private String url;
	private long size;
	private long duration;
	private boolean bSelected;

	// A video found by the file walk carries only its path (set with setUrl) and is selected.
	public Video() {
		this.bSelected = true;
	}

	public Video(int id, String title, String album, String artist, String displayName, String mimeType, String path, long size, long duration, boolean selected) {
		this.id = id;
		this.title = title;
		this.album = album;
		this.artist = artist;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.url = path;
		this.size = size;
		this.duration = duration;
		this.bSelected = selected;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAlbum() {
		return album;
	}
	public String getArtist() {
		return artist;
	}
	public String getDisplayName() {
		return displayName;
	}
	public boolean getSelected() {
		return this.bSelected;
	}
	public String getTimes() {
		// duration is in milliseconds and the result is "mm:ss", as in Music.getTimes.
		int ts = (int)(this.duration/1000);
		return String.format("%02d:%02d", (ts%3600)/60, (ts%3600)%60);
	}

	public void print() {
		iout.println("video id=" + id + " title=" + title + " album=" + album + " artist=" + artist + " name=" + displayName
				+ " mime=" + mimeType + " url=" + url + " size=" + size + " duration=" + duration + " selected=" + bSelected);
	}
}
