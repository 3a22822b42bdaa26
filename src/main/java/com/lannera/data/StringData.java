/*
 * Holds three six-entry tables of tip strings and lets init replace them from an XML file. init
 * copies the file from the external data directory into the app's files directory. It then reads
 * that copy if it exists, and otherwise the asset of the same name, and hands the stream to the
 * nested pull parser. The parser writes each matching element's trimmed text into a slot of the
 * shared static arrays, so callers see the new text only after init has run. Any exception ends
 * loading, closes the stream and is reported as a DataBroadcast error.
 */
package com.lannera.data;

import android.content.Context;
import android.util.Xml;

import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

public class StringData{
	private static int Version;
	private static Date Date;
	private static String xml_name="strings.xml";
	/**
	 * Defaults shown until init runs. The array reference is final, but the parser overwrites its
	 * slots: index 0 from time1 up to index 5 from time6.
	 */
	public static final String[] ManualTime={"你知道么，需要做10分钟以上有氧运动才能消耗体内卡路里"
		                                    ,"你知道么，需要做20分钟以上有氧运动才能消耗体内卡路里"
		                                    ,"你知道么，需要做30分钟以上有氧运动才能消耗体内卡路里"
		                                    ,"你知道么，需要做40分钟以上有氧运动才能消耗体内卡路里"
		                                    ,"你知道么，需要做50分钟以上有氧运动才能消耗体内卡路里"
		                                    ,"你知道么，需要做60分钟以上有氧运动才能消耗体内卡路里"};
	/**
	 * Slots 0 to 5 are replaced from the distance1 to distance6 elements; without those elements
	 * these defaults stay.
	 */
	public static final String[] ManualDistance={"你知道么，需要做10分钟以上有氧运动才能消耗体内卡路里"
                                                ,"你知道么，需要做20分钟以上有氧运动才能消耗体内卡路里"
                                                ,"你知道么，需要做30分钟以上有氧运动才能消耗体内卡路里"
                                                ,"你知道么，需要做40分钟以上有氧运动才能消耗体内卡路里"
                                                ,"你知道么，需要做50分钟以上有氧运动才能消耗体内卡路里"
                                                ,"你知道么，需要做60分钟以上有氧运动才能消耗体内卡路里"};
	/**
	 * Slots 0 to 5 are replaced from the calorie1 to calorie6 elements; without those elements
	 * these defaults stay.
	 */
	public static final String[] ManualCalorie={"你知道么，需要做10分钟以上有氧运动才能消耗体内卡路里"
                                               ,"你知道么，需要做20分钟以上有氧运动才能消耗体内卡路里"
                                               ,"你知道么，需要做30分钟以上有氧运动才能消耗体内卡路里"
                                               ,"你知道么，需要做40分钟以上有氧运动才能消耗体内卡路里"
                                               ,"你知道么，需要做50分钟以上有氧运动才能消耗体内卡路里"
                                               ,"你知道么，需要做60分钟以上有氧运动才能消耗体内卡路里"};
	public static void printData(){
		iout.println("------------- StringData -------------");
	}

	public static void init(Context context) {
		InputStream is=null;
		DataManager.getInstance(context);
		try{
			// The external file is copied first so the read below picks up the latest version. The
			// packaged asset is opened only when no copy exists in the files directory.
			utility.copyFile(DataManager.getExternalDataPath()+"/"+xml_name, context.getFilesDir().getAbsolutePath()+"/"+xml_name);
	        File f=new File(context.getFilesDir().getAbsolutePath()+"/"+xml_name);
			if(f.exists()){
				is=new FileInputStream(f);
			}else{
				is=context.getResources().getAssets().open(xml_name);
			};
			if (is != null) {
				StringXmlParser xparser=new StringXmlParser();
				xparser.parseXml(is);
			}
			is.close();
		}catch(Exception e){
			// Any failure lands here, including an XML syntax error or an asset that cannot be
			// opened. The stream is closed if it was opened, and the message is both logged and
			// broadcast as a format error.
			try{
				if(is !=null)
					is.close();
			}catch(IOException e1){
		      e1.printStackTrace();
			}
			iout.println("initObject exception="+e.getMessage());
			new DataBroadcast(context).sendError(xml_name+" format  error : "+e.getMessage());
		}
	}
	/**
	 * Stateless parser that writes straight into the static arrays of the outer class, so the last
	 * value parsed for a tag wins.
	 */
	private static class StringXmlParser {
		public void parseXml(InputStream inputStream) throws Exception {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(inputStream, "UTF-8"); 
			int event = pullParser.getEventType();
			String tname;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					tname=pullParser.getName();
					// Element names are matched without regard to case or nesting depth. Unknown
					// tags are skipped, and a missing tag leaves its slot at the earlier value.
					// nextText consumes the text and stops on the end tag, so next() below
					// continues after the element.
					if("time1".equalsIgnoreCase(tname)) {ManualTime[0]=pullParser.nextText().trim();}
					else if("time2".equalsIgnoreCase(tname)) {ManualTime[1]=pullParser.nextText().trim();}
					else if("time3".equalsIgnoreCase(tname)) {ManualTime[2]=pullParser.nextText().trim();}
					else if("time4".equalsIgnoreCase(tname)) {ManualTime[3]=pullParser.nextText().trim();}
					else if("time5".equalsIgnoreCase(tname)) {ManualTime[4]=pullParser.nextText().trim();}
					else if("time6".equalsIgnoreCase(tname)) {ManualTime[5]=pullParser.nextText().trim();}
					else if("distance1".equalsIgnoreCase(tname)) {ManualDistance[0]=pullParser.nextText().trim();}
					else if("distance2".equalsIgnoreCase(tname)) {ManualDistance[1]=pullParser.nextText().trim();}
					else if("distance3".equalsIgnoreCase(tname)) {ManualDistance[2]=pullParser.nextText().trim();}
					else if("distance4".equalsIgnoreCase(tname)) {ManualDistance[3]=pullParser.nextText().trim();}
					else if("distance5".equalsIgnoreCase(tname)) {ManualDistance[4]=pullParser.nextText().trim();}
					else if("distance6".equalsIgnoreCase(tname)) {ManualDistance[5]=pullParser.nextText().trim();}
					else if("calorie1".equalsIgnoreCase(tname)) {ManualCalorie[0]=pullParser.nextText().trim();}
					else if("calorie2".equalsIgnoreCase(tname)) {ManualCalorie[1]=pullParser.nextText().trim();}
					else if("calorie3".equalsIgnoreCase(tname)) {ManualCalorie[2]=pullParser.nextText().trim();}
					else if("calorie4".equalsIgnoreCase(tname)) {ManualCalorie[3]=pullParser.nextText().trim();}
					else if("calorie5".equalsIgnoreCase(tname)) {ManualCalorie[4]=pullParser.nextText().trim();}
					else if("calorie6".equalsIgnoreCase(tname)) {ManualCalorie[5]=pullParser.nextText().trim();}
					break;
	            default:break;
				}
				event = pullParser.next();
			}
		}
	}
}
