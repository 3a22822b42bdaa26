/*
 * Loads an app-filter configuration from XML, lists installed packages through PackageManager,
 * keeps those that pass the configured filter in an in-memory list, and launches them by label or
 * by index. Callers get the shared instance from getInstance and then call init, which runs
 * loadConfig before ScanInstalledApps because the scan reads the filter type, whitelist and save
 * flag that the load fills in. The nested XmlParser reads the config and can also write a list of
 * every app label; its static fields carry the parsed flags between those two steps. The
 * memory-logging and network-type methods do not touch that state.
 */
package com.lannera.system;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Debug;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.widget.Toast;

import com.lannera.data.DataManager;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SystemApp 
{
	public final static boolean SYSTEM_APP_ENABLE=true;
	
	/**
	 * Created lazily by getInstance; later calls ignore their Context argument and return the
	 * instance built with the first one.
	 */
	private static SystemApp gSystemApp=null;	
	private Context m_Context;	
	/**
	 * Holds the apps that passed checkFilter on the last scan. ScanInstalledApps replaces it
	 * wholesale, and getAppCount and the getApp lookups read it.
	 */
	private ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
	
	/**
	 * Holds label substrings from the config's app-name entries, used only by filter type 4. It
	 * stays empty until loadConfig parses a file.
	 */
	private ArrayList<String>   whiteList= new ArrayList<String>();
	/**
	 * Filter code 0 to 4, copied from XmlParser.filtertype by loadConfig; the default 0 keeps
	 * every package.
	 */
	private int m_FilterType=0;
	
	public SystemApp(Context context)
	{
		try
		{
			m_Context=context;
		}
		catch(Exception e){}
	}	
	/**
	 * Synchronized so that two threads racing on the first call cannot each build their own
	 * instance.
	 */
	public static synchronized SystemApp getInstance(Context context) 
	{ 
		if (gSystemApp == null) 
		{ 
			gSystemApp = new SystemApp(context);
		}
		return gSystemApp; 
	}
	
	
	
	/**
	 * Order matters: scanning before loading would apply filter 0 and keep every installed
	 * package, and the whitelist would still be empty.
	 */
	public void init(String path)
	{
		loadConfig(path);	
		ScanInstalledApps();		
	}
	
	/**
	 * Copies the config from the internal data root into files/<path>/ under the app's files
	 * directory. It returns the destination path, or an empty string when utility.copyFile reports
	 * failure or anything throws.
	 */
	private String copyXml(String path)
	{
		try
		{
	    	String filename=DataManager.getInternalDataPath()+"/"+XmlParser.Xml_ConfigName;
			String dstfilename = m_Context.getFilesDir().getAbsolutePath()+"/"+ path+"/" + XmlParser.Xml_ConfigName;
			iout.println("systemapp copyxml src= "+filename);
			iout.println("systemapp copyxml tar= "+dstfilename);					
			if(utility.copyFile(filename, dstfilename))
			{
				return dstfilename;
			}	
		}
		catch(Exception e){}
		return "";
	}
	
	/**
	 * Reads the config for one machine folder. A file on disk overrides the copy bundled in the
	 * assets, and if neither can be opened the IOException is printed and whiteList and
	 * m_FilterType keep their previous values.
	 */
	public void loadConfig(String path)
	{
		try
		{
			//load from home
			try {				
				InputStream is = null;					
				String sn = "machines/"+path+"/"+XmlParser.Xml_ConfigName;
				String s=DataManager.getInternalDataPath()+"/"+sn;
				File f = new File(s);
				iout.println("systemapp loadXml s= " + s + " f.e="+f.exists()+" sn="+sn);
				// The disk path machines/<path>/appconfig.xml under the internal data path is
				// tried first; otherwise the same relative path is opened from the APK assets.
				if(f.exists())//first
					is = new FileInputStream(f);
				else//last 
					is = m_Context.getResources().getAssets().open(sn);				
				if (is != null) 
				{					
					// parseXml also sets XmlParser.filtertype as a side effect. If the XML has no
					// filter-type tag, m_FilterType takes whatever an earlier parse left there,
					// which is 0 on the first load.
					whiteList=XmlParser.parseXml(is);		
					m_FilterType=XmlParser.filtertype;							
				}
				is.close();	
			} 
			catch (IOException e) 
			{				
				e.printStackTrace();
			}	
		}
		catch(Exception e)
		{
			
		}		
	}
	
	/**
	 * Writes the given labels, with the current checkinstalled flag and filter name, to
	 * appcheck.xml under the external data path. FileOutputStream truncates any earlier content,
	 * and a failure shows a long toast instead of throwing.
	 */
	public void saveAppList(ArrayList<String> Applist)
	{
		try
		{
			String xmlPath=DataManager.getExternalDataPathX()+"/"+XmlParser.Xml_CheckName;
			File f=new File(xmlPath);
			if(!f.exists())
				f.createNewFile();
			OutputStream os = new FileOutputStream(f);
			if (os != null) 
			{									
				XmlParser.save(os, Applist);			
				os.close();	
			} 
		}
		catch(Exception e)
		{
			Toast.makeText(m_Context,"保存应用程序列表异常", Toast.LENGTH_LONG).show();	
		}		
	}	
	/**
	 * Builds an AppInfo for one package name. It returns null only when the package is not
	 * installed; other runtime exceptions reach the caller.
	 */
	public static AppInfo getAppInfo(Context m_Context,String packagename)
	{
		AppInfo  tmpInfo=null;
		try
		{
			PackageManager packageManager = m_Context.getPackageManager();
			PackageInfo packageInfo = null;	
			packageInfo = packageManager.getPackageInfo(packagename, 0);	
	        tmpInfo = new AppInfo();
	        tmpInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();	       
	        tmpInfo.packageName = packageInfo.packageName;
	        tmpInfo.versionName = packageInfo.versionName;
	        tmpInfo.versionCode = packageInfo.versionCode;	
	        tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);	        
		}catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			tmpInfo =null;			
		}
		return tmpInfo;		
	}
	
	/**
	 * Fills the same fields as the package-name overload, from a PackageInfo the caller already
	 * holds. Any exception, for example from a null argument, yields null.
	 */
	public static AppInfo getAppInfo(Context m_Context,PackageInfo packageInfo)
	{
		AppInfo  tmpInfo=null;
		try
		{
			PackageManager pm = m_Context.getPackageManager();
		    tmpInfo = new AppInfo();
		    tmpInfo.appName = packageInfo.applicationInfo.loadLabel(pm).toString();	       
		    tmpInfo.packageName = packageInfo.packageName;
		    tmpInfo.versionName = packageInfo.versionName;
		    tmpInfo.versionCode = packageInfo.versionCode;	
		    tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(pm);	  
		}catch(Exception e)
		{
			e.printStackTrace();
			tmpInfo =null;			
		}
		return tmpInfo;		
	}		
	
	/**
	 * Rebuilds appList from all installed packages. Each package gets an AppInfo, but only those
	 * that pass checkFilter with m_FilterType are kept. The new list is assigned before the loop,
	 * so an exception partway through leaves only the packages handled so far.
	 */
	public void ScanInstalledApps()
	{
		try
		{
			appList = new ArrayList<AppInfo>();
			PackageManager packageManager = m_Context.getPackageManager();
			List<PackageInfo> packages = packageManager.getInstalledPackages(0);
			PackageInfo packageInfo = null;	
			AppInfo  tmpInfo=null;
			ArrayList<String> allAppList= new ArrayList<String>();
			for (int i = 0; i < packages.size(); i++) 
			{
				packageInfo = packages.get(i);	
		        tmpInfo = new AppInfo();
		        tmpInfo.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();	       
		        tmpInfo.packageName = packageInfo.packageName;
		        tmpInfo.versionName = packageInfo.versionName;
		        tmpInfo.versionCode = packageInfo.versionCode;	
		        tmpInfo.appIcon = packageInfo.applicationInfo.loadIcon(packageManager);	
		        if (checkFilter(packageInfo,m_FilterType))
		        {
		        	appList.add(tmpInfo);
		        	tmpInfo.print();
		        }	
		        // When the config set checkinstalled, every label is gathered whether or not it
		        // passed the filter, and the whole list is then written through saveAppList.
		        if(XmlParser.checkinstalled)
		        	allAppList.add(tmpInfo.appName);
			}
			if(XmlParser.checkinstalled)
				saveAppList(allAppList);
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Returns whether a package is kept under a filter code; any code outside 0 to 4 matches
	 * nothing. An exception while reading a package's flags or label counts as no match.
	 */
	public boolean checkFilter(PackageInfo app,int filter)
	{
		boolean bOK=false;
		switch(filter)
		{
		case 0://全部
			bOK=true;
			break;
		case 1://系统应用
			try
			{
				if((app.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)!=0)
					bOK=true;
				
			}
			catch (Exception e){}
			break;
		case 2://第三方应用
			try
			{
				// A package counts as third-party when its system flag is clear, or when it is a
				// system app with an installed update. For example, flags carrying both
				// FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP still pass.
				if((app.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)<=0)
					bOK=true;
				else if((app.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0)
					bOK=true;
				
			}
			catch (Exception e){}
			break;
		case 3://SD卡
			try
			{
				if((app.applicationInfo.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0)
					bOK=true;
				
			}
			catch (Exception e){}
			break;	
		case 4://白名单
			try
			{
				// Tests the label against each whitelist entry with a case-sensitive substring
				// check, so an entry "Music" keeps the label "Music Player" but not "music
				// player". An empty whitelist keeps nothing.
				String appName = app.applicationInfo.loadLabel(m_Context.getPackageManager()).toString();
				for(String name:whiteList)
				{
					if(appName.contains(name))
					{
						bOK=true;
						break;
					}
				}					
			}
			catch (Exception e){}
			break;
		}
		return bOK;
	}
		
	/**
	 * Looks the label up among the filtered apps (case-insensitive, first match) and launches that
	 * package. It returns false when the label is not found or the launch fails.
	 */
	public boolean StartApp(String name)
	{
		try
		{
			AppInfo  tmpInfo=getApp(name);
			if(tmpInfo!=null)
			{
				return doStartApplicationWithPackageName(tmpInfo.packageName);
			}
		}
		catch(Exception e){}
		return false;
	}
	/**
	 * The index points into appList as of the last scan. An index that is negative or past the end
	 * gives null from getApp, so the method returns false.
	 */
	public boolean StartApp(int index)
	{
		try
		{
			AppInfo  tmpInfo=getApp(index);
			if(tmpInfo!=null)
			{
				return doStartApplicationWithPackageName(tmpInfo.packageName);
			}
		}
		catch(Exception e){}
		return false;
	}
	
	/**
	 * Finds the package's launcher activity and starts it by explicit component. It returns true
	 * only after startActivity is called.
	 */
	private boolean doStartApplicationWithPackageName(String packagename) 
	{ 
		boolean bOK=false;
	    PackageInfo packageinfo = null; 
	    try {
	    	// An uninstalled package only prints the exception here and is then caught by the null
	    	// check below.
	    	packageinfo = m_Context.getPackageManager().getPackageInfo(packagename, 0);  
	    } catch (PackageManager.NameNotFoundException e) { 
	    	e.printStackTrace(); 
	    } 
	    if (packageinfo == null) 
	    	return false; 
	    
	    try 
	    {
	    	Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null); 
	    	resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	    	resolveIntent.setPackage(packageinfo.packageName); 
	    	List<ResolveInfo> resolveinfoList = m_Context.getPackageManager().queryIntentActivities(resolveIntent, 0); 
	    	// Takes the first activity that matches ACTION_MAIN and CATEGORY_LAUNCHER within the
	    	// package. A package with no launcher activity makes next() throw
	    	// NoSuchElementException, which is logged, and the method returns false.
	    	ResolveInfo resolveinfo = resolveinfoList.iterator().next(); 
	    	if(resolveinfo!=null)
	    	{
	    		String packageName = resolveinfo.activityInfo.packageName; 
	    		String className = resolveinfo.activityInfo.name; 
	    		ComponentName cn = new ComponentName(packageName, className); 
	    		Intent launchIntent = new Intent(Intent.ACTION_MAIN); 
	    		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	    		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that
	    		// is not an Activity.
	    		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    		launchIntent.setComponent(cn);
	    		m_Context.startActivity(launchIntent); 	
	    		return true;
	    	}
	    }catch(Exception e) 
	    {
	    	iout.println(e.getMessage());
	    }        
	    return bOK;
	}	
	
	public int getAppCount()
	{
		int iCount=0;
		try
		{
			iCount=appList.size();
		}
		catch(Exception e){}
		return iCount;
	}
	/**
	 * Returns null for an index at or past the end. A negative index throws inside the try and
	 * also becomes null.
	 */
	public AppInfo getApp(int index)
	{
		try
		{
			if(index<appList.size())
				return appList.get(index);
		}
		catch(Exception e){}
		return null;
	}
	/**
	 * Matches the whole label, ignoring case, and returns the first hit in scan order. A null name
	 * throws inside the try and yields null.
	 */
	public AppInfo getApp(String name)
	{
		try
		{
			for(AppInfo appinfo:appList)
			{
				if(name.compareToIgnoreCase(appinfo.appName)==0)
					return appinfo;
			}				
		}
		catch(Exception e){}
		return null;
	}
	/**
	 * Does the same lookup by package name, so only packages that passed the filter can be found.
	 */
	public AppInfo getAppByPackage(String name)
	{
		try
		{
			for(AppInfo appinfo:appList)
			{
				if(name.compareToIgnoreCase(appinfo.packageName)==0)
					return appinfo;
			}				
		}
		catch(Exception e){}
		return null;
	}	
	
	/**
	 * Kills nothing; it only logs available memory in KiB (availMem >> 10, so 2,097,152 bytes
	 * prints 2048k), the low-memory flag, and the threshold in bytes.
	 */
	public void killApp()
    {
	    try
		{
	    	ActivityManager  mActivityManager = (ActivityManager)m_Context.getSystemService(Context.ACTIVITY_SERVICE);  
	    	ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();    
	    	mActivityManager.getMemoryInfo(outInfo);    
	    	iout.println("系统剩余内存:"+(outInfo.availMem >> 10)+"k");    
	    	iout.println("系统是否处于低内存运行："+outInfo.lowMemory);    
	    	iout.println("当系统剩余内存低于"+outInfo.threshold+"时就看成低内存运行");   	    	
		}
	    catch(Exception e){}
	    iout.println("");
    }
	
	/**
	 * Puts running process ids into a TreeMap so they are reported in ascending pid order. It then
	 * queries memory one pid at a time and logs private dirty, PSS and shared dirty totals with
	 * each process name. A failure is swallowed, and then only the trailing blank line is logged.
	 */
	public void ProcessMem()
	{
		try
		{			
			ActivityManager  activityManager = (ActivityManager)m_Context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
			Map<Integer, String> pidMap = new TreeMap<Integer, String>();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) 
			{
				pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
			}
			Collection<Integer> keys = pidMap.keySet();

			for (int key : keys) 
			{
				int pids[] = new int[1];
				pids[0] = key;
				Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
				for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) 
				{						
					iout.println(String.format("** MEMINFO in pid %d [%s] **n", pids[0], pidMap.get(pids[0])));
					iout.println(" pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "n");
					iout.println(" pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "n");
					iout.println(" pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "n");
				}
			}
		}
		catch(Exception e){}
		iout.println("");
	}
	
	/**
	 * Uses reflection to call TelephonyManager's private getITelephony, then invokes
	 * setPreferredNetworkType(int, Message) on the returned object with network_mode and a fresh
	 * Message. The five listed checked and reflection exceptions are printed and swallowed; other
	 * unchecked exceptions propagate to the caller.
	 */
	public static void setNetworkType(Context m_Context,int network_mode)
	{
	    TelephonyManager telephonyManager;
	    try 
	    {
	    	telephonyManager = (TelephonyManager)
	    	m_Context.getSystemService(Context.TELEPHONY_SERVICE);
	    	Class<?> telephonyManagerClass = 
	    	Class.forName(telephonyManager.getClass().getName());
	    	 
	    	Method getITelephonyMethod = 
	    	telephonyManagerClass.getDeclaredMethod("getITelephony");
	    	getITelephonyMethod.setAccessible(true);
	    	// Get ITelephony interface
	    	Object ITelephonyStub = getITelephonyMethod.invoke(telephonyManager);
	    	Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
	    	 
	    	Method setPrefNetmethod =
	    	ITelephonyClass.getDeclaredMethod("setPreferredNetworkType", 
	    	new Class[] {int.class,Message.class});
	    	Message response = Message.obtain();

	    	setPrefNetmethod.setAccessible(false);
	    	 
	    	// Call setPreferredNetworkType method
	    	setPrefNetmethod.invoke(ITelephonyStub, network_mode,response);
	    } 
	    catch (ClassNotFoundException e) {e.printStackTrace();} 
	    catch (NoSuchMethodException e) {e.printStackTrace();}
	    catch (IllegalArgumentException e) {e.printStackTrace();}
	    catch (IllegalAccessException e) {e.printStackTrace();}
	    catch (InvocationTargetException e) {e.printStackTrace();}
	}
	
		
	/**
	 * Shared parse state: checkinstalled and filtertype are static, so each parseXml call
	 * overwrites them and save writes whatever the last parse left.
	 */
	static private class XmlParser 
	{	
		public static  String Xml_ConfigName="appconfig.xml";
		public static  String Xml_CheckName="appcheck.xml";

		/**
		 * When true after a parse, ScanInstalledApps writes every installed app label to the check
		 * file.
		 */
		public static boolean  checkinstalled=false;
		public static int  filtertype=0;//过滤器类型		
		
		/**
		 * Pull-parses UTF-8 XML and acts on three tag names wherever they appear in the tree: one
		 * sets checkinstalled, one sets filtertype through getFilterTypeValue, and each app-name
		 * tag adds its trimmed text to the returned list. A parse or I/O error stops reading and
		 * returns the names gathered so far.
		 */
		public static ArrayList<String> parseXml(InputStream inputStream) 
		{			
			ArrayList<String> appList= new ArrayList<String>();
			try 
			{
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(inputStream, "UTF-8"); // 为Pull解析器设置要解析的XML数据
				int event = pullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) 
				{
					switch (event) 
					{
					case XmlPullParser.START_TAG:
						String name = pullParser.getName();
						if ("保存程序名".equalsIgnoreCase(name)) 
						{
							checkinstalled= utility.Valueof(pullParser.nextText().trim());				
						}
						else if ("过滤类型".equalsIgnoreCase(name)) 
						{
							filtertype=getFilterTypeValue(pullParser.nextText().trim());							
						}
						else if ("程序名".equalsIgnoreCase(name)) 
						{
							String s=pullParser.nextText().trim();	
							appList.add(s);							
						}
						break;
					}					
					event = pullParser.next(); //这个标签为指定下一个标签
				}
			} 
			catch (XmlPullParserException e) 
			{				
				e.printStackTrace();
			} 
			catch (IOException e) 
			{				
				e.printStackTrace();
			}
			return appList;
		}	
		
		/**
		 * Maps a filter name to the code checkFilter expects, in the same order as
		 * getFilterTypeString. An unrecognised name falls back to 0, so a misspelt value keeps
		 * every package.
		 */
		private static int getFilterTypeValue(String name)
		{
			int type=0;
			if("全部".equalsIgnoreCase(name))
			{
				type=0;
				return type;
			}				
			else if("系统".equalsIgnoreCase(name))
			{
				type=1;
			}
			else if("第三方".equalsIgnoreCase(name))
			{
				type=2;
			}
			else if("SD卡".equalsIgnoreCase(name))
			{
				type=3;
			}
			else if("白名单".equalsIgnoreCase(name))
			{
				type=4;
			}		
			return type;
		}
		
		/**
		 * Inverse of getFilterTypeValue, used by save. Out-of-range codes are written as the
		 * code-0 name, so they read back as 0.
		 */
		private static String getFilterTypeString(int  type)
		{
			String name="全部";
			switch(type)
			{
			case 0:
				name="全部";
				break;
			case 1:
				name="系统";
				break;
			case 2:
				name="第三方";
				break;
			case 3:
				name="SD卡";
				break;
			case 4:
				name="白名单";
				break;
			default:
				name="全部";
				break;
			}		
			return name;
		}
		
		/**
		 * Writes a root app element that holds the checkinstalled flag, the filter name, and a
		 * whitelist element with one app-name entry per list item, then flushes and closes out. A
		 * null list gives an empty whitelist element. The output uses the three tag names parseXml
		 * reads, so the file can be parsed back the same way.
		 */
		public static void save(OutputStream out,ArrayList<String> appList) 
		{
			try
			{
				XmlSerializer serializer = Xml.newSerializer();// 由android.util.Xml创建一个XmlSerializer实例			
				serializer.setOutput(out, "UTF-8"); // 设置输出方向为out			
				serializer.startDocument("UTF-8", true); // 写xml声明
				serializer.startTag(null, "app");
				{					
					serializer.startTag(null, "保存程序名");
					serializer.text(String.valueOf(checkinstalled));
					serializer.endTag(null, "保存程序名");

					serializer.startTag(null, "过滤类型");
					serializer.text(getFilterTypeString(filtertype));
					serializer.endTag(null, "过滤类型");
						
					serializer.startTag(null, "whitelist");
					if(appList!=null)
					{
						for (int i =0;i < appList.size();i++) 
						{
							serializer.startTag(null, "程序名");
							serializer.text(appList.get(i));
							serializer.endTag(null, "程序名");
						}
					}
					serializer.endTag(null, "whitelist");
				}
				serializer.endTag(null, "app");
				serializer.endDocument();// 把xml内容写入文件，一定要close
				out.flush();
				out.close();
			} 
			catch (Exception e)
			{
				
			}
		}			
	}
}
