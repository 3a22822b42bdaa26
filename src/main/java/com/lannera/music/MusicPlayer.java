/*
 * Plays one local audio file at a time through a single MediaPlayer. It asks the shared
 * PlaylistGroup for the next or previous Music according to the current play mode. It announces
 * start, pause, stop, completion, errors, position and volume changes through MusicBroadcast. The
 * constructor registers a volume-change receiver and starts a background thread that reports the
 * playing position once per second while the static isRun flag is true. exit ends that loop, frees
 * the player, clears the singleton and unregisters the receiver, so the next getInstance builds a
 * fresh instance.
 */
package com.lannera.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.lannera.utility.iout;

import java.io.File;
import java.io.IOException;

public class MusicPlayer implements Runnable {
	/**
	 * getPlayState returns STATE_ERROR whenever no MediaPlayer exists, so 0 also covers "nothing
	 * loaded yet" and "stopped".
	 */
	public final static int STATE_ERROR	 		 = 0;
	public final static int STATE_PLAYING 		 = 0x01;
	public final static int STATE_NOTPLAYING 		 = 0x02;

	/**
	 * setPlaymode accepts only values 2 through 4, and PlaylistGroup switches on these to pick its
	 * next index.
	 */
	public final static int PLAYMODE_SHUFFLE     = 0x02; // 随即播放
	public final static int PLAYMODE_REPEAT      = 0x03; // 列表播放
	public final static int PLAYMODE_SINGLEREPEAT= 0x04; // 单曲播放

	/**
	 * Static so the polling loop in run sees the change made by exit; the constructor sets it back
	 * to true before starting a new thread.
	 */
	public static Boolean isRun = true;
	/**
	 * Written only by the polling thread, so it can trail the real player state by up to one
	 * second.
	 */
	public static Boolean playing = false;

	// MsgProcDefine------------------------------------------------------------------------------------------
	public final static int MESSAGE_MUSIC_COMPLETED	= 0;
	public final static int MESSAGE_MUSIC_POSITION	= 1;
	
	public final static int STARTED		= 0;
	public final static int FINISHED	= 1;
	// End----------------------------------------------------------------
	
	private static MusicPlayer g_MusicPlayer = null;

	private Context mContext = null;
	private MediaPlayer player = null;
	
	private Music mMusic = null;
	
	private int playmode = PLAYMODE_SHUFFLE;
	
	private MyVolumeReceiver mVolumeReceiver;
	private int maxVolume;
	private int currentVolume;
	private AudioManager audioManager;
	
	/**
	 * Starts true when the music stream volume is 0 at construction; afterwards it changes only
	 * through exchangeMute, not on volume broadcasts.
	 */
	private boolean bMute = false;
	
	/**
	 * Synchronized so two callers cannot each construct an instance, since each construction
	 * registers a receiver and starts a polling thread.
	 */
	public static synchronized MusicPlayer getInstance(Context context)
	{
		if(g_MusicPlayer == null) {
			g_MusicPlayer = new MusicPlayer(context);
		}		
		return g_MusicPlayer;
	}
	
	public MusicPlayer(Context context)
	{
		mContext = context;
		isRun = true;
		
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    if(currentVolume == 0)
	    	bMute = true;
	    mVolumeReceiver =new MyVolumeReceiver();
	    //注册广播接收者mVolumeReceiver接收系统音量改变的广播
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("android.media.VOLUME_CHANGED_ACTION");
	    // From here on, system volume changes refresh currentVolume and are rebroadcast by
	    // MyVolumeReceiver.
	    mContext.registerReceiver(mVolumeReceiver, filter);
	    
		// The thread runs this object's run loop and keeps going until isRun becomes false.
		new Thread(this).start();
	}
	
