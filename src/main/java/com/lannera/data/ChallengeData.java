/*
 * Root of the challenge tree parsed from XML: a date, a version and an ordered list of
 * ChallengeMode, each holding ChallengeUnit levels that hold ChallengePiece steps. Lookups do not
 * throw; an index out of range or a missing mode gives null or 0 instead. Modes are reached either
 * by list position (getMode, getUnitCount, getPieceCount) or by type value (getModeByType,
 * getUnit), and the two kinds of argument are not interchangeable.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.Date;

/**
 * 挑战赛数据
 *
 */
public class ChallengeData
{
	private Date Date;
	private int Version;
	private ArrayList<ChallengeMode> mode_list;
	
	/**
	 * 构建函数
	 */
	public ChallengeData()
	{
		mode_list = new ArrayList<ChallengeMode>();
	}
	
	/**
	 * 数据打印
	 */
	public void printData()
	{
		iout.println("------------- ChallengeData -------------"+getModeCount());
		for(int i=0;i<getModeCount();i++)
		{
			mode_list.get(i).printData();
		}
	}
	
	/**
	 * Returns the list's add result; it is false only if the add threw. A null mode is accepted,
	 * and getModeByType stops at it because reading its type throws inside the catch.
	 */
	public boolean addMode(ChallengeMode cm)
	{
		boolean bRet = false;
		try {
			bRet = mode_list.add(cm);
		}
		catch (Exception e) {
		}
		return bRet;
	}
	
	public ChallengeMode getMode(int index)
	{
		ChallengeMode cm = null;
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
	 * 按照挑战赛类型获得挑战赛模式数据
	 * @param type		挑战赛类型
	 * @return 			挑战赛模式数据，未找到时为null
	 */
	public ChallengeMode getModeByType(int type)
	{
		try
		{
			// Linear scan that returns the first mode whose type matches, so when types are
			// duplicated the later modes cannot be reached here.
			for(int i=0;i<getModeCount();i++)
			{
				ChallengeMode cm = mode_list.get(i);
				if(cm.getType()==type)
				{
					return cm;
				}
			}
		}
		catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 按照挑战赛类型获得挑战赛单元数据
	 * @param type		挑战赛类型
	 * @param levelindex	挑战赛等级索引
	 * @return 			挑战赛单元
	 */
	public ChallengeUnit getUnit(int type,int levelindex)
	{
		ChallengeUnit cu = null;
		try
		{
			// When no mode has this type, getModeByType returns null and the exception that
			// follows is caught, giving null; a level index outside the list also gives null.
			cu = getModeByType(type).getUnit(levelindex);
		}
		catch (Exception e) {
		}
		return cu;
	}	

	/**
	 * 设置挑战数据时间
	 * @param date		挑战日期
	 */
	public void setDate(Date date)
	{
		Date = date;
	}
	
	/**
	 * 获取挑战数据时间
	 * @return 挑战日期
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
	 * 获取挑战赛模式数量
	 * @return 挑战赛模式数量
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
	 * 获取挑战赛单元数量
	 * @param mode		第几种挑战赛模式
	 * @return 			挑战赛单元数量
	 */
	public int getUnitCount(int mode)
	{
		int length = 0;
		try
		{
			// Here mode is a list position, not a type value. For example, with modes of type 2
			// and 0, getUnitCount(0) reads the type-2 mode.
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
	 * 获取挑战赛piece数量
	 * @param mode		第几种挑战赛模式
	 * @param unit		对应的挑战赛单元
	 * @return 			挑战赛piece数量
	 */
	public int getPieceCount(int mode,int unit)
	{
		int length = 0;
		try
		{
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
