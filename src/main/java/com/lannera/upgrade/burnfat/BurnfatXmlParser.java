/*
 * Reads an upgrade description XML from a stream into the fields of a BurnfatUpgrader. A "server"
 * section supplies the server domain. A "burnfat" section supplies dates and integer versions for
 * the app, challenge, formula and coach data. Any other section is stepped over. Element names are
 * matched without regard to case.
 */
package com.lannera.upgrade.burnfat;

import android.util.Xml;

import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BurnfatXmlParser{
	
	/**
	 * Receives every parsed value; the parser keeps no results of its own.
	 */
	private BurnfatUpgrader upgrader = null;
	
	public BurnfatXmlParser(BurnfatUpgrader upgrader){
		this.upgrader = upgrader;
	}
	
	/**
	 * Returns true when the walk ends with no XML or I/O error, even if no known section was seen;
	 * a non-numeric version text throws NumberFormatException, which these catches do not handle.
	 */
	public boolean parseXml(InputStream inStream){
		boolean bOk = false;
		
		XmlPullParser pullParser = null;
        int EventType = 0;
	    try {
	    	pullParser = Xml.newPullParser();
	    	pullParser.setInput(inStream, "UTF-8");
	    	// From the start of the document one next() reaches the first event, normally the
	    	// opening tag of the outermost element.
	    	pullParser.next();
	    	EventType = pullParser.getEventType();
	        
	        // Only a start tag keeps the loop going, and after each section a single next() is
	        // taken, so whitespace text between sections ends it just as END_DOCUMENT does.
	        while (EventType == XmlPullParser.START_TAG) {	
	            String Name = pullParser.getName();

                iout.println("upgrade Tag:"+Name);
                if ("server".equalsIgnoreCase(Name)) {
                    while (pullParser.nextTag() != XmlPullParser.END_TAG) {
                        Name = pullParser.getName();
                        // nextText() accepts only a text-only element and leaves the parser on its
                        // end tag, which require() then checks; a nested element throws and
                        // parseXml returns false.
                        String text = pullParser.nextText().trim();
                        iout.println("upgrade server-tag="+Name+"="+text);
                        if ("domain".equalsIgnoreCase(Name)) {
                            upgrader.ServerIP = text;
                        }
                        pullParser.require(XmlPullParser.END_TAG, null, Name);
                    }
                    pullParser.require(XmlPullParser.END_TAG, null, "server");

                    iout.println("upgrade server-end");

                }
                else if ("burnfat".equalsIgnoreCase(Name)) {
                    while (pullParser.nextTag() != XmlPullParser.END_TAG) {
                        Name = pullParser.getName();
                        String text = pullParser.nextText().trim();
                        iout.println("upgrade burnfat-tag="+Name+"="+text);
                        if ("apkdate".equalsIgnoreCase(Name)) {
                            upgrader.ApkDate 			= utility.stringToDateL(text);
                        }
                        else if ("apkversion".equalsIgnoreCase(Name)) {
                            upgrader.ApkVersionOfServer     = Integer.valueOf(text);
                        }
                        else if ("challengedate".equalsIgnoreCase(Name)) {
                            upgrader.ChallengeDate 			= utility.stringToDateL(text);
                        }
                        else if ("challengeversion".equalsIgnoreCase(Name)) {
                            upgrader.ChallengeVersionOfServer     = Integer.valueOf(text);
                        }
                        else if ("formuladate".equalsIgnoreCase(Name)) {
                            upgrader.FormulaDate 			= utility.stringToDateL(text);
                        }
                        else if ("formulaversion".equalsIgnoreCase(Name)) {
                            upgrader.FormulaVersionOfServer     = Integer.valueOf(text);
                        }
                        else if ("coachdate".equalsIgnoreCase(Name)) {
                            upgrader.CoachDate 			= utility.stringToDateL(text);
                        }
                        else if ("coachversion".equalsIgnoreCase(Name)) {
                            upgrader.CoachVersionOfServer     = Integer.valueOf(text);
                        }


                    }
                    pullParser.require(XmlPullParser.END_TAG, null, "burnfat");
                }
                else{
                    // skip the children of unknown sections
                    while (pullParser.nextTag() != XmlPullParser.END_TAG) {
                        pullParser.getName();
                        // The text is read only to move past each child's end tag, and the value
                        // is dropped.
                        pullParser.nextText().trim();
                    }

                }

	            pullParser.next();
	            EventType = pullParser.getEventType();

	            if (EventType == XmlPullParser.END_DOCUMENT)
	            	break;
	        }	        

	        bOk = true;
	        
	    } catch (XmlPullParserException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
		
		return bOk;
	}
}
