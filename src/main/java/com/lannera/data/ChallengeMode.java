/*
 * One challenge mode: a type, a scene code with its source name, and an ordered list of
 * ChallengeUnit levels. The parser appends to unit_list directly, while other callers can use
 * addUnit. getUnit and getPieceCount return null or 0 instead of throwing when the index is
 * outside the list.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;

/**
 * 挑战赛数据
 *
 */
public class ChallengeMode
{
	public final static int CM_MAN=0;
	public final static int CM_FEMALE=1;
	public final static int CM_OTHER=2;		
	
	/**
	 * Value matched by ChallengeData.getModeByType; the parser sets it from the type tag.
	 */
	private int Type;
	/**
	 * Numeric code the parser derives from SceneName; a name it does not recognise gives 1.
	 */
	private int Scene;
	private String SceneName = "";
	/**
	 * Public so the parser can append levels without going through addUnit.
	 */
	public ArrayList<ChallengeUnit> unit_list;
	
	/**
	 * 构建函数
	 */
	public ChallengeMode()
	{
		unit_list = new ArrayList<ChallengeUnit>();
	}
	
	/**
	 * 数据打印
	 */
	public void printData()
	{
		iout.println("------------- ChallengeMode "+Type+"-------------"+getUnitCount());
		for(int i=0;i<getUnitCount();i++)
		{
			unit_list.get(i).printData();
		}
	}
	
	public boolean addUnit(ChallengeUnit cu)
	{
		boolean bRet = false;
		try {
			bRet = unit_list.add(cu);
		}
		catch (Exception e) {
		}
		return bRet;
	}	
	
	public ChallengeUnit getUnit(int unit)
	{
		ChallengeUnit cu = null;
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
	 * 设置挑战赛模式
	 * @param type 挑战赛模式
	 */
	public void setType(int type)
	{
		Type = type;
	}
	
	/**
	 * 获取挑战赛模式
	 * @return 挑战赛模式
	 */
	public int getType()
	{
		return Type;
	}	
	
	public void setModeScene(int scene)
	{
		Scene = scene;
	}
	
	public int getModeScene()
	{
		return Scene;
	}	
	
	public void setModeSceneName(String scene)
	{
		SceneName = scene;
	}
	
	public String getModeSceneName()
	{
		return SceneName;
	}	
	

	/**
	 * 获取挑战赛单元数量
	 * @return 挑战赛单元数量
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
	 * 获取挑战赛piece数量
	 * @param unit		对应的挑战赛单元
	 * @return 			挑战赛piece数量
	 */
	public int getPieceCount(int unit)
	{
		int length = 0;
		try
		{
			// Delegates to the unit; an index outside the list gives 0, the same as a unit with no
			// pieces.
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
