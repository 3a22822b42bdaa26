/*
 * Keeps a single shared list of tracks, filled by a background search of either the MediaStore
 * audio table or a directory tree. searchDatabase and searchFiles first stop any running search
 * and clear the list. They then start a search thread and broadcast search-begin. The thread
 * passes each accepted track to add, which appends it, mirrors it into PlaylistGroup when
 * notifyPlaylist is set, and broadcasts search-add; the thread ends with search-end. The static
 * bCancel flag, set by searchCancel before it interrupts and joins the thread, stops the search
 * loops. getGroup splits the collected list into MusicGroup runs of consecutive tracks.
 */
package com.lannera.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.lannera.utility.iout;

import java.io.File;
import java.util.ArrayList;

public class MusicLibrary {
	/**
	 * These values are handed to MusicGroup unchanged and match its MUSIC_ALBUMS to MUSIC_PLAYLIST
	 * codes.
	 */
	public final static int MUSIC_GROUP_ALBUM = 1;
	public final static int MUSIC_GROUP_ARTIST = 2;
	public final static int MUSIC_GROUP_SONG  = 3;
	public final static int MUSIC_GROUP_PLAYLIST  = 4;
	/**
	 * Its run only logs the album and duration of each track in the enclosing library's list; the
	 * group list and type it is built with are not read by run.
	 */
	public class GroupThread extends Thread {
		private ArrayList<MusicGroup> group_list = null;
		private int mGroupType = MUSIC_GROUP_ALBUM;
		public GroupThread(ArrayList<MusicGroup> list, int sortType){
			this.group_list = list;
			this.mGroupType = sortType;
		}
		public void run() {
			try {
				Music m;
				for (int i = 0; i < music_list.size(); i++){
					m = music_list.get(i);
					iout.println("  name=" + m.getAlbum() + "  size=" + m.getTime());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			iout.println("CoachThread: END!!!");
		}
	}
	
	/**
	 * Fills the library from the MediaStore external audio table, keeping rows whose file path
	 * contains the given text.
	 */
	public class SearchDBThread extends Thread {
		String mPath = "";
		public SearchDBThread(String path) {
			mPath = path;
		}
		
		public void run() {
			Cursor cursor = null;
			try {
				iout.println("MusicLibrary SearchDBThread: BEGIN!!!" + mPath);
				ContentResolver cr = mContext.getContentResolver();
				if (cr != null) {
					// Requests all columns, sorted by title_key.
					cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
							null, null, null, "title_key");
					if (cursor == null) {
						return;
					}
					if (cursor.moveToFirst()) {
						do {
							String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
							iout.println("MusicLibrary SearchDBThread: " + path);
							// Only the row's path is lower-cased, so mPath must already be lower
							// case; "/sdcard/music" matches "/SDCard/Music/a.mp3", but "/SDCard"
							// would match nothing.
							if (path.toLowerCase().indexOf(mPath) < 0){
								continue;
							}
							
							Music m= new Music();
							String title= cursor.getString(cursor.getColumnIndex(Media.TITLE));
							String singer= cursor.getString(cursor.getColumnIndex(Media.ARTIST));
							// MediaStore's "<unknown>" artist is replaced with a fixed Chinese
							// placeholder.
							if ("<unknown>".equals(singer)) {
								singer = "未知艺术家";
							}
							String album= cursor.getString(cursor.getColumnIndex(Media.ALBUM));
							long size= cursor.getLong(cursor.getColumnIndex(Media.SIZE));
							long time= cursor.getLong(cursor.getColumnIndex(Media.DURATION));
							String url = cursor.getString(cursor.getColumnIndex(Media.DATA));
							String name = cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
							// This takes the last three characters, and the later cut of four
							// characters turns "song.mp3" into "song", so both steps assume a
							// three-letter extension. A display name under three characters
							// throws, and the outer catch ends the whole search.
							String type = name.substring(name.length()-3, name.length());
							if (!isAudio(name)) {
								continue;
							}
							// strip the extension
							name = name.substring(0, name.length()-4);
							m.setTitle(title);
							m.setSinger(singer);
							m.setAlbum(album);
							m.setSize(size);
							m.setTime(time);
							m.setUrl(url);
							m.setName(name);
							m.setSelected(true);
							add(m);
						} while (!bCancel && cursor.moveToNext());
					}
				}
				// An interrupt that arrived during the scan makes this sleep throw, which is then
				// logged as an interruption.
				sleep(1);
			} catch (InterruptedException e) {
				iout.println("MusicLibrary SearchDBThread: Interrupted");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including the early return when the query
				// gives no cursor. On that return, the end broadcast below is not sent.
				if (cursor != null) cursor.close();
			}
			iout.println("MusicLibrary SearchDBThread: END!!!");
			// Also sent after a cancel, before searchCancel sends its own cancel message.
			new MusicBroadcast(mContext).sendSearchEnd();
		}
	}
	
