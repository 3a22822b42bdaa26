/*
 * Serializable record of one exercise segment for a user at a point in time, holding heart rate,
 * speed, slope, distance, calorie and elapsed time as public fields.
 */
package com.lannera.data;

import java.io.Serializable;
import java.util.Date;

public class ExercisePiece implements Serializable
{
	/**
	 * Caps named after the fields below; nothing in this class checks values against them.
	 */
	public static final int HEARRATE_MAX				= 300;
	public static final int SPEED_MAX					= 200;
	public static final int SLOPE_MAX					= 15;
	public static final int TOTALDISTANCE_MAX			= 1000;
	public static final int TOTALCALORIE_MAX			= 20000;
	public static final int TOTALTIME_MAX				= 50000;
	private static final long serialVersionUID 			= 11110L;
	public int		UserID;				// 用户id
	public Date		Date;				// 时间
	public int		ID;					// 段落ID
	public int		IndexInSection; 	// 节/段落 的数组index
	public int		HeartRate;			// 段落心率
	public float 	Speed;				// 段落速度
	public int		Slope;				// 段落坡度
	public double	Distance;			// 段落距离
	public double	Calorie;			// 段落卡路里
	public long		Time;				// 段落运动时间
}
