package com.lannera.upgrade.treadmill;

import android.util.Xml;

import com.lannera.utility.iout;
import com.lannera.utility.utility;
import com.lannera.version.iVersionName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads update XML. parseUpgradeInfo fills fields on the TreadmillUpgrader given here, and parseXml fills
 * the shared VersionInfos list.
 */
public class TreadmillXmlParser {

	private TreadmillUpgrader upgrader = null;
	
	public TreadmillXmlParser(TreadmillUpgrader u) {
		upgrader = u;
	}
	
	/**
	 * Returns false if the file cannot be opened or parsing fails. The stream is closed in finally
	 * on every path. This overload calls parseXml(InputStream), not parseUpgradeInfo.
	 */
	public boolean parseXml(String path) {
		boolean bok = false;
		InputStream inputStream = null;
		try {
			File f = new File(path);
			inputStream = new FileInputStream(f);
			bok = parseXml(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally
		{
			try {
				if (inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bok;
	}	
	
	public boolean parseUpgradeInfo(InputStream inputStream) {
		boolean bOk = false;
		try {
			// Obtain a pull parser object.
			XmlPullParser pullParser = Xml.newPullParser();
			// Set the file information to be parsed.
			pullParser.setInput(inputStream, "UTF-8");
		
			
			// The first next() goes from START_DOCUMENT to the first section's start tag. The loop
			// then continues while the event after each section is a START_TAG; next() reports no
			// whitespace between these top-level sections.
			pullParser.next();
			String name;
			while (pullParser.getEventType() == XmlPullParser.START_TAG) 
			{
				name = pullParser.getName();
				
				iout.println("upgrade Tag:" + name);
				
				if ( "server".equalsIgnoreCase(name)) 
				{
					// Every child must be a text-only element, because nextText throws on nested
					// markup. After nextText the parser sits on the child's END_TAG, which require
					// then checks.
					while (pullParser.nextTag() != XmlPullParser.END_TAG) {
						name = pullParser.getName();
						String text = pullParser.nextText().trim();
						iout.println("upgrade server-tag=" + name + "=" + text);
						
						if ("domain".equalsIgnoreCase(name)) {
							upgrader.ServerIP = text;
						}
	
						pullParser.require(XmlPullParser.END_TAG, null, name);
					}
					pullParser.require(XmlPullParser.END_TAG, null, "server");
					iout.println("upgrade server-end");
				}
				else if ( "treadmill".equalsIgnoreCase(name)) 
				{
					while (pullParser.nextTag() != XmlPullParser.END_TAG) {
						name = pullParser.getName();
						String text = pullParser.nextText().trim();
						iout.println("upgrade treadmill-tag=" + name + "=" + text);
						
						
						if ("apkdate".equalsIgnoreCase(name)) {
							upgrader.ApkDate = utility.stringToDateL(text);
						} else if ("apkversionname".equalsIgnoreCase(name)) {
							upgrader.ApkVersionOfServer = new iVersionName(text);
						} else if ("challengedate".equalsIgnoreCase(name)) {
							upgrader.ChallengeDate = utility.stringToDateL(text);
						} else if ("challengeversion".equalsIgnoreCase(name)) {
							// A non-numeric value throws NumberFormatException. This is not caught
							// here and leaves the method.
							upgrader.ChallengeVersionOfServer = Integer.valueOf(text);
						} else if ("formuladate".equalsIgnoreCase(name)) {
							upgrader.FormulaDate = utility.stringToDateL(text);
						} else if ("formulaversion".equalsIgnoreCase(name)) {
							upgrader.FormulaVersionOfServer = Integer.valueOf(text);
						} else if ("coachdate".equalsIgnoreCase(name)) {
							upgrader.CoachDate = utility.stringToDateL(text);
						} else if ("coachversion".equalsIgnoreCase(name)) {
							upgrader.CoachVersionOfServer = Integer.valueOf(text);
						}
					}
					pullParser.require(XmlPullParser.END_TAG, null, "treadmill");
				}
				else
				{
					// Skip the children of unknown sections.
					while (pullParser.nextTag() != XmlPullParser.END_TAG) {
						pullParser.getName();
						pullParser.nextText().trim();
					}
				}
				// Moves past the section's END_TAG to the next section or the end of the document.
				pullParser.next();
				if ( pullParser.getEventType() == XmlPullParser.END_DOCUMENT )break;
			}
			
			bOk = true;
			
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bOk;
	}

	public boolean parseXml(InputStream inputStream) {
		boolean bOk = false;
		try {
			// The shared list is emptied before parsing. A parse that fails midway leaves only the
			// entries added so far.
			VersionInfos vis = VersionInfos.getInstance();
			vis.clear();
			VersionInfo vi = null;
			// Obtain a pull parser object.
			XmlPullParser pullParser = Xml.newPullParser();
			// Set the file information to be parsed.
			pullParser.setInput(inputStream, "UTF-8");

			// Read the xml file tag by tag until ending.
			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {

				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					iout.println("version <name=" + name);

					// Field tags count only inside a machine element. Before the first one, vi is
					// null.
					if ("machine".equalsIgnoreCase(name)) {
						vi = new VersionInfo();
					} else if ("versionname".equalsIgnoreCase(name)) {
						// nextText leaves the parser on the field's END_TAG. The next() at the
						// loop's end then skips it, so the END_TAG case only sees tags whose text
						// was not read.
						vi.name_version = new iVersionName(pullParser.nextText().trim());
					} else if ("versioncode".equalsIgnoreCase(name)) {
						vi.code = Integer.valueOf(pullParser.nextText().trim());
					} else if ("path".equalsIgnoreCase(name)) {
						vi.path_server = pullParser.nextText().trim();
					} else if ("date".equalsIgnoreCase(name)) {
						vi.date = utility.stringToDateL(pullParser.nextText().trim());
					}
					break;

				case XmlPullParser.END_TAG:
					String endName = pullParser.getName();

					if ("machine".equalsIgnoreCase(endName)) {
						// The record is added when machine closes. A new VersionInfo is made for
						// each machine, so entries never share an object.
						vis.addVersion(vi);
					}
					break;

				default:
					break;
				}

				event = pullParser.next();
			}

			vis.printData();
			// Returns true even when no machine element was found.
			bOk = true;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bOk;
	}

}