	/**
	 * Fills the library by walking a directory tree and adding each readable file whose name
	 * passes isAudio.
	 */
	public class SearchFilesThread extends Thread {
		String mPath = "";
		public SearchFilesThread(String path) {
			mPath = path;
		}
		
		public void run() {
			try {
				iout.println("MusicLibrary SearchFilesThread: BEGIN!!! " + mPath);
				// An InterruptedException from the sleep inside GetMusicFiles is caught there, so
				// the walk stops through bCancel and the end broadcast below is usually still
				// sent.
				GetMusicFiles(mPath);
				sleep(1);
				new MusicBroadcast(mContext).sendSearchEnd();
				printData();
			} catch (InterruptedException e) {
				iout.println("MusicLibrary SearchFilesThread: Interrupted");
			} catch (Exception e) {
				e.printStackTrace();
			}
			iout.println("MusicLibrary SearchFilesThread: END!!!");
		}
		
		// Recursively collects readable audio files below Path
		private void GetMusicFiles(String Path){
			try {
				// listFiles gives null for a path that is not a directory or cannot be listed;
				// that level is then skipped.
				File[] all_files = new File(Path).listFiles();
				if (all_files != null && !bCancel)
				{
					File f;
					for(int i=0;(i<all_files.length) && !bCancel;i++)
					{
						f=all_files[i];
						if(f.canRead())
						{
							if(f.isFile())
							{
								String fname = f.getName();
								if (isAudio(fname)) {
									Music m = new Music();
									// Files found this way get a fixed Chinese placeholder for
									// singer and album, and keep the extension in their name,
									// unlike tracks from the database.
									m.setSinger("未知");
									m.setAlbum("未知");
									m.setUrl(f.getAbsolutePath());
									m.setName(f.getName());
									m.setSelected(true);
									add(m);
								}
							}else if(f.isDirectory())
							{
								GetMusicFiles(f.getPath());
							}
							// Pauses after each readable entry, which also gives the thread a
							// point where an interrupt is noticed.
							sleep(1);
						}
					}
				}
			} catch (Exception e) {
			}
		}	
	}
	
	/**
	 * Matches the marker anywhere in the upper-cased name, so "Track.Mp3" passes as "TRACK.MP3",
	 * and so does "a.mp3.txt".
	 */
	private boolean isAudio(String type) {
		if (type.toUpperCase().contains(Music.MUSIC_TYPE_MP3)
			|| type.toUpperCase().contains(Music.MUSIC_TYPE_WMA)
			|| type.toUpperCase().contains(Music.MUSIC_TYPE_OGG)
			|| type.toUpperCase().contains(Music.MUSIC_TYPE_MID)) {
			return true;
		}
		return false;
	}
	
	/**
	 * These static fields are shared by every instance: the singleton, the one running search
	 * thread, and the cancel flag read by both search loops.
	 */
	private static MusicLibrary g_MusicLibrary    = null;
	private static Thread mSearchThread = null;
	private static boolean bCancel = false;
	private Context mContext;
	private ArrayList<Music> music_list = null;
	/**
	 * When true, add and remove also update PlaylistGroup.
	 */
	private boolean notifyPlaylist = false;
	
	public MusicLibrary(Context context){ 
		mContext = context;
		music_list = new ArrayList<Music>();
	}
	
	/**
	 * Only the Context from the first call is kept; later calls return the same instance whatever
	 * Context they pass.
	 */
	public synchronized static MusicLibrary getInstance(Context context){
		if(g_MusicLibrary == null) {
			g_MusicLibrary = new MusicLibrary(context);
		}
		return g_MusicLibrary;
	}
	
	public void notifyPlaylist(boolean notify) {
		this.notifyPlaylist = notify;
	}
	
	public synchronized void reset() {
		music_list.clear();
	}

