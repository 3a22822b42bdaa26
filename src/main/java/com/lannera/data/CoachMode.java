/*
 * One coaching plan: a name, a start date, a description, a level and an ordered list of CoachUnit
 * days. The list is private and filled through addUnit. Lookups by position return null or 0 when
 * the index is outside the list, so callers must check the result of getUnit.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.Date;

/**
 * 私教模式
 *
 */
public class CoachMode
{
	private String Name;
	/**
	 * The parser fills this with stringToDateS, a different converter from the stringToDateL it
	 * uses for the plan's root date.
	 */
	private Date BeginDate;
	private String Description;
	/**
	 * Read from the level tag; in challenge XML the same tag instead starts a new level object.
	 */
	private int Level;
	private ArrayList<CoachUnit> unit_list;
	
	/**
	 * 构建函数
	 */
	public CoachMode()
	{
		unit_list = new ArrayList<CoachUnit>();
	}
	
	/**
	 * 数据打印
	 */
	public void printData()
	{
		iout.println("------------- CoachMode -------------"+getUnitCount());
		for(int i=0;i<getUnitCount();i++)
		{
			unit_list.get(i).printData();
		}
	}
	
	public boolean addUnit(CoachUnit cu)
	{
		boolean bRet = false;
		try {
			bRet = unit_list.add(cu);
		}
		catch (Exception e) {
		}
		return bRet;
	}	
	
	public CoachUnit getUnit(int unit)
	{
		CoachUnit cu = null;
		try
		{
			if((unit>=0)&&(unit<unit_list.size()))
			{
				cu = unit_list.get(unit);
			}
		}
		catch (Exception e) {
		}
		return cu;
	}	
	
	/**
	 * 设置名称
	 * @param name 名称
	 */
	public void setName(String name)
	{
		Name = name;
	}
	
	/**
	 * 获取名称
	 * @return 名称
	 */
	public String getName()
	{
		return Name;
	}

	/**
	 * 设置私教开始时间
	 * @param date	起始日期
	 */
	public void setBeginDate(Date date)
	{
		BeginDate = date;
	}
	
	/**
	 * 获取私教开始时间
	 * @return	起始日期
	 */
	public Date getBeginDate()
	{
		return BeginDate;
	}
	
	/**
	 * 设置私教描述
	 * @param des 私教描述
	 */
	public void setDescription(String des)
	{
		Description = des;
	}
	
	/**
	 * 获取私教描述
	 * @return 私教描述
	 */
	public String getDescription()
	{
		return Description;
	}
	
	/**
	 * 设置私教等级
	 * @param level 私教等级
	 */
	public void setLevel(int level)
	{
		Level = level;
	}
	
	/**
	 * 获取私教等级
	 * @return 私教等级
	 */
	public int getLevel()
	{
		return Level;
	}

	/**
	 * 获取天数
	 * @return 私教单元数量
	 */
	public int getUnitCount()
	{
		int length = 0;
		try
		{
			length=unit_list.size();
		}
		catch (Exception e) 
		{
			length = 0;
		}
		return length;
	}
	
	/**
	 * 获取私教piece数量
	 * @param unit		对应的私教单元
	 * @return 			私教piece数量
	 */
	public int getPieceCount(int unit)
	{
		int length = 0;
		try
		{
			// An index outside the list gives 0, the same as a day with no steps.
			if((unit>=0)&&(unit<unit_list.size()))
			length = unit_list.get(unit).getPieceCount();
		}
		catch (Exception e) 
		{
			length = 0;
		}		
		return length;
	}
}