	public void exit() {
		iout.println("MusicService onDestroy");
		try {
			// The polling thread notices this only after finishing its current one-second sleep;
			// clearing the singleton lets getInstance create a new player later.
			isRun = false;
			g_MusicPlayer = null;

			if (player != null) {
				player.release();
				player = null;
			}
			
			mContext.unregisterReceiver(mVolumeReceiver);
		} catch (Exception e) {
			iout.println("onDestroy Exception");
		}
	}	
	
    /**
     * Resumes the loaded MediaPlayer if one exists (for example after pause), otherwise loads the
     * playlist's next track for the current mode; any exception yields false.
     */
    public boolean play() {
		boolean r = false;
		try {
			if (player != null) {
				player.start();
				r = true;
			} else {
				Music music = PlaylistGroup.getInstance(mContext).getNext(playmode);
				r = playMusic(music);
			}
		} catch (Exception e) {
		}
		return r;
	}

    public boolean pause() {
		boolean r = false;
		try {

			if (player != null) {
				player.pause();
				MusicBroadcast broadcast = new MusicBroadcast(mContext);
				broadcast.sendPause(mMusic);
				r = true;
			}
		} catch (Exception e) {
		}
		return r;
	}
	
    /**
     * Releasing the player rather than pausing it means a later play starts the next playlist
     * track instead of resuming; it returns true even when nothing was playing.
     */
    public boolean stop() {
		try {
			if (player != null) {
				player.release();
				player = null;
				MusicBroadcast broadcast = new MusicBroadcast(mContext);
				broadcast.sendStop(mMusic);
			}
		} catch (Exception e) {
		}
		return true;
	}
	
    public Music getCurrentMusic() {
		return mMusic;
	}
	
    public boolean playNext()
    {
		Music music = PlaylistGroup.getInstance(mContext).getNext(playmode);
		return playMusic(music);
    }
    
    public boolean playPrev()
    {
		Music music = PlaylistGroup.getInstance(mContext).getPrev(playmode);
		return playMusic(music);
    }
    
    public boolean setPlaymode(int nmode)
    {
    	boolean b = false;
    	// Values outside 2..4 leave the mode unchanged and return false.
    	if (nmode >= PLAYMODE_SHUFFLE && nmode <= PLAYMODE_SINGLEREPEAT) {
			playmode = nmode;
			b = true;
		}
    	return b;
    }

    public int getPlayState() {
		int state = STATE_ERROR;
		try {
			if (player != null) {
				if (player.isPlaying())
					state = STATE_PLAYING;
				else
					state = STATE_NOTPLAYING;
			}
		} catch (Exception e) {
		}
		return state;
	}    

    public synchronized void seekTo(int position){
		try{
			if(player != null){
				// position is a percentage: for a 200000 ms track and position 25, this seeks to
				// 200000*25/100 = 50000 ms. Multiplying before dividing keeps the integer result
				// exact. Playback then starts even if it was paused.
				player.seekTo(player.getDuration() * position / 100);
				player.start();
			}
		}catch (Exception e) {
		}
    }

