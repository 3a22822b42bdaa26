/*
 * Loads machine model records from versions.xml into a list of iiVersion. loadXml first tries to
 * copy the file from rootpath into the app's files directory, then reads that copy if it exists,
 * or the bundled asset if not. It hands the stream to the inner VersionXmlParser, which builds one
 * iiVersion per record element and appends it through addVersion. A parse error or bad numeric
 * text ends the load and is reported through DataBroadcast.sendError. The list can then be read,
 * replaced or trimmed by index.
 */
package com.lannera.version;

import android.content.Context;
import android.util.Xml;

import com.lannera.data.DataBroadcast;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class iNewVersion {
	/**
	 * One name serves as the file under rootpath, the copy in the files directory and the asset.
	 */
	private static String xml_name = "versions.xml";

	private ArrayList<iiVersion> version_list;
	
	public iNewVersion() {
		version_list = new ArrayList<iiVersion>();

	}	
	
	/**
	 * Each call appends the parsed records to those already held, because the list is never
	 * cleared first.
	 */
	public void init(Context context, String rootpath) {
		loadXml(context, rootpath);
	}
	
	public void loadXml(Context context, String rootpath) {
		
		InputStream is = null;
		try {
			// The existence check below runs after this copy attempt, so it decides whether the
			// copy or the asset is read.
			utility.copyFile(rootpath+"/"+xml_name, context.getFilesDir().getAbsolutePath()+"/"+xml_name);
			
			File  f = new File(context.getFilesDir().getAbsolutePath()+"/"+xml_name);
			iout.println("iNewVersion loadXml f.e="+f.exists());
			if ( f.exists() ) //load from copy path
			{
				 is = new FileInputStream(f);
			} else { //if no sdcard, load from assets
				 is = context.getResources().getAssets().open(xml_name);
			}

			if ( is != null ) {
				VersionXmlParser xparser = new VersionXmlParser();
				// Parse errors, and exceptions such as NumberFormatException from numeric tags,
				// reach the catch below. Read errors are caught inside parseXml.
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
			// The error text carries the file name and the exception message, so a format fault in
			// the XML is reported rather than ignored.
			new DataBroadcast(context).sendError(xml_name + " format  error : " + e.getMessage());
		}
	}
	
	public void printData() {
		
		iout.println("------------- " + xml_name + "-------------" + getVersionCount());
		
		for(int i=0; i<getVersionCount(); i++)
		{
			iiVersion iv = version_list.get(i);
			iv.printData();
		}
	}
	
	public boolean addVersion(iiVersion iv) {
		boolean added = false;
		try {
			added = version_list.add(iv);
		} catch (Exception e) {
		}
		return added;
	}
	
	/**
	 * On an empty list, iv is appended whatever bulkindex is. Otherwise bulkindex must be in
	 * range: with 3 entries, 1 replaces the second entry, while 5 makes get throw and returns
	 * false. A null entry stored at that index is left in place and iv is appended at the end.
	 */
	public boolean updateVersion(int bulkindex, iiVersion iv) {
		try {
		
			if ( getVersionCount() <= 0 ) {
				version_list.add(iv);
			} else {
				iiVersion ivl = version_list.get(bulkindex); //exception if not find
				if ( ivl == null ) {
					version_list.add(iv);
				} else {
					version_list.set(bulkindex, iv);
				}
			}
		} catch (Exception e) {
			iout.println("-------------  updateVersion " + e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * An out-of-range index throws inside get and returns false. A null entry at a valid index is
	 * kept, yet true is still returned.
	 */
	public boolean delete(int bulkindex) {
		boolean ok = false;
		try {
			iiVersion iv = version_list.get(bulkindex); //exception if not find
			if ( iv != null ) {
				version_list.remove(bulkindex);
			}
			ok = true;
		} catch (Exception e) {
		}
		return ok;
	}
	
	public iiVersion getVersion(int index) {
		try {
			if (index >= 0 && index < version_list.size()) {
				return version_list.get(index);
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public int getVersionCount() {
		int i = 0;
		try {
			i = version_list.size();
		} catch (Exception e) {
		}
		return i;
	}
	
	/**
	 * A fresh instance has the preset values below; each one stays unless its tag appears inside
	 * the record. The inner parser writes these private fields directly, which Java allows within
	 * the enclosing class.
	 */
	public class iiVersion {
		private String Name  = "DK05AH";
		private String Description = "7寸无扬升";
		private String EControl = "DK-JF-101I";
		private String UpControl = "鉴丰7寸JF-101I";
		private String DownControl = "DK-0.75HP-云互联-V2";
		private String KeyBoard = "DK-KEY-22";
		private float MotorPower = 0.75f;
		private int GradientMin = 0;
		private int GradientMax = 0;
		private int SpeedMin = 8;
		private int SpeedMax = 140;
		private String Speak = "40*40";
		private boolean Logo = true;
		
		public iiVersion() {
			
		}
		
		public String getVersionName() {
			// Appends the last character of EControl to Name; for example, Name "AB1" and EControl
			// "X-101I" give "AB1I". An empty EControl makes charAt throw
			// StringIndexOutOfBoundsException.
			char cl = EControl.charAt(EControl.length() - 1);
			return Name + cl;
		}

		public boolean haveGrandient() {
			// Only GradientMax is checked; a positive GradientMin with GradientMax 0 still reports
			// no gradient.
			return GradientMax > 0 ;
		}

		public void printData() {
			iout.println("iiVersion name="+Name + " EControl=" + EControl);
		}
	}	
	
	
	
	
	/**
	 * Turns each record element into an iiVersion and appends it to the enclosing list.
	 */
	private class VersionXmlParser {


		/**
		 * Returns true even after a read error. Other exceptions propagate to loadXml.
		 */
		public boolean parseXml(InputStream inputStream) throws Exception {
			
			try {
				// Obtain a pull parser object.
				XmlPullParser pullParser = Xml.newPullParser();
				// Set the file information to be parsed.
				pullParser.setInput(inputStream, "UTF-8");
				// Field tags must sit inside a record element; one before the first record finds
				// iv null, and the NullPointerException reaches loadXml's catch.
				iiVersion iv = null;
				
				// Read the xml file tag by tag until ending.
				int event = pullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {

					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG:
						// The current tag is the start.
						String name = pullParser.getName();

						// If the current tag is machine name
						if ("机型".equalsIgnoreCase(name)) {
							// Each opening record tag starts from a fresh iiVersion with the
							// preset values, so one record's values never carry into the next.
							iv = new iiVersion();
						} else if ("顶康机型".equalsIgnoreCase(name)) {
							iv.Name = pullParser.nextText().trim();
						} else if ("电控代号".equalsIgnoreCase(name)) {
							iv.EControl = pullParser.nextText().trim();
						} else if ("上控型号".equalsIgnoreCase(name)) {
							iv.UpControl = pullParser.nextText().trim();
						} else if ("鉴丰下控型号".equalsIgnoreCase(name)) {
							iv.DownControl = pullParser.nextText().trim();
						} else if ("鉴丰按键板标签".equalsIgnoreCase(name)) {
							iv.KeyBoard = pullParser.nextText().trim();
						} else if ("电机功率".equalsIgnoreCase(name)) {
							iv.MotorPower = Float.valueOf(pullParser.nextText().trim()).floatValue();
						} else if ("扬升最小值".equalsIgnoreCase(name)) {
							iv.GradientMin = Integer.valueOf(pullParser.nextText().trim()).intValue();
						} else if ("扬升最大值".equalsIgnoreCase(name)) {
							iv.GradientMax = Integer.valueOf(pullParser.nextText().trim()).intValue();
						} else if ("速度最小值".equalsIgnoreCase(name)) {
							iv.SpeedMin = Integer.valueOf(pullParser.nextText().trim()).intValue();
						} else if ("速度最大值".equalsIgnoreCase(name)) {
							iv.SpeedMax = Integer.valueOf(pullParser.nextText().trim()).intValue();
						} else if ("喇叭规格".equalsIgnoreCase(name)) {
							iv.Speak = pullParser.nextText().trim();
						} else if ("Logo".equalsIgnoreCase(name)) {
							iv.Logo = utility.Valueof(pullParser.nextText().trim());
						}
						break;

					case XmlPullParser.END_TAG:
						String endName = pullParser.getName();
						
						if ("机型".equalsIgnoreCase(endName)) {
							// The record is appended only when its closing tag is seen, holding
							// whatever fields were set up to then.
							addVersion(iv);
						}
						
						break;

					case XmlPullParser.TEXT:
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
				// Rethrown so loadXml reports a format error; an IOException is only printed, and
				// parsing still counts as done.
				throw e;
			} catch (IOException e) {
				e.printStackTrace();		
			} 
			
			return true;
		}
	}	
}
