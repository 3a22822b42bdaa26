/*
 * Builds a ChallengeData tree from challenge XML in one pull-parser pass. Four holders track the
 * current data, mode, level and step. A start tag for challenge, mode, level or data creates a
 * fresh object, and leaf tags such as speed or scene fill the newest one. End tags for data, level
 * and mode attach the finished object to its parent. Tags must nest in that order, because a leaf
 * or end tag whose holder is still null throws. Parse and IO errors are printed and rethrown, and
 * number format errors from leaf text also reach the caller.
 */
package com.lannera.data;

import android.util.Xml;

import com.lannera.utility.utility;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 挑战赛xml解析
 *
 */
public class ChallengeXmlParser
{
	/**
	 * 解析XML文件
	 * @param inputStream
	 * 			输入文件流
	 * @return	解析后数据
	 * @throws Exception	异常
	 */
	public ChallengeData parseXml(InputStream inputStream) throws Exception
	{
		// Stays null, and is returned as null, if the document has no challenge tag.
		ChallengeData cd = null;
		ChallengeMode cm = null;
		ChallengeUnit cu = null;
		ChallengePiece cp = null;
		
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
					if ("challenge".equalsIgnoreCase(tag)) 
					{
						cd = new ChallengeData();
					} 
					else if ("date".equalsIgnoreCase(tag)) 
					{
						// nextText consumes the element through its end tag, so leaf tags never
						// reach the END_TAG branch below.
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
						cm = new ChallengeMode();
					} 
					else if ("type".equalsIgnoreCase(tag))
					{
						String type = pullParser.nextText().trim();
						cm.setType(Integer.valueOf(type));
					} 
					else if ("modescene".equalsIgnoreCase(tag))
					{
						String scene_str = pullParser.nextText().trim();
						// The scene is kept both as its numeric code and as the original text.
						int scene = getSceneValue(scene_str);
						cm.setModeScene(scene);
						cm.setModeSceneName(scene_str);
					}					
					else if ("level".equalsIgnoreCase(tag)) 
					{
						cu = new ChallengeUnit();
					} 
					else if ("scene".equalsIgnoreCase(tag))
					{
						String scene_str = pullParser.nextText().trim();
						int scene = getSceneValue(scene_str);
						cu.setScene(scene);
						cu.setSceneName(scene_str);
					}					
					else if ("data".equalsIgnoreCase(tag)) 
					{
						cp = new ChallengePiece();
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
						// Converts minutes to seconds; for example, a time of 5 becomes 300.
						cp.Time=Integer.valueOf(time)*60;
					} 			
					break;
				} 
				case XmlPullParser.END_TAG: 
				{ 
					String tag = pullParser.getName();
					if ("data".equalsIgnoreCase(tag))
					{
						// Objects are attached only when their end tag arrives, so a step carries
						// whatever leaf values came before it closed; leaves that never appeared
						// stay 0.
						cu.piece_list.add(cp);
					}
					else if ("level".equalsIgnoreCase(tag))
					{
						cm.unit_list.add(cu);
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
			// Parse and IO errors are printed and passed on to the caller.
			e.printStackTrace();
			throw e;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw e;
		}
		return cd;
	}
	
	private int getSceneValue(String str)
	{
		// Each of the nine recognised names maps to a code from 1 to 9. Any other string falls
		// back to 1, the same code as the first name.
		int ret = 1;
		if("沙滩".equalsIgnoreCase(str))
		{
			ret = 1;
		}
		else if("沙漠".equalsIgnoreCase(str))
		{
			ret = 2;
		}
		else if("山路".equalsIgnoreCase(str))
		{
			ret = 3;
		}
		else if("湖边".equalsIgnoreCase(str))
		{
			ret = 4;
		}
		else if("草地".equalsIgnoreCase(str))
		{
			ret = 5;
		}
		else if("公园".equalsIgnoreCase(str))
		{
			ret = 6;
		}	
		else if("公路".equalsIgnoreCase(str))
		{
			ret = 7;
		}
		else if("跑道".equalsIgnoreCase(str))
		{
			ret = 8;
		}
		else if("视频".equalsIgnoreCase(str))
		{
			ret = 9;
		}
		return ret;
	}
}
