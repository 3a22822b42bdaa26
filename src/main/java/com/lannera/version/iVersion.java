/*
 * Builds the list of machine model names read from versions.xml, keeping only the names whose
 * serial matches the installed app's version type or is marked generic. init must run first: it
 * stores the context and root path, reads the app's versionName into apkName, and then loads the
 * XML through the same copy-then-asset fallback used by iNewVersion. The chosen name lives in
 * version_select; it is set from the list through setSelectName, or from SharedPreferences through
 * setFromSave. A separate dot-separated string set through setString is queried by section to tell
 * product, region and customer.
 */
package com.lannera.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.lannera.data.DataBroadcast;
import com.lannera.machine.MachineConfig;
import com.lannera.system.iContext;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class iVersion {

	/**
	 * SharedPreferences file that holds the saved selection under the key "version_select".
	 */
	public static final String TREADMILL_DATA = "treadmill_data";

	private static String xml_name = "versions.xml";
	
	private String rootPath = "";

	private ArrayList<String> version_list;
	
	private Context mContext;
	
	private iVersionName apkName;

	/**
	 * Empty until setFromSave or a successful setSelectName sets it.
	 */
	private String version_select = "";
	
	/**
	 * Dot-separated; "treadmill.cn.generic" gives section 1 "treadmill", section 2 "cn" and
	 * section 3 "generic".
	 */
	private String verstring = "";
	
	private static iVersion giVersion = null;
	public static synchronized iVersion getInstance() {
		if (giVersion == null) {
			giVersion = new iVersion();
		}
		return giVersion;
	}

	
	public iVersion() {
		version_list = new ArrayList<String>();

	}

	/**
	 * Takes the saved value as it is, without checking it against the list as setSelectName does.
	 */
	public void setFromSave(Context context) {
		version_select = getSaveName(context);
	}
	
	public String getSaveName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(TREADMILL_DATA, Context.MODE_PRIVATE);
		return sharedPreferences.getString("version_select", "");
	}
	
	/**
	 * An empty name removes the key, so getSaveName then returns its "" default; commit writes
	 * synchronously.
	 */
	public void SaveName(Context context, String name) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(TREADMILL_DATA, Context.MODE_PRIVATE);

		Editor editor = sharedPreferences.edit();
		
		if ( name.length() == 0 ) {
			editor.remove("version_select");
		} else {
			editor.putString("version_select", name);
		}
		
		editor.commit();
	}	
	
	public String getSelectName() {
		return version_select;
	}

	/**
	 * The match is exact and case-sensitive; with no match, version_select is left as it was and
	 * false is returned.
	 */
	public boolean setSelectName(String name) {
		boolean found = false;
		int i = 0;
		for(i=0; i<version_list.size(); i++)
		{
			if ( version_list.get(i).compareTo(name) == 0)
			{
				version_select = name;
				found = true;
				break;
			}
		}
		return found;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<String> getList() {
		// A shallow copy, so callers can add or remove items without changing this list.
		return (ArrayList<String>) version_list.clone();
	}
	
	public void setString(String str) {
		verstring = str;
	}
	
	public String getString() {
		return verstring;
	}	
	
	// Returns the 1-based section of the dot-separated version string, or "" if absent.
	private String getSection(int index) {
		String s = "";
		
		// Sections count from 1, so 0 or a negative index gives "". For "treadmill.cn",
		// getSection(3) also gives "" because the split yields only 2 parts.
		if ( index <= 0) return s;
		
		try {
			// The dot is escaped because split takes a regular expression, where "." alone matches
			// any character.
			String[] sstr = verstring.split("\\.");
			
			if ( sstr.length < index ) {
				return s;
			}
			
			s = sstr[index-1];
			
		} catch (Exception e) {
		}
		
		return s;
	}
	

	public boolean isTreadmill() {
		
		try {
			// Case is ignored, so "Treadmill.cn" also matches; a missing section is "" and gives
			// false.
			return getSection(1).compareToIgnoreCase("treadmill") == 0;
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public boolean isBurnfat() {

		try {
			return getSection(1).compareToIgnoreCase("burnfat") == 0;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * isOversea, getCountry and isDomestic all read section 2, so isOversea and isDomestic cannot
	 * both be true.
	 */
	public boolean isOversea() {

		try {
			return getSection(2).compareToIgnoreCase("oversea") == 0;
		} catch (Exception e) {
		}

		return false;
	}
	
	public String getCountry() {
		return getSection(2);
	}
	
	public boolean isDomestic() {
		try {
			return getSection(2).compareToIgnoreCase("cn") == 0;
		} catch (Exception e) {
		}
		
		return false;
	}

	public boolean isGeneric() {
		try {
			return getSection(3).compareToIgnoreCase("generic") == 0;
		} catch (Exception e) {
		}
		
		return false;
	}
	
	public void printData() {
		iout.println("------------- " + xml_name + "-------------");
		for(int i=0; i<version_list.size(); i++)
		{
			iout.println(version_list.get(i));
		}
	}


	/**
	 * loadXml runs in finally, so the XML is read even when the package lookup throws and the
	 * catch returns.
	 */
	public void init(Context context, String rootpath) {
		try {
			mContext = context;
			rootPath = rootpath;
			
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(iContext.packageName, 0);
			apkName = new iVersionName(pinfo.versionName);

		} catch (Exception e) {
			return;
		} finally {
			loadXml();
		}
	}
	
	private void loadXml() {
		InputStream is = null;
		try {
			utility.copyFile(rootPath+"/"+xml_name, mContext.getFilesDir().getAbsolutePath()+"/"+xml_name);
			
			File  f = new File(mContext.getFilesDir().getAbsolutePath()+"/"+xml_name);
			iout.println("iVersion loadXml f.e="+f.exists());
			if ( f.exists() ) //load from copy path
			{
				 is = new FileInputStream(f);
			} else { //if no sdcard, load from assets
				 is = mContext.getResources().getAssets().open(xml_name);
			}

			if ( is != null ) {
				VersionXmlParser xparser = new VersionXmlParser();
				// Parse errors and bad text thrown here reach the catch below and are broadcast as
				// a format error.
				xparser.parseXml(is);
			}
			
			is.close();

			printData();
		} catch (Exception e) {
			try {
				if ( is != null ) is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}		
			iout.println("iiVersionArray exception="+e.getMessage());
			new DataBroadcast(mContext).sendError(xml_name + " format  error : " + e.getMessage());
		}
	}

	/**
	 * Looks up the serial for a model name through MachineConfig. The name is kept when that
	 * serial has the same type as the installed app, or when its custom field is generic, ignoring
	 * case. Any exception is printed and the name is dropped.
	 */
	private boolean filter(String name) {
		
		try {
			String serial = MachineConfig.getSerialNumber(mContext, rootPath, name);
			
			iVersionName ivn = new iVersionName(serial);
			
			if ( apkName.isSameType2(ivn) ) {
				return true;
			}
			
			if ( ivn.getCustom().compareToIgnoreCase(iCustomer.Customer_Generic) == 0 ) {
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		return false;
	}
	
	/**
	 * Reads only the model-name tag and ignores every other element. Names that pass filter are
	 * appended without clearing the list first, so a second init adds them again.
	 */
	private class VersionXmlParser {


		public boolean parseXml(InputStream inputStream) throws Exception {
			
			try {
				// Obtain a pull parser object.
				XmlPullParser pullParser = Xml.newPullParser();
				// Set the file information to be parsed.
				pullParser.setInput(inputStream, "UTF-8");
				
				// Read the xml file tag by tag until ending.
				int event = pullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {

					case XmlPullParser.START_TAG:
						// The current tag is the start.
						String name = pullParser.getName();

						// If the current tag is machine name
						if ("顶康机型".equalsIgnoreCase(name)) {
							String value = pullParser.nextText().trim();
							if ( filter(value) ) 
							{
								version_list.add(value);
							}
						}
						break;

					default:
						break;
					}

					// Tag moves forward and judges whether it is the end.
					event = pullParser.next();
				}

				return true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Rethrown so loadXml broadcasts the error; an IOException is only printed, and
				// true is returned.
				throw e;
			} catch (IOException e) {
				e.printStackTrace();		
			} 
			
			return true;
		}
	
	}	
}
