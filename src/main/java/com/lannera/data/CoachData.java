/*
 * Root of a coaching plan parsed from XML: a date, a version and an ordered list of CoachMode
 * plans, each holding CoachUnit days that hold CoachPiece steps. Accessors take list positions and
 * return null or 0, rather than throwing, when a position is outside the list. Unlike
 * ChallengeData, there is no lookup by type.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.Date;

/**
 * 私教计划数据
 *
 */
public class CoachData
{
	private Date Date;
	private int Version;
	private ArrayList<CoachMode> mode_list;
	
	/**
	 * 构建函数
	 */
	public CoachData()
	{
		mode_list = new ArrayList<CoachMode>();
	}	
	
	/**
	 * 数据打印
	 */
	public void printData()
	{
		iout.println("------------- CoachData -------------"+getModeCount());
		for(int i=0;i<getModeCount();i++)
		{
			mode_list.get(i).printData();
		}
	}
	
	/**
	 * Returns the list's add result; it is false only if the add threw.
	 */
	public boolean addMode(CoachMode cm)
	{
		boolean bRet = false;
		try {
			bRet = mode_list.add(cm);
		}
		catch (Exception e) {
		}
		return bRet;
	}
	
	public CoachMode getMode(int index)
	{
		CoachMode cm = null;
		try
		{
			if((index>=0)&&(index<mode_list.size()))
			{
				cm = mode_list.get(index);
			}
		}
		catch (Exception e) {
		}
		return cm;
	}

	/**
	 * 设置私教数据时间
	 * @param date		私教数据日期
	 */
	public void setDate(Date date)
	{
		Date = date;
	}
	
	/**
	 * 获取私教数据时间
	 * @return 私教数据日期
	 */
	public Date getDate()
	{
		return Date;
	}
	
	/**
	 * 设置版本号
	 * @param version 版本号
	 */
	public void setVersion(int version)
	{
		Version = version;
	}
	
	/**
	 * 获取版本号
	 * @return 版本号
	 */	
	public int getVersion()
	{
		return Version;
	}
	
	/**
	 * 获取私教模式数量
	 * @return 私教模式数量
	 */
	public int getModeCount()
	{
		int length = 0;
		try
		{
			length=mode_list.size();
		}
		catch (Exception e) 
		{
			length = 0;
		}
		return length;
	}
	
	/**
	 * 获取私教单元数量
	 * @param mode		第几种私教模式
	 * @return 			私教单元数量
	 */
	public int getUnitCount(int mode)
	{
		int length = 0;
		try
		{
			if((mode>=0)&&(mode<mode_list.size()))
			length = mode_list.get(mode).getUnitCount();
		}
		catch (Exception e) 
		{
			length = 0;
		}		
		return length;
	}
	
	/**
	 * 获取私教piece数量
	 * @param mode		第几种私教模式
	 * @param unit		对应的私教单元
	 * @return 			私教piece数量
	 */
	public int getPieceCount(int mode,int unit)
	{
		int length = 0;
		try
		{
			// mode is a list position. An out-of-range mode or unit gives 0, which cannot be told
			// apart from an empty day.
			if((mode>=0)&&(mode<mode_list.size()))
			length = mode_list.get(mode).getPieceCount(unit);
		}
		catch (Exception e) 
		{
			length = 0;
		}		
		return length;
	}
}
