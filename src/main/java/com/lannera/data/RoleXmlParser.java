/*
 * Builds a RoleData from an XML stream with a pull parser: an object tag starts the data, role
 * tags start units whose sex and scene come from child tags, data tags start pieces, and the
 * matching end tags attach each piece to the current role and each role to the data. Tag names
 * match case-insensitively and unknown tags are skipped.
 */
package com.lannera.data;

import android.util.Xml;

import com.lannera.utility.utility;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RoleXmlParser
{	
	public RoleData parseXml(InputStream inStream) throws Exception 
	{
		RoleData rd=null;
		RoleUnit ru=null;
		RolePiece rp=null;
		
		try
		{
			//由android.util.Xml创建一个XmlPullParser实例 
			XmlPullParser parser = Xml.newPullParser();
					
			//设置输入流 并指明编码方式
			parser.setInput(inStream, "UTF-8");
			
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{	
					case XmlPullParser.START_DOCUMENT:										
						break;				
					// A child tag seen before its parent leaves rd, ru or rp null. That
					// NullPointerException, and a NumberFormatException from non-numeric text,
					// reach the caller.
					case XmlPullParser.START_TAG:
						String name = parser.getName(); 
						if ("object".equalsIgnoreCase(name))
						{
							rd = new RoleData();
						}
						else if ("date".equalsIgnoreCase(name))
						{
							rd.setDate(utility.stringToDateL(parser.nextText().trim()));
						}
						else if ("version".equalsIgnoreCase(name))
						{
							rd.setVersion(Integer.valueOf(parser.nextText().trim()));
						}
						else if ("role".equalsIgnoreCase(name))
						{
							ru = new RoleUnit();
						}
						else if ("sex".equalsIgnoreCase(name))
						{
							ru.setUnitSex(Integer.valueOf(parser.nextText().trim()));
						}
						else if ("scene".equalsIgnoreCase(name))
						{
							// Scene text is trimmed and mapped to a code by getSceneValue rather
							// than parsed as a number.
							String sval = parser.nextText().trim();
							ru.setUnitScene(getSceneValue(sval));
						}
						
						else if ("data".equalsIgnoreCase(name))
						{
							rp = new RolePiece();			
						}					
						else if ("speed".equalsIgnoreCase(name))
						{
							rp.Speed = Integer.valueOf(parser.nextText().trim());
						}			
						else if ("slope".equalsIgnoreCase(name))
						{
							rp.Slope = Integer.valueOf(parser.nextText().trim());
						}			
						else if ("time".equalsIgnoreCase(name))
						{
							// The text value is multiplied by 60, so 3 becomes Time 180.
							rp.Time = Integer.valueOf(parser.nextText().trim()) * 60;
						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if ("data".equalsIgnoreCase(name))
						{
							ru.addPiece(rp);
						}
						else if ("role".equalsIgnoreCase(name))
						{
							rd.addUnit(ru);
						}
						break;		
				}
				eventType = parser.next(); 
			}
			return rd;
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return rd;
	}

	/**
	 * Compares against nine fixed strings and returns their position, 1 to 9, in the order listed;
	 * any other text, including null, yields 1, the same as the first entry.
	 */
	private int getSceneValue(String s)
	{
		int retval = 1;
		if ("沙滩".equalsIgnoreCase(s))
			retval = 1;
		else if ("沙漠".equalsIgnoreCase(s))
			retval = 2;
		else if ("山路".equalsIgnoreCase(s))
			retval = 3;
		else if ("湖边".equalsIgnoreCase(s))
			retval = 4;
		else if ("草地".equalsIgnoreCase(s))
			retval = 5;
		else if ("公园".equalsIgnoreCase(s))
			retval = 6;
		else if ("公路".equalsIgnoreCase(s))
			retval = 7;
		else if ("跑道".equalsIgnoreCase(s))
			retval = 8;
		else if ("视频".equalsIgnoreCase(s))
			retval = 9;
		
		return retval;
	}
}
