/*
 * Reads an APK's version code and dumps plain XML files to the log. parseXml opens the path as a
 * zip, looks for the AndroidManifest.xml entry and, when found, asks analysisApk for the version
 * of the whole archive. parseXml2 instead reads the file as UTF-8 text XML and logs each start tag
 * with its attributes.
 */
package com.lannera.upgrade;

import android.util.Xml;

import com.lannera.utility.iout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ApkXmlParser {
	
	/**
	 * Returns 0 when the zip cannot be opened or has no manifest entry. The version is read from
	 * the apk path itself, not from the entry's stream.
	 */
	public int parseXml(String apkUrl)
	{
		int vcode = 0;
		iout.println("parseXml apkUrl="+apkUrl);
		try {
			ZipFile zipFile = new ZipFile(new File(apkUrl));
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = enumeration.nextElement();
				iout.println("XmlParseApk zip file="+zipEntry.getName());
				if (!zipEntry.isDirectory() && "AndroidManifest.xml".equals(zipEntry .getName())) {
					// the manifest in a built apk is binary xml, which analysisApk reads
					vcode = analysisApk.getVersionCode(apkUrl);
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		iout.println("XmlParseApk vcode="+vcode);
		return vcode;
	}

	/**
	 * Only START_TAG events are logged; every other event is skipped until END_DOCUMENT. Returns
	 * true once the whole document has been read, and false if parsing or reading throws.
	 */
	public boolean parseXml2(String apkUrl)
	{
		try {
			iout.println("parseXml2 apkUrl="+apkUrl);
			File apkfile = new File(apkUrl);
			InputStream xml  = new FileInputStream(apkfile);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(xml, "UTF-8");
			int evtType=parser.getEventType();  
			while(evtType!=XmlPullParser.END_DOCUMENT)
			{
				switch (evtType){
				case XmlPullParser.START_TAG:
					iout.println("XmlParseApk START_TAG="+parser.getName()+"  AttributeCount"+parser.getAttributeCount());
					for(int i=0;i<parser.getAttributeCount();++i){
						iout.println("XmlParseApk attribute="+parser.getAttributeName(i)+" = "+parser.getAttributeValue(i));
					}
					break;
				};
				evtType = parser.next();  
			}
			return true;
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return false;
	}
	
}
