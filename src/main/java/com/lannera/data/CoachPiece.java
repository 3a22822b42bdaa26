/*
 * One coaching step: speed, slope and a Time that the parser stores in seconds.
 */
package com.lannera.data;

/**
 * 私教计划数据内容
 *
 */
public class CoachPiece
{
	/**
	 * 速度
	 */
	public int Speed;
	/**
	 * 坡度
	 */
	public int Slope;
	
	public int Time;
}
