/*
 * One training day: its day of month and an ordered list of CoachPiece steps. getFirstPiece
 * rewinds the shared CurIndex cursor and getNextPiece advances it, returning null once past the
 * last step. getCurrentIndex reports that cursor as progress.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;

/**
 * 单日训练数据
 *
 */
public class CoachUnit
{
	private int DayOfMonth;
	private int CurIndex;
	private ArrayList<CoachPiece> piece_list;
	
	/**
	 * 构建函数
	 */
	public CoachUnit()
	{
		CurIndex = 0;
		piece_list = new ArrayList<CoachPiece>();
	}
	
	/**
	 * 数据打印
	 */
	public void printData()
	{
		iout.print(DayOfMonth+" : ");
		for(int i=0;i<getPieceCount();i++)
		{
			iout.print("("+piece_list.get(i).Speed+","+piece_list.get(i).Slope+") ");
		}
		iout.println("");
	}
	
	public boolean addPiece(CoachPiece cp)
	{
		boolean bRet = false;
		try {
			bRet = piece_list.add(cp);
		}
		catch (Exception e) {
		}
		return bRet;
	}	
	
	public void setDayOfMonth(int day)
	{
		DayOfMonth = day;
	}
	
	public int getDayOfMonth()
	{
		return DayOfMonth;
	}
	
	/**
	 * 获取首个piece数据
	 * @return 私教piece数据
	 */ 
	public CoachPiece getFirstPiece()
	{
		CoachPiece cp = null;
		try
		{
			// The cursor resets even when the list is empty; in that case the caught exception
			// gives null.
			CurIndex = 0;
			cp = piece_list.get(CurIndex);
		}
		catch (Exception e) {
		}
		return cp;
	}
	
	public CoachPiece getNextPiece()
	{
		CoachPiece cp = null;
		try
		{
			// Advances before reading. With two steps, the calls give the first step, the second,
			// then null with CurIndex left at 2, and further calls keep raising it.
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
	  * 获取当前进度
	  * @return 当前进度
	 */	
	public int getCurrentIndex()
	{
		return CurIndex;
	}	
	
	public int getPieceCount()
	{
		int length = 0;
		try
		{
			length=piece_list.size();
		}
		catch (Exception e) 
		{
			length = 0;
		}
		return length;
	}
}
