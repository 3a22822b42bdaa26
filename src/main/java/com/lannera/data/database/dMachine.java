/*
 * Holds the machine's running totals of distance, time and calories plus the distance mark of the
 * last refuel, mirroring one stored record. getMachine fills the fields from the database;
 * addTotalValue and setOilValue change them and then write the whole object back through
 * setMachine.
 */
package com.lannera.data.database;

import android.content.Context;

import com.lannera.utility.iout;

// 
// 数据库的总表记录
// 
public class dMachine { 
	public int ID = 0;					
	public double 	TotalDistance = 0;
	public long 	TotalTime = 0;
	public long TotalCalorie = 0; 
	public double RefuelDistanceLast = 0; 

	public int LastError = 0;
	 
	/**
	 * Copies every field from the stored record; returns false when there is none or the read
	 * throws, leaving the fields unchanged.
	 */
	public boolean getMachine(Context context)
	{
		try{ 	 			 
			dMachine v = DatabaseInterface.getMachine(context); 
			if(v != null)
			{
				ID = v.ID; 
				TotalDistance = v.TotalDistance;
				TotalTime = v.TotalTime;
				TotalCalorie = v.TotalCalorie; 
				LastError = v.LastError;
				RefuelDistanceLast = v.RefuelDistanceLast; 
				return true;
			}
			else {
				iout.println("dMachine getMachine false");
			}
		} catch (Exception e) { }	
		return false; 
	}
	
	public synchronized boolean addTotalValue(Context context, double distance, long time, long calories) {
		TotalDistance += distance; 
		TotalTime += time;
		TotalCalorie += calories;  
		return setMachine(context);
	} 
	
	public synchronized boolean setOilValue(Context context, double distance) {
		RefuelDistanceLast = distance;
		iout.println("addOil setOilValue TotalDistance=" + TotalDistance + " RefuelDistanceLast=" + RefuelDistanceLast);   
		boolean b = setMachine(context);
		// setMachine caps the mark at TotalDistance; a run's part of it stays until its totals are saved.
		RefuelDistanceLast = distance;
		return b;
	} 
	
	public boolean setMachine(Context context)
	{
		boolean b = false;
		try{
			// Example: with TotalDistance 10, a mark of 12 is saved as 10.
			if(RefuelDistanceLast > TotalDistance)
			{
				RefuelDistanceLast = TotalDistance;
			} 

			b = DatabaseInterface.setMachine(context, this); 
		} catch (Exception e) { }	
		return b;
	}  
}
