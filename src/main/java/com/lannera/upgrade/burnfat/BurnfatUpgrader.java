/*
 * Keeps an application package and three data XML files up to date from a server. A Timer starts a
 * downloadThread one minute after construction and then every 30 minutes. Each run calls isUpdate
 * to fetch and parse the update descriptor and to refresh the local and server versions, then
 * downloads each newer component into the private download directory. Data files are then moved
 * into the app's files directory, while the apk stays in place for needInstall and installAPK to
 * find. The version fields and flags are written by the background thread and read by callers of
 * those methods.
 */
package com.lannera.upgrade.burnfat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.lannera.data.DataBroadcast;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.database.HttpRequest;
import com.lannera.upgrade.analysisApk;
import com.lannera.utility.iExec;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class BurnfatUpgrader {
	private Context context;
	
	/**
	 * Set in the constructor to the app-private "download" directory; downloads, needInstall and
	 * installAPK all resolve files against it.
	 */
	public String PATH_DOWNLOAD = "";
	public String ServerIP;
	/**
	 * The installed package whose versionCode and signatures the downloaded apk is compared with.
	 */
	private static final String PACKAGE_NAME = "com.example.burnfath";
    private static final String APK_NAME = "burnfath.apk";
    /**
     * Checked before each download and after every buffer read in downloadFile; when true, the
     * copy loop stops early.
     */
    private boolean cancelUpdate = false;
    public boolean bApkUpdated = false;
    private Timer mDownloadTimer = null;
    
    /**
     * In this class these dates are only logged in isUpdate.
     */
    public  Date ApkDate, ChallengeDate, CoachDate, FormulaDate;
    /**
     * An apk download starts only when this exceeds both ApkVersionOfLocal and
     * ApkVersionOfDownload; e.g. server 12, local 10, downloaded 12 gives no download, because 12
     * > 12 fails.
     */
    public  int ApkVersionOfServer = 0;
    private int ApkVersionOfLocal = 0;
    /**
     * The version of the apk already fetched. It is set in the constructor, after a successful
     * download and by needInstall, so the same server version is not fetched twice.
     */
    private int ApkVersionOfDownload = 0;
    
    public  int ChallengeVersionOfServer = 0;
    private int ChallengeVersionOfLocal;
    public  int FormulaVersionOfServer = 0;
    private int FormulaVersionOfLocal;
    public  int CoachVersionOfServer = 0;
    private int CoachVersionOfLocal;
    
    /**
     * True while the apk is being written, so needInstall does not inspect a half-written file.
     */
    private boolean bDownloadingAPK = false;
    
    /**
     * Any exception, for example when PACKAGE_NAME is not installed, ends the version setup early
     * and leaves those versions at 0, but the timer is still scheduled.
     */
    public BurnfatUpgrader(Context context) {
    	this.context = context;
    	try {
    		PATH_DOWNLOAD = context.getDir("download", Context.MODE_PRIVATE).getAbsolutePath().toString();
			File path = new File(PATH_DOWNLOAD);
			if(!path.exists()) 
			{
				path.mkdir();
			}
			
			//获取apk版本
	        ApkVersionOfLocal = context.getPackageManager().getPackageInfo(PACKAGE_NAME,0).versionCode;
	        String p = DataManager.getExternalPath()+"/treadmill.apk";
	        ApkVersionOfDownload = analysisApk.getVersionCode(p);
	        
	        iout.println("BurnfatUpgrader apkver="+ApkVersionOfDownload+" localver="+ApkVersionOfLocal);
	        
	        // When the external treadmill.apk has the installed version, the copy in the download
	        // directory is deleted.
	        if(ApkVersionOfDownload == ApkVersionOfLocal) {
	        	File apkpath = new File(PATH_DOWNLOAD, APK_NAME);
	        	apkpath.delete();
	        }
		} catch (Exception e) {
		}
    	
    	mDownloadTimer = new Timer();
        // The first run is after 60,000 ms, then every 1,800,000 ms (30 minutes).
        mDownloadTimer.schedule(downloadTask,1000*60,1000*60*30);
	}
    
    /**
     * Cancelling the timer stops future runs only; a downloadThread already started keeps going.
     */
    public void Exit() {
    	try {
    		iout.println("BurnfatUpgrader Exit");
    		if( mDownloadTimer != null )
    			mDownloadTimer.cancel();
    	}catch (Exception e) {
		}
    }
    
/**
 * Parses a local descriptor file with BurnfatXmlParser; the result is ignored and any exception is
 * swallowed.
 */
public void test(String path) {
		
		try {
			iout.println("upgrade test path="+path);
			File apkfile = new File(path);
			InputStream xml = new FileInputStream(apkfile);

			BurnfatXmlParser parser = new BurnfatXmlParser(this);
			parser.parseXml(xml);
			
		} catch (Exception e) {
		}
	}

    /**
     * isUpdate must run first, because it loads the local versions and sets the challenge and
     * formula server versions that the checks below compare.
     */
    public class downloadThread extends Thread
    {
		@Override
		public void run() {
			super.run();
			try{
				if(isUpdate()) {
					if(ApkVersionOfServer > ApkVersionOfLocal && ApkVersionOfServer > ApkVersionOfDownload) {
						if(!cancelUpdate) {
							// Reset after both success and failure, and in the catch block, so
							// needInstall is not blocked forever by a failed download.
							bDownloadingAPK = true;
							if(downloadFile(APK_NAME)) {
								// Recording the server version makes the next run's check fail for
								// this same version.
								ApkVersionOfDownload = ApkVersionOfServer;
								new DataBroadcast(context).sendAPKUpdate();
								bApkUpdated = true;
							}
							bDownloadingAPK = false;
						}
					}
					
					if(ChallengeVersionOfServer > ChallengeVersionOfLocal) {
						if(!cancelUpdate) 
						if(downloadFile(DataManager.getInstance(context).getChallengeXmlName())) {
							// Data files are downloaded into PATH_DOWNLOAD and then copied into
							// the files directory, replacing the previous copy.
							moveFile(PATH_DOWNLOAD+"/"+DataManager.getInstance(context).getChallengeXmlName(),context.getFilesDir()+"/"+DataManager.getInstance(context).getChallengeXmlName());
						}
					}
					
					if(FormulaVersionOfServer > FormulaVersionOfLocal) {
						if(!cancelUpdate) 
						if(downloadFile(DataManager.getInstance(context).getFormulaXmlName())) {
							moveFile(PATH_DOWNLOAD+"/"+DataManager.getInstance(context).getFormulaXmlName(),context.getFilesDir()+"/"+DataManager.getInstance(context).getFormulaXmlName());
						}
					}
					
					if(CoachVersionOfServer > CoachVersionOfLocal) {
						if(!cancelUpdate) 
						if(downloadFile(DataManager.getInstance(context).getCoachXmlName())) {
							moveFile(PATH_DOWNLOAD+"/"+DataManager.getInstance(context).getCoachXmlName(),context.getFilesDir()+"/"+DataManager.getInstance(context).getCoachXmlName());
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				bDownloadingAPK = false;
			}
		}
    	
    }
    
    /**
     * Each tick starts a new thread so the timer thread is not held up by network I/O; if a run
     * takes longer than 30 minutes, two runs can overlap.
     */
    TimerTask downloadTask = new TimerTask() { 
        @Override
       public void run() {
        try {
			new downloadThread().start();
        } catch (Exception e) {
        	
        }
        }
    	
    };
    
    /**
     * Returns false when no user is logged in, or when the fetch or parse fails. After a
     * successful parse it returns true if any component is newer; e.g. server apk 15, local 14,
     * downloaded 14 gives true.
     */
    private boolean isUpdate()
    {
    	boolean bUpdated = false;
    	try {
    		if(DataManager.getInstance(context).isLogined()==false) {
    			return false;
    		}
    		User user = DataManager.getInstance(context).getUser();
    		URL url = new URL(HttpRequest.getFileURL(user.ID, user.Name, DataManager.getInstance(context).getUpdateXmlName()));
    		iout.println("isUpdate URL = "+url.toString());
    		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Only a read timeout of 5 seconds is set on this request.
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            InputStream xml = conn.getInputStream();

			BurnfatXmlParser parser = new BurnfatXmlParser(this);
			if(parser.parseXml(xml)) {
				// ServerIP is stored as the update server only after the descriptor parses
				// successfully.
				DataManager.getInstance(context).setUpdateServer(ServerIP);
				
				ChallengeVersionOfLocal = DataManager.getInstance(context).getChallengeVersion();
				FormulaVersionOfLocal = DataManager.getInstance(context).getFormulaVersion();
				// With the local coach version fixed at 0, any positive server coach version
				// counts as an update.
				CoachVersionOfLocal = 0;
				
				// These fixed values replace whatever the fields held, so the comparisons below
				// always use 20 and 21.
				ChallengeVersionOfServer = 20;
		    	FormulaVersionOfServer = 21;

				iout.println("apk   新版本号:"+ApkVersionOfServer+"   新时间:"+ApkDate+"  本地版本:"+ApkVersionOfLocal);
				if(ApkVersionOfServer > ApkVersionOfLocal && ApkVersionOfServer > ApkVersionOfDownload) bUpdated = true;
				
				iout.println("挑战数据      新版本号:"+ChallengeVersionOfServer+"   新时间:"+ChallengeDate + "  本地版本:"+ChallengeVersionOfLocal);
				if(ChallengeVersionOfServer > ChallengeVersionOfLocal) bUpdated = true;
				
				iout.println("程式数据新     新版本号:"+FormulaVersionOfServer + "   新时间:"+FormulaDate + "  本地版本:"+FormulaVersionOfLocal);
				if(FormulaVersionOfServer > FormulaVersionOfLocal) bUpdated = true;
				
				iout.println("教练数据     新版本号:"+CoachVersionOfServer + "   新时间:"+CoachDate + "  本地版本:"+CoachVersionOfLocal);
				if(CoachVersionOfServer > CoachVersionOfLocal) bUpdated = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return bUpdated;
    }

    /**
     * Returns false while the apk is downloading. It first checks the private download copy, whose
     * version also refreshes ApkVersionOfDownload, and returns true if it is newer than the
     * installed one. Otherwise it checks burnfath.apk in the external path. Any exception gives
     * false.
     */
    public boolean needInstall()
    {
    	boolean bInstall = false;
    	try {
    		if(bDownloadingAPK == false) {
    			File apkfile = new File(PATH_DOWNLOAD, APK_NAME);
    			iout.println("needInstall path1="+apkfile.getAbsolutePath());
    			if(apkfile.exists()) {
    				ApkVersionOfDownload = analysisApk.getVersionCode(apkfile.getAbsolutePath());
    		    	if(ApkVersionOfDownload > ApkVersionOfLocal) {
    		    		iout.println("download apkver="+ApkVersionOfDownload+" localver="+ApkVersionOfLocal);
    		    		return true;
    		    	}
    			}
    			
    			File dst = new File(DataManager.getExternalPath(), APK_NAME);
    			iout.println("needInstall path2="+dst.getAbsolutePath());
    			if(dst.exists()) {
    				int apkver = analysisApk.getVersionCode(dst.getAbsolutePath());
    		    	if(apkver > ApkVersionOfLocal) {
    		    		iout.println("external apkver="+apkver+" localver="+ApkVersionOfLocal);
    		    		bInstall = true;
    		    	}
    			}
    		}
    	}catch(Exception e) {
    		
    	}

    	return bInstall;
    }
    
    /**
     * Hands a fixed sdcard path to the system installer through an ACTION_VIEW intent. The true
     * result means only that the activity was started, not that installation finished.
     */
    public boolean installAPK2() {
        boolean bret = false;
        try {
        	File apkfile = new File("/mnt/sdcard/td/treadmill.apk");
    		if(apkfile.exists()) {
    			iout.println("installAPK pid="+android.os.Process.myPid());
                Intent i = new Intent(Intent.ACTION_VIEW);

                iout.println("install APK  filepath="+apkfile.getAbsolutePath());
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + apkfile.getAbsolutePath()), "application/vnd.android.package-archive");
                context.startActivity(i);
                bret = true;
    		}
        }catch(Exception e){
        }
        return bret;
    }
    
    /**
     * Prefers the private download copy and falls back to the external path; returns false when
     * neither exists.
     */
    public boolean installAPK() { 
        iout.println("installAPK...");
		
		boolean bret = false;
        File apkfile = new File(PATH_DOWNLOAD, APK_NAME);
		if(!apkfile.exists()) {
			apkfile = new File(DataManager.getExternalPath(), APK_NAME);
			if(!apkfile.exists()) {
				return false;
			}
		}
		
		// only an apk signed like the installed package may replace it
		if(!hasInstalledSignature(apkfile)) {
			iout.println("installAPK signature mismatch path="+apkfile.getAbsolutePath());
			return false;
		}
		
		// overwrite the system apk as root, then reboot
		String cmd = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system\n" 
		        + "cat " + apkfile.getAbsolutePath() + " > " +DataManager.getInstance(context).getSystemApkName()+"\n"
		        + "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system\n"
		        +"rm " + apkfile.getAbsolutePath()+"\n"
		        + "reboot" + "\n" + "exit" + "\n" + "exit";
		iout.println("<<<<copyNewAPK string="+cmd+">>>>");
		// Without root the command is never run and false is returned.
		if(iExec.haveRoot()) {
			int nRet = iExec.execRootCmdSilent(cmd);
			if(nRet != -1) bret = true;
		}
		
		return bret;
    }
    
    /**
     * Compares signature sets without regard to order. Installed {A} and archive {A} gives true,
     * while archive {A, B} gives false. Missing or empty signatures on either side, or any
     * exception such as PACKAGE_NAME not being installed, gives false.
     */
    private boolean hasInstalledSignature(File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo installed = pm.getPackageInfo(PACKAGE_NAME, PackageManager.GET_SIGNATURES);
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if(archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        }catch(Exception e){
            return false;
        }
    }
    
    /**
     * Opens the system uninstall screen for com.example.treadmill, not for PACKAGE_NAME.
     */
    public void uninstallAPK(){
        try {
            Uri packageURI = Uri.parse("package:com.example.treadmill");
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            context.startActivity(uninstallIntent);
        }catch(Exception e){
        }
    }
    
    /**
     * Overwrites PATH_DOWNLOAD/filename, copying 1 KB at a time until end of stream or
     * cancelUpdate. The download succeeds when the byte count equals Content-Length or the server
     * sent no length (-1). Otherwise the file is deleted; e.g. a length of 2048 with only 1024
     * bytes read before a cancel deletes it and returns false.
     */
    private boolean downloadFile(String filename)
    {
    	boolean bSuccess = false;
    	try {
    		User user = DataManager.getInstance(context).getUser();
    		URL url = new URL(HttpRequest.getFileURL(user.ID, user.Name, filename));
    		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
            
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            iout.println("开始下载..."+url.toString());
        
            File xmlfile = new File(PATH_DOWNLOAD, filename);
            FileOutputStream fos = new FileOutputStream(xmlfile);
            
            byte buf[] = new byte[1024];
            int count = 0;
            int numread;
            do{
            	numread = is.read(buf);
                if(numread <= 0){   
                    break; 
                }
                fos.write(buf, 0, numread);
                count += numread;
            } while(!cancelUpdate);
            
            fos.close();
            is.close();
            
            if (length==count || length==-1) {
	        	iout.println("下载完成  大小:"+count+"  路径:"+xmlfile.getAbsolutePath());
	        	bSuccess = true;
	        } else {
	        	xmlfile.delete();
	        }
            
    	} catch(MalformedURLException e)
        {    
        	e.printStackTrace();
        }catch(IOException e)
        { 
        	e.printStackTrace();
        }
    	return bSuccess;
    }
    
    /**
     * The target is deleted before the copy. If the copy throws, the source is kept but the old
     * target is already gone.
     */
    private void moveFile(String source, String target) {
        try{  
            File sfile = new File(source);
            File tfile = new File(target);
            tfile.delete();
            
            utility.copyFile(sfile,tfile);
            
            sfile.delete();
        }catch (IOException e) {  
            e.printStackTrace();
        } 
    }
    
}
