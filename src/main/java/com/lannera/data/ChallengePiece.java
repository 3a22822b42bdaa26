/*
 * One challenge step: speed, slope and a Time that the parser stores in seconds.
 */
package com.lannera.data;

/**
 * 挑战赛Piece数据
 *
 */
public class ChallengePiece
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
