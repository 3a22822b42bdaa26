/*
 * Builds a FormulaData from an XML stream with a pull parser: a mode tag starts the data, formula
 * tags start units, data tags start pieces, and the matching end tags attach each piece to the
 * current unit and each unit to the data. Tag names match case-insensitively and unknown tags are
 * skipped.
 */
package com.lannera.data;

import android.util.Xml;

import com.lannera.utility.utility;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FormulaXmlParser
{	
	public FormulaData parseXml(InputStream inStream) throws Exception 
	{
		FormulaData fd=null;
		FormulaUnit fu=null;
		FormulaPiece fp=null;
		
		try
		{
			//由android.util.Xml创建一个XmlPullParser实例 
			XmlPullParser parser = Xml.newPullParser();	
			//设置输入流 并指明编码方式
			parser.setInput(inStream, "UTF-8");
			
			// Returns null if no mode tag appears; a date, version, speed, slope or time tag
			// before its parent dereferences null and that NullPointerException propagates, as
			// does a NumberFormatException from non-numeric text.
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{	
					case XmlPullParser.START_DOCUMENT:										
						break;				
					case XmlPullParser.START_TAG:
						String name = parser.getName(); 
						if ("mode".equalsIgnoreCase(name))
						{
							fd = new FormulaData();
						}
						else if ("date".equalsIgnoreCase(name))
						{
							fd.setDate(utility.stringToDateL(parser.nextText().trim()));
						}
						else if ("version".equalsIgnoreCase(name))
						{
							fd.setVersion(Integer.valueOf(parser.nextText().trim()));
						}
						else if ("formula".equalsIgnoreCase(name))
						{
							fu = new FormulaUnit();
						}
						else if ("data".equalsIgnoreCase(name))
						{
							fp = new FormulaPiece();			
						}					
						else if ("speed".equalsIgnoreCase(name))
						{
							fp.Speed = Integer.valueOf(parser.nextText().trim());
						}			
						else if ("slope".equalsIgnoreCase(name))
						{
							fp.Slope = Integer.valueOf(parser.nextText().trim());
						}			
						else if ("time".equalsIgnoreCase(name))
						{
							// The text value is multiplied by 60, so 5 becomes Time 300.
							fp.Time = Integer.valueOf(parser.nextText().trim()) * 60;
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if ("data".equalsIgnoreCase(name))
						{
							fu.addPiece(fp);
						}
						else if ("formula".equalsIgnoreCase(name))
						{
							fd.addUnit(fu);
						}
						break;		
				}
				eventType = parser.next(); 
			}
			return fd;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
}
