/*
 * One challenge level: a scene code and name plus an ordered list of ChallengePiece steps.
 * getFirstPiece and getNextPiece walk the list through the shared CurIndex cursor, which
 * getCurrentIndex exposes as progress. Callers must call getFirstPiece to rewind before walking
 * again.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;

/**
 * 挑战赛单元数据
 *
 */
public class ChallengeUnit
{
	/**
	 * Position of the last piece handed out; repeated getNextPiece calls keep raising it past the
	 * end.
	 */
	private int CurIndex;
	private int Scene;
	private String SceneName;
	public ArrayList<ChallengePiece> piece_list;
	
	/**
	 * 构建函数
	 */
	public ChallengeUnit()
	{
		CurIndex = 0;
		Scene = 0;
		SceneName = "";
		piece_list = new ArrayList<ChallengePiece>();
	}
	
	/**
	 * 数据打印
	 */
	public void printData()
	{
		for(int i=0;i<getPieceCount();i++)
		{
			iout.print("("+piece_list.get(i).Speed+","+piece_list.get(i).Slope+") ");
		}
		iout.println("");
	}
	
	public boolean addPiece(ChallengePiece cp)
	{
		boolean bRet = false;
		try {
			bRet = piece_list.add(cp);
		}
		catch (Exception e) {
		}
		return bRet;
	}
	
	
	/**
	 * 获取首个piece数据
	 * @return 挑战赛piece数据
	 */ 
	public ChallengePiece getFirstPiece()
	{
		ChallengePiece cp = null;
		try
		{
			// The reset happens before the read, so on an empty list the cursor is still 0 and the
			// caught exception gives null.
			CurIndex = 0;
			cp = piece_list.get(CurIndex);
		}
		catch (Exception e) {
		}
		return cp;
	}
	
	/**
	 * 获取下一个piece数据
	 * @return 挑战赛piece数据
	 */ 	
	public ChallengePiece getNextPiece()
	{
		ChallengePiece cp = null;
		try
		{
			// Advances first, then reads. With three pieces, the calls give indexes 0, 1 and 2,
			// then null with CurIndex at 3.
			CurIndex++;
			if((CurIndex>=0)&&(CurIndex<piece_list.size()))
			{
				cp = piece_list.get(CurIndex);
			}
		}
		catch (Exception e) {
		}
		return cp;
	}		
	
	/**
	 * 设置挑战赛场景
	 * @param scene 挑战赛场景
	 */
	public void setScene(int scene)
	{
		Scene = scene;
	}
	
	/**
	  * 获取挑战赛场景
	  * @return 挑战赛场景
	 */
	public int getScene()
	{
		return Scene;
	}
	
	/**
	 * 设置挑战赛场景名称
	 * @param scene 挑战赛场景名称
	 */
	public void setSceneName(String scene)
	{
		SceneName = scene;
	}
	
	/**
	  * 获取挑战赛场景名称
	  * @return 挑战赛场景名称
	 */
	public String getSceneName()
	{
		return SceneName;
	}	
	
	/**
	 * 获取挑战赛当前进度
	 * @return 挑战赛进度
	 */	
	public int getCurrentIndex()
	{
		return CurIndex;
	}

	/**
	 * 获取挑战赛piece数量
	 * @return 挑战赛piece数量
	 */
	public int getPieceCount()
	{
		int length = 0;
		try
		{
			length=piece_list.size();
		}
		catch(Exception e) 
		{
			length = 0;
		}
		return length;
	} 
}