    /**
     * Synchronized with seekTo so a seek cannot reach a player that is being released and replaced
     * here; a null Music returns false and leaves the current track playing.
     */
    public synchronized boolean playMusic(Music music)
    {
    	boolean result = false;
    	
    	if(music == null)
    		return result;
    	
		try {
			// The old player is released first so at most one MediaPlayer holds audio resources at
			// a time.
			if (player != null) {
				player.release();
				player = null;
			}

			iout.println("playMusic music="+music.getName());
			String path = music.getUrl();
	        File file = new File(path);
	        if(file.exists()){
	        	Uri myUri = Uri.parse(path);
	        	// The stream type and data source must be set before the blocking prepare, and
	        	// start is valid only after prepare returns.
	        	player = new MediaPlayer();
	        	player.reset();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(mContext, myUri);
				player.prepare();
				player.start();
	        }
	        // Stores the track length in milliseconds on the Music before it is sent with
	        // sendStart.
	        music.setTime(player.getDuration());
	        mMusic = music;
			// On completion the playlist advances with the mode in effect at that moment, so
			// SINGLEREPEAT replays the same track and other modes move on. Re-entering playMusic
			// releases this finished player.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// 回调操作
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						MusicBroadcast broadcast = new MusicBroadcast(mContext);
						broadcast.sendCompleted(mMusic);
						Music music = PlaylistGroup.getInstance(mContext).getNext(playmode);
						playMusic(music);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// A playback error broadcasts an empty error text and then moves to the next track,
			// the same way completion does.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					MusicBroadcast broadcast = new MusicBroadcast(mContext);
					broadcast.sendPlayError("");
					Music music = PlaylistGroup.getInstance(mContext).getNext(playmode);
					playMusic(music);
					return false;
				}
			});
			MusicBroadcast broadcast = new MusicBroadcast(mContext);
			broadcast.sendStart(mMusic);
			
			result = true;

		} catch (IllegalArgumentException e) {
			iout.println("playMusic IllegalArgumentException");
		} catch (SecurityException e) {
			iout.println("playMusic SecurityException");
		} catch (IllegalStateException e) {
			iout.println("playMusic IllegalStateException");
		} catch (IOException e) {
			iout.println("playMusic IOException");
			// The player was created but setDataSource or prepare failed, so it is released rather
			// than kept half-initialised.
			player.release();
			player = null;
		} catch (Exception e) {
			iout.println("playMusic Exception");
		}
		
    	return result;
    }

    public boolean getMute()
    {
    	return bMute;
    }
    
    /**
     * Toggles the cached flag, applies it to the music stream and returns the new state.
     */
    public boolean exchangeMute()
    {
    	bMute = !bMute;
    	iout.println("exchangeMute A bMute="+bMute);
    	audioManager.setStreamMute(AudioManager.STREAM_MUSIC, bMute);
    	iout.println("exchangeMute B bMute="+bMute);
    	return bMute;
    }
    
    public int getMaxVolume(){
    	return maxVolume;
    }
    
    public int getCurrentVolume(){
    	// A cached value, updated only at construction and in MyVolumeReceiver.
    	return currentVolume;
    }
    
    public int setVolume(int value)
    {
	    // Values above the stream maximum are clamped, and the clamped value is what gets
	    // returned.
	    if (value > maxVolume)
	    	value = maxVolume;
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_ALLOW_RINGER_MODES);
	    
	    return value;
    }
    
    public int getVolumeProgress() 
    {
    	// Volume as a percentage of the maximum: 7 of 15 gives 7*100/15 = 46, truncated by integer
    	// division.
    	return (currentVolume * 100/maxVolume);
    }
    
    public int addVolume()
    {	    	
    	// Reads the live stream volume instead of the cached currentVolume and raises it one step,
    	// capped at maxVolume; 15 of 15 stays 15.
    	int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    value++;
	    if (value > maxVolume)
	    	value = maxVolume;
	    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, AudioManager.FLAG_ALLOW_RINGER_MODES);
	    
	    return value;
    }
    
    @Override
    public void run() 
    {
		while(isRun){
			try{	
				// Sleeping first means the first report comes about one second after start; each
				// cycle broadcasts the position in milliseconds only while the player is playing.
				Thread.sleep(1000);  
				if(player != null){
					if( player.isPlaying()){
						MusicBroadcast broadcast = new MusicBroadcast(mContext);
						broadcast.sendPosition(mMusic,player.getCurrentPosition());
						playing = true;
					}else{
						playing = false;
					}
				}
				
			}catch (InterruptedException e) {
				iout.println("run InterruptedException");
			}catch(Exception e){
				iout.println("run Exception");
				e.printStackTrace();
			}
		}
	}
    
	// 广播接收者
	private class MyVolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 音量变化时广播当前音量
			if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				// The new level is both cached for getCurrentVolume and rebroadcast to listeners.
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 当前的媒体音量
				MusicBroadcast broadcast = new MusicBroadcast(mContext);
				broadcast.sendVolumeChanged(currentVolume);
			}
		}
	}	
	
}
