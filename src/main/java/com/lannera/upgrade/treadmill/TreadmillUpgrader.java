/*
 * Keeps the treadmill app up to date by polling an upgrade server on a background thread,
 * downloading a newer APK and copying it over the system APK through a root shell. Construction
 * records the installed version and the version of any APK left from an earlier download, deletes
 * that file and starts the worker. Each worker pass downloads a version config, finds the
 * VersionInfos entry for the installed version, compares versions with iVersionName.canUpgrade and
 * downloads the APK when it is newer, setting bApkUpdated. Callers use needInstall to decide and
 * installAPK or installAPK2 to write the system APK and reboot. Check results pass through the
 * shared err_code and version fields.
 */
package com.lannera.upgrade.treadmill;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.database.HttpRequest;
import com.lannera.system.iContext;
import com.lannera.upgrade.analysisApk;
import com.lannera.upgrade.httpDownload;
import com.lannera.utility.iExec;
import com.lannera.utility.iout;
import com.lannera.utility.utility;
import com.lannera.version.iVersionName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TreadmillUpgrader {
	/**
	 * Base server address, taken from the system property treadmill.upgrade.url when set; the
	 * config path and the APK path from VersionInfos are appended to it.
	 */
	private final static String WWW 		= System.getProperty("treadmill.upgrade.url", "http://203.0.113.10");
	private final static String APK_NAME 	= "treadmill.apk";
	
	/**
	 * Static, so every instance shares one worker reference; stop() interrupts and joins whichever
	 * thread start() stored last.
	 */
	private static Thread mWorkThread = null;


    /**
     * Private app directory "download", set by the constructor; downloadFile() writes here, and
     * needInstall() and installAPK() look here first.
     */
    public String PATH_DOWNLOAD = "";
    private boolean cancelUpdate = false;

    private Context context;

    /**
     * Set by the worker once a downloaded APK can upgrade the installed one; cleared by stop().
     */
    public boolean bApkUpdated = false;



    private Timer mDownloadTimer = null;

    public String ApkVersionName 		= "";
	public int ChallengeVersionOfServer	= 0;
	public int FormulaVersionOfServer	= 0;
    public int CoachVersionOfServer     = 0;

    /**
     * Server APK version, set from the VersionInfos entry in checkServerVersion() and compared
     * with both the installed and the downloaded APK.
     */
    public iVersionName ApkVersionOfServer ;
    public Date ApkDate;
    public Date ChallengeDate;
    public Date FormulaDate;
    public Date CoachDate;
    public String ServerIP;
    /**
     * ApkVersionOfExternal is assigned only in needInstall(), when an APK exists in the external
     * root.
     */
    private iVersionName ApkVersionOfDownload, ApkVersionOfLocal,ApkVersionOfExternal;

	private int ChallengeVersionOfLocal;
	private int FormulaVersionOfLocal;
    private int CoachVersionOfLocal;

    private static TreadmillUpgrader gTreadmillUpgrader = null;

    /**
     * Builds the shared instance on the first call; later calls ignore their context argument.
     */
    public static synchronized TreadmillUpgrader getInstance(Context context) {
        if (gTreadmillUpgrader == null) {
            gTreadmillUpgrader = new TreadmillUpgrader(context);

        }
        return gTreadmillUpgrader;
    }

	/**
	 * Exceptions while reading versions are swallowed, so version fields can stay null; the worker
	 * starts regardless.
	 */
	public TreadmillUpgrader(Context context) {
		this.context = context;
        try {
            PATH_DOWNLOAD = context.getDir("download", Context.MODE_PRIVATE)
                    .getAbsolutePath().toString();

            File downloadDir = new File(PATH_DOWNLOAD);
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }
            String apkpath = DataManager.getInternalWriteDataPath() + "/"
                    + APK_NAME;

            PackageInfo info =context.getPackageManager().getPackageInfo(iContext.packageName, 0);
            ApkVersionOfLocal = new iVersionName (info.versionName);

            // The version of an APK left at the internal data path is read before that file is
            // deleted below, so each construction discards an earlier download.
            ApkVersionOfDownload = new iVersionName (analysisApk
                    .getVersionName(apkpath));

            iout.println("TreadmillUpgrader apkver="
                    + ApkVersionOfDownload.getFullName()
                    + " ApkVersionOfLocal="
                    + ApkVersionOfLocal.getFullName());

            String path = DataManager.getInternalWriteDataPath() + "/" + APK_NAME;
            utility.deleteFile(path);

        } catch (Exception e) {

        }

        this.start();
	}

	/**
	 * Clears bExit and starts a new worker, replacing the static reference; returns false only if
	 * creating or starting the thread throws.
	 */
	public synchronized boolean start() {
		boolean bOk = false;
		
		try {
			bExit = false;
			mWorkThread = new downloadThreadFile();
			mWorkThread.start();
			bOk = true;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return bOk;
	}

	/**
	 * Sets bExit and interrupts the worker so a thread sleeping between passes leaves its loop,
	 * then waits with join(); an interrupted join makes the result false.
	 */
	public synchronized boolean stop() {
		boolean bOk = true;

		try {
            bApkUpdated = false;
            bExit = true;
			
			if (mWorkThread != null) {
				mWorkThread.interrupt();
				mWorkThread.join();
				mWorkThread = null;
			}
		} catch(Exception e) {
			e.printStackTrace();
			bOk = false;
		}

		return bOk;
	}
	
	/**
	 * Stops the worker and cancels the download timer when one exists, ignoring failures.
	 */
	public void Exit() {
		try {
			iout.println("TreadmillUpgrader Exit");
			
			this.stop();
			
			if (mDownloadTimer != null)
				mDownloadTimer.cancel();
		} catch(Exception e) {}
	}
	
	/**
	 * Fills this upgrader's fields from a local XML file through TreadmillXmlParser; errors are
	 * ignored.
	 */
	public void test(String path) {
		try {
			iout.println("TreadmillUpgrader test path="+path);
			File f = new File(path);
			InputStream inputStream = new FileInputStream(f);

            TreadmillXmlParser parser = new TreadmillXmlParser(this);
            parser.parseXml(inputStream);

		} catch(Exception e) {}
	}
	
	/**
	 * For a logged-in user, fetches and parses the update XML, then reports true when any item is
	 * newer: the APK by canUpgrade, the challenge, formula and coach data by a plain greater-than
	 * against local values.
	 */
	private boolean isUpdate() {
		boolean bOk = false;
		try {
		    if (!DataManager.getInstance(context).isLogined()) return bOk;

	        User user = DataManager.getInstance(context).getUser();
			URL url;
	        url = new URL(HttpRequest.getFileURL(user.ID, user.Name, DataManager.getInstance(context).getUpdateXmlName()));
			iout.println("TreadmillUpgrader isUpdate URL = " + url.toString());
			HttpURLConnection conn;

			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			InputStream inputStream = conn.getInputStream();

            TreadmillXmlParser parser = new TreadmillXmlParser(this);
            if (parser.parseXml(inputStream)) {
                DataManager.getInstance(context).setUpdateServer(ServerIP);

                ChallengeVersionOfLocal = DataManager.getInstance(context).getChallengeVersion();
                FormulaVersionOfLocal = DataManager.getInstance(context).getFormulaVersion();
                CoachVersionOfLocal = 0;

				// The server challenge and formula versions compared below are these fixed values;
				// a stored challenge version of 19 gives 20 > 19 and a true result.
				ChallengeVersionOfServer = 20;
				FormulaVersionOfServer = 21;

                iout.println("TreadmillUpgrader apk   新版本号:"+ApkVersionOfServer.getFullName()+"   新时间:"+ApkDate+"  本地版本:"+ApkVersionOfLocal.getFullName());
                bOk = ApkVersionOfLocal.canUpgrade(ApkVersionOfServer);

                iout.println("TreadmillUpgrader 挑战数据      新版本号:"+ChallengeVersionOfServer+"   新时间:"+ChallengeDate+"  本地版本:"+ChallengeVersionOfLocal);
                if (ChallengeVersionOfServer > ChallengeVersionOfLocal) bOk = true;

                iout.println("TreadmillUpgrader 程式数据新     新版本号:"+FormulaVersionOfServer+"   新时间:"+FormulaDate+"  本地版本:"+FormulaVersionOfLocal);
                if (FormulaVersionOfServer > FormulaVersionOfLocal) bOk = true;

                iout.println("TreadmillUpgrader 教练数据     新版本号:"+CoachVersionOfServer+"   新时间:"+CoachDate+"  本地版本:"+CoachVersionOfLocal);
                if (CoachVersionOfServer > CoachVersionOfLocal) bOk = true;
            }
		} catch(Exception e) {
            e.printStackTrace();
        }
		
		return bOk;
	}
	
	// true->可安装，false->不可安装
	public boolean needInstall() {
		// False while an APK download runs; otherwise the APK in PATH_DOWNLOAD is tried first,
		// then one in the external root, and true comes back as soon as either is newer than the
		// installed version. Exceptions give false.
		boolean bOk = false;
        try {
            iout.println("TreadmillUpgrader needInstall bDownloadingAPK="+bDownloadingAPK);

            if (!bDownloadingAPK) {
                File apkfile = new File(PATH_DOWNLOAD, APK_NAME);
                iout.println("TreadmillUpgrader needInstall path1="+apkfile.getAbsolutePath());
                if (apkfile.exists()) {
                    String apkver = analysisApk
                            .getVersionName(apkfile.getAbsolutePath());
                    ApkVersionOfDownload = new iVersionName(apkver);
                    if (ApkVersionOfLocal.canUpgrade(ApkVersionOfDownload)) {
                        iout.println("TreadmillUpgrader download apkver="+ApkVersionOfDownload.getFullName()+" ApkVersionOfLocal="+ApkVersionOfLocal.getFullName());
                        bOk = true;
                        return bOk;
                    }
                }

                File apkfile2 = new File (DataManager.getExternalRootPath(),APK_NAME);
                iout.println("TreadmillUpgrader needInstall path2="+apkfile2.getAbsolutePath()+" exist="+apkfile2.exists());
                if (apkfile2.exists())
                {
                    String vname = analysisApk.getVersionName(apkfile2.getAbsolutePath());
                    iout.println("TreadmillUpgrader needInstall vname="+vname);
                    ApkVersionOfExternal = new iVersionName(vname);
                    if (ApkVersionOfLocal.canUpgrade(ApkVersionOfExternal)){
                        bOk = true;
                    }
                }
            }
        }catch (Exception ex){
        }

		return bOk;
	}

    public boolean bDownloaded(){
        return bApkUpdated;
    }


    
    /**
     * Throws NullPointerException if ApkVersionOfDownload was never set, as when the constructor's
     * version reads failed.
     */
    public String getDownloadVersionName(){
    	return ApkVersionOfDownload.getFullName();
    }
    
    /**
     * Returns the version needInstall() read from the external APK; before that the field is null
     * and this throws.
     */
    public String getUVersionName(){
    	return ApkVersionOfExternal.getFullName();
    }
    
	/**
	 * Copies the APK from the internal data path over the system APK named by DataManager with a
	 * root script: remount the system partition read-write, cat, remount read-only, delete the
	 * source, reboot. Returns a status message for a missing file, no root, or whether
	 * execRootCmdSilent returned -1.
	 */
	public String installAPK2() {
		String paramString = "";
        String apkPath = DataManager.getInternalWriteDataPath() + "/" + APK_NAME;

        iout.println("TreadmillUpgrader installAPK2...");

        File apkfile = new File(apkPath);
        if (!apkfile.exists()) {
            paramString = "新apk不存在";
        } else {
             paramString = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system\n"
                    + "cat " + apkPath + " > "
                    + DataManager.getInstance(context).getSystemApkName() + "\n"
                    + "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system\n" + "rm "+apkPath+"\n" + "reboot\n"
                    + "exit\n" + "exit";

            iout.println("TreadmillUpgrader <<<<copyNewAPK string=" + paramString + ">>>>");

            if (iExec.haveRoot()) {
                paramString = (iExec.execRootCmdSilent(paramString) == -1) ? "exec不成功"
                        : "exec成功 ";
            } else {
                paramString = "没有root权限";
            }
        }

		return paramString;
	}
	
	/**
	 * Same script as installAPK2, but the source is PATH_DOWNLOAD, else the external root, and the
	 * source file is kept.
	 */
	public String installAPK() {
		String paramString = "";
		String apkPath = PATH_DOWNLOAD + "/" + APK_NAME;
		
		iout.println("TreadmillUpgrader installAPK...");
		
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			apkfile = new File(DataManager.getExternalRootPath(),APK_NAME);
			if (!apkfile.exists()) return "新apk不存在";
		}
							
		paramString = "mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system\n" 
					+ "cat "+ apkfile.getAbsolutePath() + " > "
					+ DataManager.getInstance(context).getSystemApkName() + "\n"
					+ "mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system\n"
					+ "reboot\n"
					+ "exit\n"
					+ "exit";
			    			
		iout.println("TreadmillUpgrader <<<<copyNewAPK string=" + paramString + ">>>>");
		
		if (iExec.haveRoot()) {
			paramString = (iExec.execRootCmdSilent(paramString) == -1) ? "exec不成功" : "exec成功 ";
		}else{
			paramString = "没有root权限";
		}
		 
		return paramString;
	}

	/**
	 * Opens the system uninstall screen for this app's package; failures are ignored.
	 */
	public void uninstallAPK() {
		try {
			Uri packageURI = Uri.parse("package:" + iContext.packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
			context.startActivity(uninstallIntent);
		} catch(Exception e) {}
	}
	
	/**
	 * Downloads a file for the current user into PATH_DOWNLOAD in 1 KB reads. Success needs the
	 * byte count to equal Content-Length, or no length (-1): for 3000 bytes the reads give 1024,
	 * 1024 and 952, count 3000, true. A short transfer with a known length deletes the file.
	 */
	public boolean downloadFile(String filename) {
		boolean bOk = false;
		URL url = null;
		HttpURLConnection conn;
		
		try {
	        User user = DataManager.getInstance(context).getUser();

			url = new URL(HttpRequest.getFileURL(user.ID, user.Name, filename));
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");

			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
	
			iout.println("TreadmillUpgrader 开始下载["+length+"]..."+url.toString());

	        File xmlfile = new File(PATH_DOWNLOAD, filename);
	        FileOutputStream fos = new FileOutputStream(xmlfile);
	        
	        byte[] buf = new byte[1024];
	        int count = 0;
	        
	        while (true) {
	            int numread = is.read(buf);
	            if (numread <= 0) break;
	            
	            fos.write(buf, 0, numread);
	            count += numread;
	            
	            if (cancelUpdate) break;
	        }
	        
	        fos.close();
	        is.close();
	        
	        if (length==count || length==-1){
	        	bOk = true;
	        	
	        	iout.println("TreadmillUpgrader 下载完成" + "  大小:"+count+"  路径:"+xmlfile.getAbsolutePath());
	        }
	        else
	        	xmlfile.delete();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
				
		return bOk;
	}


    /**
     * Each run starts another worker thread, which loops until bExit is set.
     */
    TimerTask downloadTask = new TimerTask() {
        @Override
        public void run() {
            try {
                downloadThreadFile w = new downloadThreadFile();
                w.start();
            } catch (Exception ex) {
            }
        }
    };
	
    /**
     * Deletes the target, copies, then deletes the source; an IOException during the copy leaves
     * the source in place.
     */
    private void moveFile(String source,String target){
    	try {
	        File file1 = new File(source);
	        File file2 = new File(target);

	        file2.delete();
	        utility.copyFile(file1, file2);
	        file1.delete();
	        
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }

	/**
	 * Result code shared by the check methods and checkAndDownload(); 0 means continue.
	 */
	private int err_code = -5;
	public int checkserver()
	{

        return 0;
	}
	
	/**
	 * Returns 0 only when the config downloads, the installed version has a VersionInfos entry and
	 * that entry's version can upgrade it; -1 for a failed download or no newer version, -2 for no
	 * entry or an exception.
	 */
	public int checkServerVersion(){
		try {
			err_code = -1;
			
			String url_config = WWW+"/app/upgrade/treadmill_upgrade_config.xml";
			String fname = DataManager.getInternalWriteDataPath()+"/treadmill_upgrade_config.xml";
			
            utility.deleteFile(fname);

            httpDownload hdown = new httpDownload();
            
            if (hdown.download(url_config, fname)==0)
            {
		        TreadmillXmlParser parser = new TreadmillXmlParser(this);
		        
		        parser.parseXml(fname);
		        
		        VersionInfos vis = VersionInfos.getInstance();
		        VersionInfo vi = vis.find(ApkVersionOfLocal);
		        if (vi==null)
		        	err_code = -2;
		        else {
		        	ApkVersionOfServer = vi.name_version;
		        	
		        	if (ApkVersionOfLocal.canUpgrade(ApkVersionOfServer))
		        		err_code = 0;	
		        }
		        

		        iout.println("checkversionB ApkVersionOfServer="+ApkVersionOfServer.getFullName()+"  ApkVersionOfLocal="+ApkVersionOfLocal.getFullName());      
            }
		} catch(Exception e) {
			e.printStackTrace();
			err_code = -2;
        }
		
		return err_code;
	}
	
	
    /**
     * Returns 0 when no APK exists at the internal data path or the server version is newer than
     * the downloaded one; -5 when the downloaded APK is already current, so it is not fetched
     * again; -2 on an exception.
     */
    public int checkDownloadVersion() {	    
		try {
			err_code = -5;
			
	        String apkpath = DataManager.getInternalWriteDataPath()+"/"+APK_NAME;
	        File file = new File(apkpath);
	        if (!file.exists()) err_code = 0;
	        else {
		        String apkver = analysisApk.getVersionName(apkpath);
		        ApkVersionOfDownload = new iVersionName (apkver);
		        if (ApkVersionOfDownload.canUpgrade(ApkVersionOfServer))
		        	err_code = 0;	//找到新服务器apk
		        else
		        	err_code = -5;	//服务器apk没有更新
	        }
		} catch(Exception e) {
			e.printStackTrace();
			err_code = -2;
        }
		
		return err_code;
	}	    


    /**
     * One check-and-download pass per minute until bExit; an interrupt during the sleep ends the
     * loop through the catch.
     */
    public class downloadThreadFile extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                while (!bExit) {
                    checkAndDownload();
                    Thread.sleep(60 * 1000);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * needInstall() returns false while this is set.
     */
    private boolean bDownloadingAPK = false;

	private boolean bExit = false;

	/**
	 * Both checks must return 0 before downloading. The APK path from the entry for the installed
	 * version (empty if none) is appended to WWW, the old file is deleted, a failed download sets
	 * -3, and bApkUpdated is set only when the new APK can upgrade the installed one.
	 */
	private void checkAndDownload() {	    
        try {

            iout.println("TreadmillUpgrader downloadThreadFile begin!!!");

			if (checkServerVersion()!=0) return; 	// 查看版本.xml文件
			if (checkDownloadVersion()!=0) return;	// 确认apk版本
			
			bDownloadingAPK = true;
			
			String path="";
	        VersionInfos vis = VersionInfos.getInstance();
	        VersionInfo vi = vis.find(ApkVersionOfLocal);
	        if (vi!=null) 	path = vi.path_server;
			
			String apkUrl = WWW+path;
	        
			String apkpath = DataManager.getInternalWriteDataPath()+"/"+APK_NAME;
	        utility.deleteFile(apkpath);
	            
	        httpDownload hdown = new httpDownload();
	        if (hdown.download(apkUrl, apkpath)!=0) {
	        	err_code = -3;
	        	return;
	        }

	        String apkver = analysisApk.getVersionName(apkpath);
	        ApkVersionOfDownload = new iVersionName (apkver);
	        
	        if (ApkVersionOfLocal.canUpgrade(ApkVersionOfDownload)) {
	        	err_code = 0;	//找到新服务器apk
                bApkUpdated = true;
            }

            iout.println("downloadThreadFile ApkVersionOfDownload="+ApkVersionOfDownload.getFullName()+"  ApkVersionOfLocal="+ApkVersionOfLocal.getFullName()+" bApkUpdated="+bApkUpdated);
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so a failed download never leaves
            // needInstall() blocked.
            bDownloadingAPK = false;
            iout.println("TreadmillUpgrader downloadThreadFile end > bApkUpdated="+bApkUpdated);
        }
    }  
}
