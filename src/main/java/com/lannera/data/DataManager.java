/*
 * Keeps the app's process-wide data state: the logged-in user and session timing, remembered login
 * settings in SharedPreferences, the live list of workout pieces, the parsed challenge, formula,
 * coach and role XML data, and helpers that build storage paths. Construction starts a loading
 * thread that initialises version info, reads preferences and opens the database, then broadcasts
 * init-over. Login, logout and user edits go through DatabaseInterface and are announced with
 * DataBroadcast. The Runnable loop logs out an idle user, and exit() saves preferences, logs out
 * and ends that loop. Each XML set is read from an internal copy refreshed from external storage,
 * or else from a bundled asset.
 */
package com.lannera.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.lannera.data.database.DatabaseInterface;
import com.lannera.machine.MachineManager;
import com.lannera.music.MusicLibrary;
import com.lannera.music.MusicPlayer;
import com.lannera.utility.MD5Encrypt;
import com.lannera.utility.iout;
import com.lannera.utility.utility;
import com.lannera.version.iVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataManager implements Runnable{

	/**
	 * Result codes returned by login, addUser and getServerTime; zero means success and every
	 * failure is negative.
	 */
	public final static int ERROR_OK = 0;
	public final static int ERROR_DB_CONNECT = -1;
	public final static int ERROR_DB_NOUSER = -2;
	public final static int ERROR_DB_PWD = -3;
	public final static int ERROR_DB_EXISTUSER = -4;
	
	public final static int ERROR_DB_OTHER = -100;
    
	/**
	 * Idle limit in seconds; it is compared with values from utility.getBootTimeMillis() divided
	 * by 1000, so 600 means ten minutes.
	 */
	public  final static long LOGIN_TIMEOUT    = 600;
	/**
	 * Name of the SharedPreferences file read by getCutomeData and written by saveCutomeData.
	 */
	public  final static String TREADMILL_DATA = "treadmill_data"; 
	public  final static String SDCARD_LABLE   = "usb_storage"; 

	
	/**
	 * Set by exit() and polled once a second by run(); once it is true the idle-logout loop ends.
	 */
	private boolean bExit = false;
	private User user = null;
	

	
	/**
	 * Session state written by login and logout. timeLogin and timeTouch hold seconds (boot
	 * milliseconds / 1000) and are reset to 0 on logout.
	 */
	private boolean bLogined = false;
	private long timeLogin    = 0;
	private long timeTouch = 0;
	/**
	 * Static, so it holds the context of the most recently constructed instance and is shared by
	 * the static path helpers and the loading thread.
	 */
	private static Context mContext;
	/**
	 * Remembered login fields, filled from preferences by getCutomeData and changed by rememberMe.
	 */
	private boolean bRemember = false;
	private String rUserName = "";
	private String rPassword = "";
	/**
	 * Timestamp string of the last saveCutomeData call; getPrivateTime parses it back into a Date.
	 */
	private String SystemTime = ""; 

	public static DataManager gDataManager = null;
	
	/**
	 * Fixed to local mode; the loading thread passes it to DatabaseInterface.initDB.
	 */
	private final int DBMode = DatabaseInterface.DB_MODE_LOCAL;

	/**
	 * Name of the folder created under the external storage root; init can replace it, so paths
	 * built before init use the default name.
	 */
	private static String AppName = "treadmill";
	private static String main_background_name = "mainbackround.png";
	private static String launch_background_name = "launchbackround.png";

	/**
	 * The lock on the class makes creation happen once even when several threads call this first.
	 * The constructor's loading thread also calls this method, and it blocks on the same lock
	 * until gDataManager is assigned, so it gets this instance.
	 */
	public synchronized static DataManager getInstance(Context context){
		if(gDataManager==null){
			gDataManager = new DataManager(context);
		}
		return gDataManager;
	}
	

	/**
	 * Creates an empty User so getUser is never null before login, then starts LoadingThread. The
	 * thread runs on its own, so preferences and the database may not be ready when the
	 * constructor returns; callers wait for the init-over broadcast.
	 */
	public DataManager(Context context){
		try{
			iout.println("DataManager DataManager-----" );
			mContext = context;
			bExit = false;	
			user = new User();
			
			LoadingThread loading = new LoadingThread();
			loading.start();
		}catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only the application name is stored; it changes the folder that getExternalPath creates and
	 * returns from then on.
	 */
	public void init(int ringid,String appname){
		try{
			AppName = appname;
			
			iout.println("DataManager init appname=" + AppName );
		}catch (Exception e) {
            e.printStackTrace();
        }
	}

	public int getDBMode(){
		return DBMode;
	}

    /**
     * The directory is made if it is absent, but the path is returned whether or not mkdirs
     * succeeds, so callers only see a non-empty string.
     */
    public static String getInternalPath(){
    	String rootpath = "";
    	
    	try{
    		File fd = new File("/system/media/treadmill"); 
			if(!fd.exists()){ 
				fd.mkdirs();
			}
			rootpath = fd.toString();

    	}catch (Exception e) {
            e.printStackTrace();
        }
        return rootpath;
    }


    /**
     * Tries /mnt/usb_storage, then /mnt/external_sd, then the platform's external storage
     * directory, and uses the first one that exists. AppName is then appended and created, for
     * example /mnt/usb_storage/treadmill. Returns "" when no root exists or an exception occurs,
     * and the derived external helpers check for that.
     */
    public static String getExternalPath(){
    	
    	try{
			File sdpath = new File("/mnt/usb_storage");
			if(!sdpath.exists()){
				
				sdpath = new File("/mnt/external_sd");
				
			}
			if(!sdpath.exists()){
				
				sdpath = Environment.getExternalStorageDirectory();

			}
			if(sdpath!= null && sdpath.exists()){
				File fd = new File(sdpath.toString() + "/" + AppName); 
				if(!fd.exists()){ 
					fd.mkdirs();
				}
				return fd.toString();
			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getInternalWritePath(){
    	String rootpath = "";
    	
    	try{
    		File fd = new File("/mnt/sdcard/treadmill"); 
			if(!fd.exists()){ 
				fd.mkdirs();
			}
			rootpath = fd.toString();

    	}catch (Exception e) {
            e.printStackTrace();
        }
        return rootpath;
    }
    
    /**
     * Unlike getExternalPath, this one appends no app folder and creates nothing. The first two
     * roots must also be readable, while the platform directory only has to exist.
     */
    public static String getExternalRootPath(){
    	
    	try{
    		
    			File sdpath = new File("/mnt/usb_storage");
    			if(sdpath.exists() && sdpath.canRead()){
    				return sdpath.toString();
    			}
    				
				sdpath = new File("/mnt/external_sd");
				if(sdpath.exists() && sdpath.canRead()){
					return sdpath.toString();
    			}
				
				sdpath = Environment.getExternalStorageDirectory();
				if(sdpath!= null && sdpath.exists()){
					return sdpath.toString();
    			}
    			
    	}catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    
    /**
     * This and the other external subfolder helpers follow the same rule: an empty base path gives
     * "", otherwise the subfolder is created under it and returned.
     */
    public static String getExternalDataPath(){
    	
    	try{
    		    String ss = getExternalPath();
    			if(ss.length()>0){
    				File fd = new File(ss + "/data"); 
    				if(!fd.exists()){ 
    					fd.mkdirs();
    				}

    				return fd.toString();
    			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getExternalDataPathX(){
    	return "/data/data/com.syvoto.treadmill";
    }

    
    /**
     * Builds the data folder under the system media path. The result is where getReadme points and
     * where copyHelpFiles writes.
     */
    public static String getInternalDataPath(){
    	
    	try{
		    String ss = getInternalPath();
			if(ss.length()>0){
				File fd = new File(ss + "/data"); 
				if(!fd.exists()){ 
					fd.mkdirs();
				}

				iout.println("getInternalDataPath() = " + fd.toString() );
				return fd.toString();
			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
    	return "";
    }

    
    /**
     * Same as getInternalDataPath, but under the /mnt/sdcard root given by getInternalWritePath.
     */
    public static String getInternalWriteDataPath(){
    	
    	try{
		    String ss = getInternalWritePath();
			if(ss.length()>0){
				File fd = new File(ss + "/data"); 
				if(!fd.exists()){ 
					fd.mkdirs();
				}

				iout.println("getInternalWriteDataPath() = " + fd.toString() );
				return fd.toString();
			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
    	return "";
    }

    
    public static String getExternalVoicePath(){
    	try{
		    	String ss = getExternalPath();
		    	if(ss.length()>0){
		    		File fd = new File(ss + "/voice"); 
					if(!fd.exists()){ 
						fd.mkdirs();
					}
					
					iout.println("getExternalVoicePath() = " + fd.toString() );
	
					return fd.toString();
		    	}
    	}catch (Exception e) {
            e.printStackTrace();
        }
	    	return "";
    }

	private final static int ffs_number = 12;
	
    public static String getExternalPicturePath(){
    	try{
    			String ss = getExternalPath();
    			if(ss.length()>0){
    				File fd = new File(ss + "/picture"); 
    				if(!fd.exists()){ 
    					fd.mkdirs();
    				}
    				iout.println("getExternalPicturePath() = " + fd.toString() );
    				return fd.toString();
    			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
    	return "";
    }

    public static String getExternalAudioPath(){
    	try{
    			String ss = getExternalPath();
    			if(ss.length()>0){
    				File fd = new File(ss + "/audio"); 
    				if(!fd.exists()){ 
    					fd.mkdirs();
    				}
    				iout.println("getExternalAudioPath() = " + fd.toString() );
    				return fd.toString();
    			}
    	}catch (Exception e) {
            e.printStackTrace();
        }

    	return "";
    }
    

    public static String getExternalVideoPath(){
    	try{
    			String ss = getExternalPath();
    			if(ss.length()>0){
    				File fd = new File(ss + "/video"); 
    				if(!fd.exists()){ 
    					fd.mkdirs();
    				}
    				iout.println("getExternalVideoPath() = " + fd.toString() );
    				return fd.toString();
    			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
    	return "";
    }
    

    public static String getInternalVideoPath(){
    	try{
    		String ss = getInternalPath();
			if(ss.length()>0){
				File fd = new File(ss + "/video"); 
				if(!fd.exists()){ 
					fd.mkdirs();
				}

				iout.println("getInternalVideoPath() = " + fd.toString() );
				return fd.toString();
			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return "";
    }
    
	public static String getInternalPicturePath(){
    	try{
    		String ss = getInternalPath();
			if(ss.length()>0){
				File fd = new File(ss + "/picture"); 
				if(!fd.exists()){ 
					fd.mkdirs();
				}

				iout.println("getInternalPicturePath() = " + fd.toString() );
				return fd.toString();
			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return "";
    }

	public static String getInternalVoicePath(){
    	try{
    		String ss = getInternalPath();
			if(ss.length()>0){
				File fd = new File(ss + "/voice"); 
				if(!fd.exists()){ 
					fd.mkdirs();
				}

				iout.println("getInternalVoicePath() = " + fd.toString() );
				return fd.toString();
			}
    	}catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return "";
    }

	/**
	 * Keeps ERROR_DB_CONNECT when DatabaseInterface.getTime throws; otherwise returns that call's
	 * own code.
	 */
	public synchronized int getServerTime(Date time){
    	
    	int nret = ERROR_DB_CONNECT;
    
    	try{
    		nret = DatabaseInterface.getTime(time);
    	}catch (Exception e) {

        }
		
        return nret;
    }
    
    
    /**
     * The typed password goes through MD5Encrypt.createMD5 and is compared with the stored
     * Password. A null lookup means ERROR_DB_CONNECT and ID 0 means ERROR_DB_NOUSER. On a match
     * the session starts with both timers at the current second and an empty running list. nret is
     * set to ERROR_OK before setMode and the broadcast, so an exception in either still returns
     * ERROR_OK with the session already started. Any earlier exception returns ERROR_DB_CONNECT.
     */
    public synchronized int login(String username, String password){
    	
    	int nret = ERROR_DB_CONNECT;
    	 
    	try{
    		User tmpuser = DatabaseInterface.getUser(mContext,username);
    		
    		String md5Password = MD5Encrypt.createMD5(password);
    		
    		if(tmpuser==null){
    			nret = ERROR_DB_CONNECT;
    		}else if(tmpuser.ID == 0){
    			nret = ERROR_DB_NOUSER;
    		}else{
    			if(tmpuser.Password.equals(md5Password)){
    				user = tmpuser;
    		    	
    		    	// Both timers start together: the idle loop in run() measures from timeTouch,
    		    	// and isTimeout measures from timeLogin.
    		    	bLogined = true;
    		
    		    	timeLogin = (utility.getBootTimeMillis()/1000);
    		    	timeTouch = timeLogin;
    		    	clearRunningList();
    		        nret = ERROR_OK;
    		        
    		        iout.println("login Success! user.ID=" + user.ID );
    		        
    		        user.setMode(User.ModeType.MODE_NONE,1);
    		        
    		        DataBroadcast mbc = new DataBroadcast(mContext);
    		        mbc.sendLogin();
    			}else{
    				nret = ERROR_DB_PWD;
    			}
    		}
    		 
    	}catch (Exception e) {

        }
    	return nret ;
    }

    /**
     * Does nothing unless logged in. It stops the machine first, then replaces the user with a
     * fresh User, clears the timers and the running list, broadcasts logout and hides the soft
     * keyboard if the input method is active. An exception in any step sets user to null.
     */
    public synchronized boolean logout(){
    	boolean bret = false;
		try{
			if(bLogined == true){
		    	
		    	MachineManager machine = MachineManager.getInstance(mContext);
		    	machine.stop(false);
		    	
		    	user = new User();
		    	
				bLogined = false;
		    	
				timeLogin = 0;
				timeTouch = 0;
		    	clearRunningList();

		    	
		    	DataBroadcast mbc = new DataBroadcast(mContext);
		    	mbc.sendLogout();

		    	
		    	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	if (imm.isActive()) {
		    		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
		    	}
		    	iout.println("logout Success!" );
			}
		}catch (Exception e) {
			user = null;
        }
    	
        return bret;
    }
    
    
    public synchronized boolean isLogined(){
    	return bLogined ;
    }
    
    /**
     * Counts seconds from timeLogin, not timeTouch. For example, timeLogin 100 and now 701 give
     * 601 > 600, which is true while logged in.
     */
    public synchronized boolean isTimeout(){
    	long len = (utility.getBootTimeMillis()/1000) - timeLogin;
    	return (bLogined && len > LOGIN_TIMEOUT);
    }
    
    /**
     * Does nothing when logged out, so the idle timer only restarts during a session.
     */
    public void touch(){
    	if(bLogined){
    		timeTouch = (utility.getBootTimeMillis()/1000);
    	}
    }
    
    /**
     * Preferences are saved before logout. Because saveCutomeData writes the user's private data
     * only when not logged in, a logged-in user's private data is not written here. Setting bExit
     * stops the run() loop within about a second, and then music search and playback are shut
     * down.
     */
    public void exit(){
    	saveCutomeData();
    	logout();
    	bExit = true;
    	
    	MusicLibrary music = MusicLibrary.getInstance(mContext);
    	music.searchCancel();

    	MusicPlayer player = MusicPlayer.getInstance(mContext);
    	player.exit();
    	
    }
    
    private final String update_apk_name = "treadmill.apk";
    private final String update_xml_name = "treadmillupdate.xml";
    private final String challenge_xml_name = "challengedata.xml";
    private final String formula_xml_name = "formuladata.xml";
    private final String coach_xml_name = "coachdata.xml";
    private final String role_xml_name =  "roledata.xml";
    private String update_server = "http://update.example";
    
    
    /**
     * The caller's User is changed: its Password is replaced by the createMD5 result before the
     * lookup. A name matching case-insensitively gives ERROR_DB_EXISTUSER, otherwise
     * DatabaseInterface.addUser decides. A null lookup or any exception leaves ERROR_DB_OTHER.
     */
    public synchronized int addUser(User user){
    	int nret = ERROR_DB_OTHER;
    	 
    	try{
    		String m = MD5Encrypt.createMD5(user.Password);
    		user.Password = m;
    		User tmpuser = DatabaseInterface.getUser(mContext,user.Name);
    		if(tmpuser.Name.equalsIgnoreCase(user.Name)){
        		nret = ERROR_DB_EXISTUSER;
    		}else{
    			nret = DatabaseInterface.addUser(mContext,user);
    		}
    	}catch (Exception e) {
        }
    	return nret ;
    }
    
    public synchronized User getUser(){
    	return user;
    }

    /**
     * When logged in, a non-empty NewPassword is copied into Password and the user is written to
     * the database; if that write fails, -1 is returned and the held user is kept. When logged
     * out, nothing is written and the passed object becomes the held user. On success NewPassword
     * is cleared on the held object, and 0 is returned.
     */
    public synchronized int updateUser(User user){
		int nret = -1;
		
		try{
			if(bLogined == true){
				if(user.NewPassword.length()>0){
					user.Password = user.NewPassword;
				}
				if(DatabaseInterface.setUser(mContext,user)==false){
		    		return nret;
		    	}
			}
			
	    	this.user = user;
	    	if(user.NewPassword.length()>0){
	    		this.user.Password = user.NewPassword;
	    		this.user.NewPassword = "";
	    	}
	    	
	    	nret = 0;
		}catch (Exception e) {
			e.printStackTrace();
        }
		
        return nret;
    }

    /**
     * Adds the run to the user's totals in memory, then writes them to the database only while
     * logged in. Returns true whether or not the write happened; the setUser result is not
     * checked.
     */
    public boolean addOneRunData(double distance,long time,long calorie){
		boolean bret = false;
		
		try{
			if(bLogined == true){
				
				user.TotalDistance += distance;
				user.TotalTime += time;
				user.TotalCalorie += calorie;

				DatabaseInterface.setUser(mContext,user);
			}
			bret = true;
		}catch (Exception e) {
        }
		
		return bret;
	}
    
    /**
     * Appends to the in-memory list whether or not a user is logged in. The list is emptied on
     * login, on logout and by clearRunningList, and getUserPieceData returns it while the machine
     * is running.
     */
    public boolean addRunningPieceData(ExercisePiece piece){
		boolean bret = false;
		
		try{
			elist_running.add(piece);
			bret = true;
		}catch (Exception e) {
        }
		
		return bret;
	}

    /**
     * The piece is stored only while logged in; true is returned either way unless the database
     * call throws.
     */
    public boolean addPieceData(ExercisePiece piece){
		boolean bret = false;
		
		try{
			if(bLogined == true){
				DatabaseInterface.addUserPieceData(mContext,piece);
			}
			
			bret = true;
		}catch (Exception e) {
        }
		
		return bret;
   }

    
    
    /**
     * Returns null if the database call throws.
     */
    public ArrayList<String> getUserList(){
		 
   	 	ArrayList<String> list = null;
    	try {
			list = DatabaseInterface.getUserList(mContext);

    	} catch (Exception e) {

    	}
    	
    	return  list ;
    }

    public boolean delUser(User user){
		boolean bret = false;
    	 
    	try{
    		bret = DatabaseInterface.delUser(mContext,user.Name);
    	}catch (Exception e) {

        }
    	
    	return bret ;
    }
    
    /**
     * Pieces of the current workout. getUserPieceData hands this same list object to callers, so
     * they see later additions.
     */
    private  final ArrayList<ExercisePiece> elist_running = new ArrayList<ExercisePiece>();
    
    public void clearRunningList(){
    	elist_running.clear();
    }
    
    public boolean isRememberMe(){
    	return bRemember;
    }
    
    public String getRememberName(){
    	return rUserName;
    }
    
    public String getRememberPassword(){
    	return rPassword;
    }
    
    /**
     * When bremember is false, the old name and password stay in memory and are saved along with
     * the false flag. The save also updates SystemTime.
     */
    public void rememberMe(String username,String password,boolean bremember){
    	bRemember = bremember;
    	if(bremember==true){
    		rUserName = username;
    		rPassword = password;
    	}
    	saveCutomeData();
    }
    
    public String getUpdateServer(){
    	return update_server;
    }
    
    public void setUpdateServer(String server){
    	update_server = server;
    }
    
    
    public String getApkName(){
    	return update_apk_name;
    }
    
    public String getSystemApkName(){
    	return "/system/app/" + update_apk_name;
    }
    
    public String getUpdateXmlName(){
    	return update_xml_name;
    }
    
    public String getChallengeXmlName(){
    	return challenge_xml_name;
    }
    
    public String getFormulaXmlName(){
    	return formula_xml_name;
    }
    
    public String getCoachXmlName(){
    	return coach_xml_name;
    }
    
    public Date getPrivateTime(){
    	
    	return utility.stringToDateL(SystemTime);
    }
    
    /**
     * Missing keys fall back to the defaults given here, such as "guest" for the name and
     * password. It also loads the User's private data, and it is called from the loading thread
     * before the database is initialised.
     */
    public void getCutomeData() {

    	SharedPreferences pre = mContext.getSharedPreferences(TREADMILL_DATA, Context.MODE_PRIVATE);

    	rUserName = pre.getString("username", "guest");
    	rPassword = pre.getString("userpassword", "guest");
    	bRemember = pre.getBoolean("rememberme", false);
    	update_server = pre.getString("update_server", "http://update.example");
    	SystemTime = pre.getString("systemtime", "2015-06-06 10:11:22");
    	
    	user.getPrivateData(mContext);
    	
    	iout.println("getCutomeData rUserName=" + rUserName + " SystemTime=" + SystemTime);
    	
    }
    
    /**
     * Sets SystemTime to now before writing, so getPrivateTime then returns the time of this save.
     * commit() writes synchronously on the calling thread.
     */
    public void saveCutomeData() {

    	SystemTime = utility.dateToStringL(new Date());
    	
    	SharedPreferences pre = mContext.getSharedPreferences(TREADMILL_DATA, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = pre.edit();

    	editor.putString("username", rUserName);
    	editor.putString("userpassword", rPassword);
    	editor.putBoolean("rememberme", bRemember);
    	editor.putString("update_server", update_server);
    	editor.putString("systemtime", SystemTime);

    	editor.commit(); 
    	
    	if(bLogined==false){
    		user.savePrivateData(mContext);
    	}
    	
    }
    
 	/**
 	 * When day <= 0, it queries the database only while logged in. When day > 0 and the machine is
 	 * running, it returns the live running list without querying; otherwise it queries while
 	 * logged in. In every other case, and on an exception, it returns null. For example, day 0
 	 * during a workout still goes to the database.
 	 */
 	public List<ExercisePiece> getUserPieceData(int userid, int year, int month, int day ) {

 		List<ExercisePiece> elist = null;
 		
 		try{
 			
 			if(day<=0){
	 		 	if(bLogined == true){
	 				elist = DatabaseInterface.getUserPieceData(mContext,userid, year, month, day);
	 			}
 			}else{
	 			MachineManager machine = MachineManager.getInstance(mContext);
	 		 	if(machine.isStarted()){
	 		 		elist = elist_running;
	 		 	}else if(bLogined == true){
	 				elist = DatabaseInterface.getUserPieceData(mContext,userid, year, month, day);
	 			}
 			}
 			
 			
 		}catch (Exception e) {
             e.printStackTrace();
         }
 		
         return elist;
 	}
 	
    public ChallengeData challenge_data = null;
    
    public void initChallenge(){
    	
		InputStream is = null;
		
    	try{
    		String ifile           = "";
    		String efile           = "";
    		// The external copy, if present, is copied into the app's files directory first, so
    		// the internal file read next reflects it. If no internal file exists, the bundled
    		// asset of the same name is used.
    		ifile = mContext.getFilesDir().getAbsolutePath() + "/" + getChallengeXmlName();
    		efile = getExternalDataPath() + "/" +  getChallengeXmlName();
    		
    		utility.copyFile(efile, ifile);
    		
    		File fi = new File(ifile);
    		if(fi!=null && fi.exists()==true){
    			is = new FileInputStream(fi);
    		}else{
    			is = mContext.getResources().getAssets().open(getChallengeXmlName());
    		}
    		
        	if(is != null){
    			ChallengeXmlParser xparser = new ChallengeXmlParser();
    			// challenge_data is only replaced when parseXml returns, so a parse error keeps
    			// the earlier data.
    			challenge_data = xparser.parseXml(is);
    		}
    		
        	is.close();
        	
    	}catch (Exception e) {
			// On any failure the stream is closed, and the file name with the error message is
			// broadcast as an error.
			if(is!=null){
				try{
					is.close();
				}catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			iout.println("initChallenge exception=" + e.getMessage() );
    		DataBroadcast mbc = new DataBroadcast(mContext);
    		mbc.sendError( getChallengeXmlName() + " format  error : " + e.getMessage()); 

        }
    }
    
    /**
     * Looks up the unit for the current user's Sex; returns null until initChallenge has loaded
     * data.
     */
    public ChallengeUnit getChallengeUnit(int unit){
    	if(challenge_data==null){
    		return null;
    	}
    	return challenge_data.getUnit(user.Sex,unit);
    }
    
    /**
     * Source order: the private "download" directory from getDir, then the files directory, then
     * the bundled asset. The first one found is parsed for its version. Returns 0 when parsing or
     * opening fails.
     */
    public int getChallengeVersion(){
    	int nver = 0;
    	try{
    		ChallengeXmlParser xparser = new ChallengeXmlParser();
    		InputStream is = null;
    		
    		File fx = mContext.getDir("download",Context.MODE_PRIVATE);

    		File f = new File(fx.getAbsolutePath(),getChallengeXmlName());
    		if(f.exists()==true){
    			is = new FileInputStream(f);

    		}else{
    			File fi = new File(mContext.getFilesDir().getAbsolutePath(),getChallengeXmlName());
        		if(fi!=null && fi.exists()==true){
        			is = new FileInputStream(fi);
        		}else{
        			is = mContext.getResources().getAssets().open(getChallengeXmlName());
        		}
    		}
    		
    		if(is != null){
        		ChallengeData cd = xparser.parseXml(is);
        		nver = cd.getVersion();
    		}
    		is.close();
    		
    	}catch (Exception e) {
    		e.printStackTrace();
        }
    	return nver;
    }

    
    public FormulaData formula_data = null;
    
    /**
     * Same flow as initChallenge, but for the formula file: refresh the internal copy from
     * external storage, fall back to the asset, and broadcast an error on failure.
     */
    public void initFormula(){
		InputStream is = null;    
		try{
    		String ifile           = "";
    		String efile           = "";
    		ifile = mContext.getFilesDir().getAbsolutePath() + "/" +  formula_xml_name;
    		efile = getExternalDataPath() + "/" +  formula_xml_name;
    		
    		utility.copyFile(efile, ifile);
    		
    		File fi = new File(ifile);
    		if(fi!=null && fi.exists()==true){
    			is = new FileInputStream(fi);
    		}else{
    			is = mContext.getResources().getAssets().open(formula_xml_name);
    		}
    		
    		if(is != null){
    			FormulaXmlParser xparser = new FormulaXmlParser();
    			formula_data = xparser.parseXml(is);
    		}
    		
    		is.close();
    	}catch (Exception e) {
			if(is!=null){
				try{
					is.close();
				}catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			iout.println("initFormula exception=" + e.getMessage() );
    		DataBroadcast mbc = new DataBroadcast(mContext);
    		mbc.sendError(formula_xml_name + " format  error : " + e.getMessage()); 

        }
    }
    
    /**
     * These three formula accessors catch every exception, including a null formula_data before
     * initFormula, and then return null or false.
     */
    public FormulaUnit getFormulaUnit(int unit){
    	FormulaUnit u = null;
    	try{
    		u = formula_data.getUnit(unit);
    	}catch (Exception e) {

        }
    	return u;
    }
    
    public FormulaUnit updateFormulaUnit(int index,FormulaUnit fu){
    	FormulaUnit u = null;
    	try{
    		u = formula_data.updateUnit(index, fu);
    	}catch (Exception e) {

        }
    	return u;
    }

    public boolean addCustomFormulaUnit(FormulaUnit fu){
    	boolean bret = false;
    	try{
    		bret = formula_data.addUnit(fu);
    	}catch (Exception e) {

        }
    	return bret;
    }

    /**
     * Uses the same download, files directory, asset lookup order as getChallengeVersion; 0 means
     * it could not be read.
     */
    public int getFormulaVersion(){
    	int nver = 0;
    	try{
    		FormulaXmlParser xparser = new FormulaXmlParser();
    		InputStream is = null;
    		File fx = mContext.getDir("download",Context.MODE_PRIVATE);
    		
    		File f = new File(fx.getAbsolutePath(),getFormulaXmlName());
    		if(f.exists()==true){
    			is = new FileInputStream(f);
    		}else{
    			File fi = new File(mContext.getFilesDir().getAbsolutePath(),getFormulaXmlName());
        		if(fi!=null && fi.exists()==true){
        			is = new FileInputStream(fi);
        		}else{
        			is = mContext.getResources().getAssets().open(getFormulaXmlName());
        		}
    		}
    		
    		if(is != null){
        		FormulaData d = xparser.parseXml(is);
        		nver = d.getVersion();
    		}
    		is.close();
    		
    	}catch (Exception e) {
    		e.printStackTrace();
        }
    	return nver;
    }

    public CoachData coach_data = null;
    
    /**
     * Same flow as initChallenge, but for coach data; the coach accessors below return 0 or null
     * until this succeeds.
     */
    public void initCoach(){
    	
		InputStream is = null;
    	
    	try{
    		
    		String ifile           = "";
    		String efile           = "";
    		ifile = mContext.getFilesDir().getAbsolutePath() + "/" +  getCoachXmlName();
    		efile = getExternalDataPath() + "/" +  getCoachXmlName();
    		
    		utility.copyFile(efile, ifile);
    		
    		File fi = new File(ifile);
    		if(fi!=null && fi.exists()==true){
    			is = new FileInputStream(fi);
    		}else{
    			is = mContext.getResources().getAssets().open(getCoachXmlName());
    		}
    		
        	if(is != null){
    			CoachXmlParser xparser = new CoachXmlParser();
    			coach_data = xparser.parseXml(is);
    		}
        	is.close();
        	
    	}catch (Exception e) {
			if(is!=null){
				try{
					is.close();
				}catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			iout.println("initCoach exception=" + e.getMessage());
    		DataBroadcast mbc = new DataBroadcast(mContext);
    		mbc.sendError(getCoachXmlName() + " format  error : " + e.getMessage()); 

        }
    }
    
    public String getReadme(){
    	String url = "";
    	try{
        	Locale  l = Locale.getDefault();
        	String language = l.getLanguage();
    		String ifile = getInternalDataPath() + "/manual_" + language + ".html" ;
    		url = "file://" + ifile;
    	}catch (Exception e) {
        }
    	iout.println("readme = " + url);
    	return url;
    }
    
    /**
     * Copies the language's manual page and its companion ".files" directory from external to
     * internal data, where getReadme points. Errors are ignored.
     */
    public void copyHelpFiles(){
    	
    	try{
        	Locale  l = Locale.getDefault();
        	String language = l.getLanguage();

    		String efile = getExternalDataPath() + "/manual_" + language + ".html" ;
    		String ifile = getInternalDataPath() + "/manual_" + language + ".html" ;
    		utility.copyFile(efile, ifile);
    		
    		efile = getExternalDataPath() + "/manual_" + language + ".files" ;
    		ifile = getInternalDataPath() + "/manual_" + language + ".files" ;
    		utility.copyDirectory(efile, ifile);
    		
    	}catch (Exception e) {
        }
    }

    
    
    public int getCoachModeCount(){
    	if(coach_data==null){
    		return 0;
    	}
    	return coach_data.getModeCount();
    }
    
    public CoachMode getCoachMode(int mode){
    	if(coach_data==null){
    		return null;
    	}
    	return coach_data.getMode(mode);
    }

    /**
     * Same three-source version lookup as getChallengeVersion, but for the coach file. On failure
     * it closes the stream and returns 0.
     */
    public int getCoachVersion(){
    	int nver = 0;
		
		InputStream is = null;
    	try{
    		CoachXmlParser xparser = new CoachXmlParser();
    		
    		File fx = mContext.getDir("download",Context.MODE_PRIVATE);

    		File f = new File(fx.getAbsolutePath(),getCoachXmlName());
    		if(f.exists()==true){
    			is = new FileInputStream(f);
    		}else{
    			File fi = new File(mContext.getFilesDir().getAbsolutePath(),getCoachXmlName());
        		if(fi!=null && fi.exists()==true){
        			is = new FileInputStream(fi);
        		}else{
        			is = mContext.getResources().getAssets().open(getCoachXmlName());
        		}
    		}
    	
    		if(is != null){
        		CoachData d = xparser.parseXml(is);
        		nver = d.getVersion();
    		}
    		is.close();
    		
    	}catch (Exception e) {
			if(is!=null){
				try{
					is.close();
				}catch (IOException e1) {
					e1.printStackTrace();
				}
			}
        }
    	return nver;
    }


    
    public RoleData role_data = null;
    
    /**
     * Same flow as initChallenge, but for the role file; after loading it calls printData on the
     * result.
     */
    public void initRole(){
    	
		InputStream is = null;
    	
    	try{
    		
    		String ifile           = "";
    		String efile           = "";
    		ifile = mContext.getFilesDir().getAbsolutePath() + "/" +  role_xml_name;
    		efile = getExternalDataPath() + "/" +  role_xml_name;
    		
    		utility.copyFile(efile, ifile);
    		
    		File fi = new File(ifile);
    		if(fi!=null && fi.exists()==true){
    			is = new FileInputStream(fi);
    		}else{
    			is = mContext.getResources().getAssets().open(role_xml_name);
    		}
    		
        	if(is != null){
    			RoleXmlParser xparser = new RoleXmlParser();
    			role_data = xparser.parseXml(is);
    		}
        	is.close();
        	
        	role_data.printData();
        	
    	}catch (Exception e) {
			if(is!=null){
				try{
					is.close();
				}catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			iout.println("initObject exception=" + e.getMessage());
    		DataBroadcast mbc = new DataBroadcast(mContext);
    		mbc.sendError(role_xml_name + " format  error : " + e.getMessage()); 

        }
    }
    
    /**
     * Looks up the role unit for the given sex; returns null until initRole has loaded data.
     */
    public RoleUnit getRoleUnit(int sex){
    	if(role_data==null){
    		return null;
    	}
    	return role_data.getUnit(sex);
    }

    /**
     * Uses the same download, files directory, asset lookup as the other version readers; it
     * returns 0 on failure.
     */
    public int getRoleVersion(){
    	int nver = 0;
		
		InputStream is = null;
    	try{
    		
    		File fx = mContext.getDir("download",Context.MODE_PRIVATE);

    		File f = new File(fx.getAbsolutePath(),role_xml_name);
    		if(f.exists()==true){
    			is = new FileInputStream(f);
    		}else{
    			File fi = new File(mContext.getFilesDir().getAbsolutePath(),role_xml_name);
        		if(fi!=null && fi.exists()==true){
        			is = new FileInputStream(fi);
        		}else{
        			is = mContext.getResources().getAssets().open(role_xml_name);
        		}
    		}
    		
        	if(is != null){
    			RoleXmlParser xparser = new RoleXmlParser();
        		RoleData d = xparser.parseXml(is);
        		nver = d.getVersion();
    		}
    		is.close();
    		
    	}catch (Exception e) {
    		e.printStackTrace();
        }
    	return nver;
    }
    
	
	/**
	 * Static, so it takes a Context. The external launch picture is copied into the files
	 * directory, and the internal File is returned whether or not it exists.
	 */
	public static File getLaunchPicture(Context context){
    	File paths = null;

		try{
    		String ifile = context.getFilesDir().getAbsolutePath() + "/" + launch_background_name;
    		String efile = getExternalPicturePath() + "/" + launch_background_name;
			
			utility.copyFile(efile, ifile);
			
			paths = new File(ifile);
			
		}catch (Exception e) {
			e.printStackTrace();
        }
		
		return paths;
	}
	
	/**
	 * Unlike getLaunchPicture, nothing is copied here; it only builds the File for the internal
	 * main background.
	 */
	public File getMainPicture(){
    	File paths = null;

		try{
    		String ifile = mContext.getFilesDir().getAbsolutePath() + "/" + main_background_name;
			
			paths = new File(ifile);
			
		}catch (Exception e) {
			e.printStackTrace();
        }
		
		return paths;
	}

    
    /**
     * Runs startup in order: version info first, then saved preferences, then the database. The
     * finally block sends init-over even if a step throws, so listeners are never left waiting.
     */
    private class LoadingThread extends Thread {

	    @Override
	    public void run() {
	    	try{
	    		iVersion iversion = iVersion.getInstance( );
	    		iversion.init(mContext, getExternalDataPath());
	    		DataManager dm = DataManager.getInstance(mContext) ;
	    		dm.getCutomeData();
	    		DatabaseInterface.initDB(mContext, DBMode);
	    	}catch (Exception e) {
	            e.printStackTrace();
            }finally{
        		DataBroadcast mbc = new DataBroadcast(mContext);
        		mbc.sendInitOver();
            }
	    	
	    }
	}

	// Logs the user out after LOGIN_TIMEOUT seconds without activity while the machine is stopped.
	@Override
    public void run() {
		
		try{
	    	while(bExit == false){

				if(bLogined == true){
			    	MachineManager machine = MachineManager.getInstance(mContext);
			    	// A running machine counts as activity, so timeTouch is refreshed every second
			    	// and a workout never times out.
			    	if(machine.isStarted()){
			    		timeTouch = utility.getBootTimeMillis()/1000;
			    	}else{
			    		// For example, timeTouch 1000 and now 1601 give 601 > 600, so the user is
			    		// logged out; at 1600 the gap is exactly 600 and nothing happens.
			    		long len = (utility.getBootTimeMillis()/1000) - timeTouch;
			    		if(len > LOGIN_TIMEOUT){
			    			logout();
			    		}
			    	}
				}
				
				// Checks once per second. If the sleep is interrupted, the exception ends the
				// loop.
				Thread.sleep(1000);
	    	}
		}catch (Exception e) {
        }
    }

}