	/**
	 * Synchronized because the search threads call it while other threads may read or reset the
	 * list.
	 */
	private synchronized void add(Music music) {
		try {
			iout.println("MusicLibrary add name="+music.getName()
					+" album" + music.getAlbum()
					+" singer=" + music.getSinger()
					+" size=" + music.getSize()
					+" time=" + music.getTime());
			music_list.add(music);
			if (notifyPlaylist) {
				PlaylistGroup.getInstance(mContext).add(music);
			}
			new MusicBroadcast(mContext).sendSearchAdd(music);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes the first track with a matching path, ignoring case, and mirrors the removal into
	 * PlaylistGroup when notifyPlaylist is set.
	 */
	private synchronized void remove(Music music) {
		try {
			Music mi;
			for (int i = 0; i < music_list.size(); i++){
				mi = music_list.get(i);
				if (music.getUrl().equalsIgnoreCase(mi.getUrl())){
					music_list.remove(i);
					if (notifyPlaylist) {
						PlaylistGroup.getInstance(mContext).remove(music);
					}
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	private synchronized Music get(int index) {
		Music music = null;
		try {
			music = music_list.get(index);
		} catch (Exception e) {
		}
		return music;
	}
	/**
	 * After replacing the entry, the playlist is rebuilt from all selected tracks.
	 */
	public synchronized void set(int index, Music music) {
		try {
			music_list.set(index, music);
			syncToPlaylist();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Removes the first track with a matching path and returns true whether or not one matched; it
	 * returns false only when an exception occurs.
	 */
	private boolean isIn(Music music) {
		try {
			Music mi;
			for (int i = 0; i < music_list.size(); i++){
				mi = music_list.get(i);
				if (music.getUrl().equalsIgnoreCase(mi.getUrl())){
					music_list.remove(i);
					break;
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Not synchronized, so during a search the count can change right after it is read.
	 */
	public int  getCount() {
		int total=0;
		try {
			total=music_list.size();
		} catch (Exception e) {
		}
		return total;
	}
	/**
	 * Keeps a shallow copy of the given list; the Music objects are shared with the caller.
	 */
	public synchronized void setList(ArrayList<Music> list) {
		try {
			music_list.clear();
			this.music_list = (ArrayList<Music>) list.clone();
		} catch (Exception e) {
		}
	}
	/**
	 * Returns the internal list itself, which a running search keeps appending to.
	 */
	public synchronized ArrayList<Music> getList() {
		return music_list;
	}
	
	/**
	 * Clears PlaylistGroup and re-adds only tracks whose selected flag is true, in list order.
	 */
	public synchronized void syncToPlaylist() {
		try {
			PlaylistGroup.getInstance(mContext).clear();
			Music music;
			for (int i = 0; i < music_list.size(); i++){
				music = music_list.get(i);
				if (music.getSelected()) {
					PlaylistGroup.getInstance(mContext).add(music);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public  void printData(){
	}
	
	/**
	 * The log line reads group 0 and throws on an empty library; the catch then returns the empty
	 * list.
	 */
	public ArrayList<MusicGroup> getGroup(int sortType){
		ArrayList<MusicGroup> group_list = new ArrayList<MusicGroup>();
		try {
			Music m;
			for (int i = 0; i < music_list.size(); i++){
				m = music_list.get(i);
				addToGroup(group_list, m, sortType);
			}
			iout.println("MusicLibrary getGroup type=" + sortType
					+ "  group=" + group_list.size()
					+ " child=" + group_list.get(0).getChildCount());
			return group_list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group_list;
	}
	
	/**
	 * Only the last group is checked, so runs are built from consecutive tracks; albums A, A, B, A
	 * give the groups [A, A], [B], [A].
	 */
	public void addToGroup(ArrayList<MusicGroup> group_list, Music music, int groupType){
		try {
			if (group_list.size() == 0){
				MusicGroup group = new MusicGroup(groupType);
				group.add(music);
				group_list.add(group);
			}else{
				int lastindex = group_list.size()-1;
				MusicGroup group = group_list.get(lastindex);
				if (group.atTheGroup(music)) {
					group.add(music);
					group_list.set(lastindex, group);
				}else{
					MusicGroup group1 = new MusicGroup(groupType);
					group1.add(music);
					group_list.add(group1);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Cancelling before reset keeps the old thread from adding to the cleared list. The begin
	 * broadcast is sent after start, so receivers may get search-add messages first.
	 */
	public  void searchDatabase(String path){
		try {
			searchCancel();
			reset();
			mSearchThread = new SearchDBThread(path);
			mSearchThread.start();
			new MusicBroadcast(mContext).sendSearchBegin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public  void searchFiles(String path){
		try {
			searchCancel();
			reset();
			mSearchThread = new SearchFilesThread(path);
			mSearchThread.start();
			new MusicBroadcast(mContext).sendSearchBegin();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks the calling thread until the running search ends. bCancel is set before interrupt so
	 * that both loops stop even when the interrupt is swallowed.
	 */
	public  void searchCancel(){
		try {
			iout.println("MusicLibrary searchCancel b");
			if (mSearchThread != null) {
				bCancel = true;
				mSearchThread.interrupt();
				mSearchThread.join();
				mSearchThread = null;
				new MusicBroadcast(mContext).sendSearchCancel();
				iout.println("MusicLibrary searchCancel e");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared after the join so that the next search thread is not stopped at once.
		bCancel = false;
	}
}
