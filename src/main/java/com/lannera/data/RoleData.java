/*
 * Holds one parsed set of roles: a version, a date and an ordered list of RoleUnit. RoleXmlParser
 * fills it through setDate, setVersion and addUnit, and readers use getters that return null or 0
 * for an index outside 0..size-1 instead of throwing.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.Date;

public class RoleData
{	
	private int Version;
	private Date Date;
	private ArrayList<RoleUnit> unit_list;
	
	public RoleData()
	{
		unit_list = new ArrayList<RoleUnit>();
	}
	
    public void printData()
    {
    	iout.println("------------- RoleData -------------");    	
    	for (int i=0; i<getUnitCount(); i++)
    	{
    		unit_list.get(i).printData();
    	}
    }
    
    /**
     * Appends in call order, so getUnit(i) returns the i-th role closed in the XML; null is
     * accepted.
     */
    public boolean addUnit(RoleUnit ru)
    {
    	boolean retval = false;
    	try
    	{
    		retval = unit_list.add(ru);
    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    public void setDate(Date  v)
    {
    	Date = v;
    }
    
    public Date getDate()
    {
    	return Date;
    }
    
    public void setVersion(int  v)
    {
    	Version = v;
    }
    
    public int getVersion()
    {
    	return Version;
    }
	
    public RoleUnit getUnit(int index)
    {
    	RoleUnit retval = null;
    	
    	try
    	{
    		if (index >= 0 && index < unit_list.size())
    			retval = unit_list.get(index);

    	}
		catch (Exception e)
		{
		}

    	return retval;
    }    
    
    public int getUnitCount()
    {
    	int retval = 0;
    	try
    	{
    		retval = unit_list.size();
    	}
    	catch (Exception e)
    	{
    	}

    	return retval;
    }	
    
    /**
     * Returns 0 both for a bad index and for a role with no pieces.
     */
    public int getPieceCount(int index)
    {
    	int retval = 0;
    	try
    	{
    		if (index >= 0 && index < unit_list.size())
    			retval = unit_list.get(index).getPieceCount();    		
    	}
    	catch (Exception e)
    	{
    	}

    	return retval;
    }	    
}
