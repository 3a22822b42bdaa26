/*
 * Collects playable video files into two lists, one filled from an internal root and one from an
 * external root, and serves them one at a time from whichever list is active. A search runs on a
 * background thread, either walking directories (SearchFilesThread) or querying the MediaStore
 * video table (SearchDBThread). Each hit goes through add, which stores it, can also push it to
 * the playlist singleton, and broadcasts it. When a search ends, the external list becomes active
 * if it has entries, otherwise the internal one, and the active list's selected videos are copied
 * into the playlist. A new search first cancels and joins the previous worker, then clears all
 * state.
 */
package com.lannera.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video.Media;
import android.text.TextUtils;

import com.lannera.data.DataManager;
import com.lannera.utility.iout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoLibrary {
	/**
	 * Static, so the context given to the most recently constructed instance is the one every
	 * instance and both search threads use.
	 */
	private static Context mContext;
	/**
	 * isVideo matches these markers against an upper-cased path, so they must stay upper case and
	 * keep the leading dot.
	 */
	public static String VIDEOTYPE_MP4="."+"MP4";
	public static String VIDEOTYPE_3GP="."+"3GP";
	public static String VIDEOTYPE_MPG="."+"MPG";
	public static String VIDEOTYPE_AVI="."+"AVI";
	public static VideoLibrary gVideoLibrary=null;
	/**
	 * Only one search worker is tracked; searchCancel interrupts and joins it.
	 */
	private static Thread mSearchThread=null;
	/**
	 * Read by the directory walk at every entry; it is what stops the recursion, since each level
	 * swallows the interrupt itself.
	 */
	private static boolean bCancel=false;

	private List<Video> vlistInter=null;
	private List<Video> vlistExtend=null;
	
	/**
	 * Position in the active list; -1 means nothing has been served yet, so the pre-increment in
	 * getNextFile yields 0 on the first call.
	 */
	private int currentIndex=-1;	
	/**
	 * True selects the internal list, false the external one; get, set, getVideoCount, getNextFile
	 * and getFile all index whichever list this picks.
	 */
	private boolean bUseInter=false;
	/**
	 * When true, add also appends each new hit to the playlist while a search is still running.
	 */
	private boolean notifyPlaylist=false;
	
	public VideoLibrary(Context context){
		mContext=context;
		vlistInter=new ArrayList<Video>();	
		vlistExtend=new ArrayList<Video>();
	}
	
	/**
	 * Lazily creates the shared instance; the context of the first call is kept and later contexts
	 * are ignored.
	 */
	public static synchronized VideoLibrary getInstance(Context context) {
		if (gVideoLibrary == null) {
			gVideoLibrary = new VideoLibrary(context);
		}
		return gVideoLibrary;
	}
	
	public void notifyPlaylist(boolean notify) {
		notifyPlaylist=notify;
	}
	
	public synchronized void reset(){
		vlistInter.clear();	
		vlistExtend.clear();
		bUseInter=false;
		currentIndex=-1;
	}
	
	/**
	 * Switching lists invalidates the cursor and rebuilds the playlist from the newly active list.
	 */
	public synchronized void selectRoot(boolean bInter) {
		bUseInter=bInter;
		currentIndex=-1;
		syncToPlaylist();
	}
    
	private synchronized void checkUSB(){
		boolean binter=bUseInter;
		if(vlistExtend.size()>0){
			for(int i=0;i<vlistExtend.size();i++)
			{
				Video video=vlistExtend.get(i);
				File f=new File(video.getUrl());
				if(f.exists()){
					bUseInter=false;
					break;
				}
			}	
		}
		currentIndex=-1;
	}
    
	/**
	 * Called from the search thread; synchronization keeps it from interleaving with the other
	 * synchronized readers. Any exception is swallowed, so a failure in the playlist or broadcast
	 * step still leaves the video stored.
	 */
	private synchronized void add(boolean bInter,Video video){
		try{
			video.print();
			if(bInter)
				vlistInter.add(video);
			else
				vlistExtend.add(video);
			if(notifyPlaylist)
				VideoPlaylistGroup.getInstance(mContext).add(video);
			new VideoBroadcast(mContext).sendSearchAdd(video);
		}catch(Exception e) {	
		}
	}
    
	/**
	 * Indexes the active list only; returns null when the index is out of range or both lists are
	 * empty.
	 */
	public synchronized Video get(int index){
		try{
			if(hasVideo()){
				Video video=new Video();
				if(!bUseInter){
					if(index>=0&&index<vlistExtend.size())
						return vlistExtend.get(index);
				}
				else{
					if(index>=0&&index<vlistInter.size())
						return vlistInter.get(index);
				}
			}
		}catch(Exception e) {
			return null;
		}
		return null;
	}
    
	/**
	 * Out-of-range indices are ignored silently, and the list size never changes here.
	 */
	public synchronized void set(int index,Video video) {
		try {
			if (!bUseInter) {
				if (index >= 0 && index < vlistExtend.size())
					vlistExtend.set(index, video);
			} else if (index >= 0 && index < vlistInter.size())
				vlistInter.set(index, video);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The playlist is cleared first, so afterwards it holds only the selected videos of the active
	 * list, in list order.
	 */
	public synchronized void syncToPlaylist(){
		try{
			Video video;
			VideoPlaylistGroup.getInstance(mContext).clear();
			if(bUseInter){
				for(int i=0;i<vlistInter.size();i++)
				{
					video=vlistInter.get(i);
					if(video.getSelected())
						VideoPlaylistGroup.getInstance(mContext).add(video);
				}
			}
			else{
				for(int i=0;i<vlistExtend.size();i++)
				{
					video=vlistExtend.get(i);
					if(video.getSelected())
						VideoPlaylistGroup.getInstance(mContext).add(video);
				}
			}	
		}catch(Exception e) {
		}
	}

	/**
	 * True if either list has entries, not only the active one.
	 */
	public synchronized boolean hasVideo(){
		try{
			return vlistInter.size()>0||vlistExtend.size()>0?true:false;
		}catch(Exception e){
			return false;
		}
	}
    
	public synchronized int getVideoCount(){
		try{
			if(bUseInter){
				return vlistInter!=null?vlistInter.size():0;
			}
			else{
				return vlistExtend!=null?vlistExtend.size():0;
			}
		}catch(Exception e){
			return 0;
		}
	}
    
	/**
	 * Walks the active list cyclically. Example with three external videos and currentIndex 2: it
	 * becomes 3, wraps to 0, and entry 0 is returned if its file still exists.
	 */
	public synchronized Video getNextFile(){
		try{
			if(hasVideo()){
				currentIndex++;
				Video video;
				if(!bUseInter){
					if(currentIndex>=vlistExtend.size())currentIndex=0;
					video=vlistExtend.get(currentIndex);
					File f=new File(video.getUrl());
					if(f.exists()) return video;
					else{
						// The file at the cursor is gone, so the first external entry whose file
						// exists is returned instead and the cursor moves to it.
						for(int i=0;i<vlistExtend.size();i++){
							video=vlistExtend.get(i);
							f=new File(video.getUrl());
							if(f.exists()){
								currentIndex=i;
								return video;
							}
						}
						// No external file exists, so playback falls back to the internal list;
						// selectRoot resets the cursor to -1, hence it is set to 0 here before
						// falling through to the internal branch.
						selectRoot(true);
						currentIndex=0;
					}
				}
				// Internal entries are returned without checking that their files exist.
				if(currentIndex>=vlistInter.size())currentIndex=0;
				video=vlistInter.get(currentIndex);
				return video;
			}
		}catch(Exception e){
			return null;
		}
		return null;
	}
    
	/**
	 * Moves the cursor to the first entry of the active list with the same URL and returns the
	 * argument itself, not the stored entry; null if no URL matches.
	 */
	public synchronized Video getFile(Video video){
		try{
			if(hasVideo()){
				if(!bUseInter){
					for(int i=0;i<vlistExtend.size();i++)
						if(TextUtils.equals(vlistExtend.get(i).getUrl(),video.getUrl())){
							currentIndex=i;
							return video;
						}
				}
				else{
					for(int i=0;i<vlistInter.size();i++)
						if(TextUtils.equals(vlistInter.get(i).getUrl(),video.getUrl())){
							currentIndex=i;
							return video;
						}
				}
			}
		}catch(Exception e){
			return null;
		}
		return null;
	}

	public void printData(){
		try{
			for(int i=0;i<vlistInter.size();i++)
				iout.println("VideoLibrary "+" vlistInter name="+vlistInter.get(i).getUrl());
			for(int i=0;i<vlistExtend.size();i++)
				iout.println("VideoLibrary "+" vlistExtend name="+vlistExtend.get(i).getUrl());
			iout.println("VideoLibrary "+" currentIndex="+currentIndex);
		}catch(Exception e){
		}			
	}
    
	/**
	 * Tries the external video folder first, then the internal one; returns an empty string if
	 * neither file exists.
	 */
	public static String findVideoFile(String sPath) {
		try {
			String sFilePath = DataManager.getExternalVideoPath() + "/" + sPath;
			if(sFilePath.length()>0){
				File f=new File(sFilePath);
				if(f.exists())
					return sFilePath;
			}	
			sFilePath = DataManager.getInternalVideoPath() + "/" + sPath;
			if(sFilePath.length()>0){
				File f=new File(sFilePath);
				if(f.exists())
					return sFilePath;
			}	
		}catch(Exception e){
		}
		return "";
	}
	
	/**
	 * Cancel must come before reset so the old worker cannot add into lists being cleared. The
	 * caller returns while the query runs.
	 */
	public void searchDatabase(String path1,String path2,boolean bwait){
		try {
			searchCancel();
			reset();
			mSearchThread = new SearchDBThread(path1,path2);
			mSearchThread.start();
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public class SearchDBThread extends Thread {
		String mPath1,mPath2;
		public SearchDBThread(String path1,String path2){
			mPath1=path1;
			mPath2=path2;
		}

		public void run() {
			try {
				iout.println("VideoLibrary "+"SearchDBThread: BEGIN!!!"+" mPath2="+mPath2);
			  	// Only the second path is matched, and every hit goes into the internal list.
			  	GetVideoFiles(true,mPath2);
			  	if(vlistExtend.size()>0)
					selectRoot(false);
			  	else if(vlistInter.size()>0)
			  		selectRoot(true);
				// The one-millisecond sleep is an interruption point; a cancel arriving here skips
				// the end broadcast.
				sleep(1);
				new VideoBroadcast(mContext).sendSearchEnd();
			}catch (InterruptedException e) {
			}catch (Exception ex){
				ex.printStackTrace();
			}
			iout.println("VideoLibrary "+"SearchDBThread: END!!!");
		}
		private void GetVideoFiles(boolean binter,String sPath){
			try {
				ContentResolver cr = mContext.getContentResolver();
				if(cr==null)return;
				// Queries every video row on the external media volume in the provider's default
				// order; the path filter is applied row by row below.
				Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null,null, null,Media.DEFAULT_SORT_ORDER);
				if(cursor==null)return;
				if (cursor.moveToFirst()) {
					do {					
						int column_index=cursor.getColumnIndexOrThrow(Media.DATA);						
						String path=cursor.getString(column_index);
						iout.println("VideoLibrary "+"SearchDBThread: "+path);
						// The stored path is lower-cased but sPath is not, so only a lower-case
						// sPath can match.
						if(path.toLowerCase().indexOf(sPath)>=0)
						{
							column_index=cursor.getColumnIndexOrThrow(Media._ID);
							int id=cursor.getInt(column_index);
							column_index=cursor.getColumnIndexOrThrow(Media.TITLE);
							String title=cursor.getString(column_index);
							column_index=cursor.getColumnIndexOrThrow(Media.ALBUM);
							String album=cursor.getString(column_index);
							column_index=cursor.getColumnIndexOrThrow(Media.ARTIST);
							String artist=cursor.getString(column_index);
							column_index=cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
							String displayname=cursor.getString(column_index);
							column_index=cursor.getColumnIndexOrThrow(Media.MIME_TYPE);
							String mimetype=cursor.getString(column_index);
							column_index=cursor.getColumnIndexOrThrow(Media.DURATION);
							// Duration is read as an int and widened to long.
							long duration=cursor.getInt(column_index);
							column_index=cursor.getColumnIndexOrThrow(Media.SIZE);
							long size=cursor.getLong(column_index);
							boolean bvideo=isVideo(path);
							if(bvideo){
								// Drops the last four characters, a dot and a three-letter
								// extension: clip.mp4 becomes clip.
								displayname=displayname.substring(0,displayname.length()-4);
								
								Video video=new Video(id,title,album,artist,displayname,mimetype,path,size,duration,true);
								add(binter,video);
							}
						}
					} while (cursor.moveToNext());
				}                 
			}catch(Exception e) {		
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Blocks until the walk finishes when bwait is true.
	 */
	public void searchFiles(String path1,String path2,boolean bwait){
		try {
			searchCancel();
			reset();
			mSearchThread = new SearchFilesThread(path1,path2);
			mSearchThread.start();
			if (bwait)
				mSearchThread.join();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
	/**
	 * Sets the shared cancel flag, interrupts the worker and waits for it before broadcasting the
	 * cancel. The flag is cleared afterwards, even on failure, so the next search can run.
	 */
	public void searchCancel(){
		try {
			if (mSearchThread != null) {
				bCancel = true;
				mSearchThread.interrupt();
				mSearchThread.join();
				mSearchThread = null;
				new VideoBroadcast(mContext).sendSearchCancel();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
		bCancel = false;
	}	
	
	public class SearchFilesThread extends Thread {
		String mPath1,mPath2;
		public SearchFilesThread(String path1,String path2){
			mPath1=path1;
			mPath2=path2;
		}

		public void run() {
			try {
				iout.println("VideoLibrary "+"SearchFilesThread: BEGIN!!! ");
				// The external root is walked before the internal one, and the external list is
				// preferred afterwards whenever it found anything.
				GetVideoFiles(false,mPath1);
				GetVideoFiles(true,mPath2);
				if(vlistExtend.size()>0)
					selectRoot(false);
			  	else if(vlistInter.size()>0)
			  		selectRoot(true);
				sleep(1);
				printData();
				new VideoBroadcast(mContext).sendSearchEnd();
			}catch (InterruptedException e) {
			}catch (Exception ex){
				ex.printStackTrace();
			}
			iout.println("VideoLibrary "+"SearchFilesThread: END!!!");
		}
		private void GetVideoFiles(boolean binter,String Path)
		{
			try {	
				File[] files = new File(Path).listFiles();
				// listFiles gives null for a missing or unreadable directory, which ends this
				// branch.
				if(files==null||bCancel)return;
				for (int i = 0; i < files.length; i++) {
					if(bCancel)return;
					File f = files[i];
					if (f.canRead()) {
						if (f.isFile()) {
							if (isVideo(f.getName())){
								Video video=new Video();
								video.setUrl(f.getAbsolutePath());
								add(binter,video);
							}
						} else if(f.isDirectory()){
							GetVideoFiles(binter,f.getPath());
						}
						// sleep throws if the thread was interrupted; the catch below ends only
						// this level, and the parent stops at its next bCancel check.
						sleep(1);
					}
				}
			}catch (Exception e) {
			}	
		}
	}	
	
	/**
	 * Case-insensitive test that one of the four markers appears anywhere in the string, so a.mp4
	 * and b.AVI both match.
	 */
	public static boolean isVideo(String path){
		return path.toUpperCase().contains(VIDEOTYPE_MP4)||path.toUpperCase().contains(VIDEOTYPE_3GP)||
				path.toUpperCase().contains(VIDEOTYPE_MPG)||path.toUpperCase().contains(VIDEOTYPE_AVI)?true:false;
	}
}
