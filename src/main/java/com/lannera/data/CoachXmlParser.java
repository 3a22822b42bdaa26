/*
 * Builds a CoachData tree from coaching XML in one pull-parser pass, with the same holder scheme
 * as the challenge parser. Start tags for coach, mode, day and data create objects, and leaf tags
 * fill the newest one. End tags for data, day and mode attach the object to its parent through the
 * add methods. Parse and IO errors are only printed, and whatever was built so far is returned;
 * this is null if no coach tag was reached. Number format errors in leaf text, and leaf tags that
 * arrive before their container, still reach the caller.
 */
package com.lannera.data;

import android.util.Xml;

import com.lannera.utility.utility;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 私教计划解析
 *
 */
public class CoachXmlParser
{
	/**
	 * 解析XML文件
	 * @param inputStream
	 * 			输入文件流
	 * @return	解析后数据
	 * @throws Exception	异常
	 */
	public CoachData parseXml(InputStream inputStream) throws Exception
	{
		CoachData cd = null;
		CoachMode cm = null;
		CoachUnit cu = null;
		CoachPiece cp = null;
		
		try 
		{
			// 获取xmlPullParser对象
			XmlPullParser pullParser = Xml.newPullParser();
			// 设置输入流
			pullParser.setInput(inputStream, "UTF-8");
			// 获取当前解析事件
			int eventCode = pullParser.getEventType();
			// 判断是否已经到文件末尾
			while (eventCode != XmlPullParser.END_DOCUMENT) 
			{
				
				switch (eventCode) 
				{
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG: 
				{ 
					String tag = pullParser.getName();
					if ("coach".equalsIgnoreCase(tag)) 
					{
						cd = new CoachData();
					} 
					else if ("date".equalsIgnoreCase(tag)) 
					{
						String date = pullParser.nextText().trim();
						cd.setDate(utility.stringToDateL(date));
					} 
					else if ("version".equalsIgnoreCase(tag)) 
					{
						String version = pullParser.nextText().trim();
						cd.setVersion(Integer.valueOf(version));
					} 
					else if ("mode".equalsIgnoreCase(tag)) 
					{
						cm = new CoachMode();
					} 
					else if ("name".equalsIgnoreCase(tag))
					{
						String name = pullParser.nextText().trim();
						cm.setName(name);
					} 
					else if ("begindate".equalsIgnoreCase(tag))
					{
						String date = pullParser.nextText().trim();
						cm.setBeginDate(utility.stringToDateS(date));
					}
					else if ("description".equalsIgnoreCase(tag))
					{
						String description = pullParser.nextText().trim();
						cm.setDescription(description);
					}
					else if ("level".equalsIgnoreCase(tag))
					{
						String level = pullParser.nextText().trim();
						// Here level is a plain number for the mode; this format has no level
						// objects.
						cm.setLevel(Integer.valueOf(level));
					}
					else if ("day".equalsIgnoreCase(tag)) 
					{
						cu = new CoachUnit();
					} 
					else if ("dayofmonth".equalsIgnoreCase(tag))
					{
						String dayofmonth = pullParser.nextText().trim();
						cu.setDayOfMonth(Integer.valueOf(dayofmonth));
					}
					else if ("data".equalsIgnoreCase(tag)) 
					{
						cp = new CoachPiece();
					} 
					else if ("speed".equalsIgnoreCase(tag)) 
					{
						String speed = pullParser.nextText().trim();
						cp.Speed=Integer.valueOf(speed);
					} 
					else if ("slope".equalsIgnoreCase(tag)) 
					{
						String slope = pullParser.nextText().trim();
						cp.Slope=Integer.valueOf(slope);
					} 
					else if ("time".equalsIgnoreCase(tag)) 
					{
						// 分钟转换为秒
						String time = pullParser.nextText().trim();
						// Converts minutes to seconds; for example, 12 becomes 720.
						cp.Time=Integer.valueOf(time)*60;
					} 			
					break;
				} 
				case XmlPullParser.END_TAG:
				{ 
					String tag = pullParser.getName();
					if ("data".equalsIgnoreCase(tag))
					{
						cu.addPiece(cp);
					}
					else if ("day".equalsIgnoreCase(tag))
					{
						cm.addUnit(cu);
					}
					else if ("mode".equalsIgnoreCase(tag))
					{
						cd.addMode(cm);
					}
					break;
				}
				}
				
				eventCode = pullParser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			// The exception is not rethrown, so the caller receives a partial tree or null instead
			// of an error.
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return cd;
	}
}
