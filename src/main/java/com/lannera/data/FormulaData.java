/*
 * Holds one parsed workout program: a version, a date and an ordered list of FormulaUnit, each
 * holding its own pieces. FormulaXmlParser fills it through setDate, setVersion and addUnit, and
 * readers use index-checked getters that return null or 0 instead of throwing.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.Date;

public class FormulaData
{	
	private int Version;
	private Date Date;
	private ArrayList<FormulaUnit> unit_list;
	
	public FormulaData()
	{
		unit_list = new ArrayList<FormulaUnit>();
	}
	
    public void printData()
    {
    	iout.println("------------- FormulaData -------------");    	
    	for (int i=0; i<getUnitCount(); i++)
    	{
    		unit_list.get(i).printData();
    	}
    }
    
    public boolean addUnit(FormulaUnit fu)
    {
    	boolean retval = false;
    	try
    	{
    		retval = unit_list.add(fu);
    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    /**
     * Replaces the unit at location, returns the one it held, then logs the whole data; an index
     * outside 0..size-1 throws inside the try, so null comes back and nothing is logged.
     */
    public FormulaUnit updateUnit(int location, FormulaUnit fu)
    {
    	FormulaUnit retval = null;
    	try
    	{
    		retval = unit_list.set(location, fu);
    		printData();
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
	
    public FormulaUnit getUnit(int index)
    {
    	FormulaUnit retval = null;
    	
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
     * Returns 0 both for an out-of-range index and for a unit with no pieces, so callers cannot
     * tell these apart.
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
