/*
 * Plain record of one scale reading: a date and an integer weight.
 */
package com.lannera.bluetooth;

import java.util.Date;

/**
 * 体重数据
 *
 */
public class btscale
{
	public btscale()
	{	
	}
	public btscale(Date d,int w)
	{
		date = d;
		weight = w;
	}	
	public Date date;
	public int weight;	
}
