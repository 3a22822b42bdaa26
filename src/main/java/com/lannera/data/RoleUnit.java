/*
 * Ordered list of RolePiece steps for one role, with int sex and scene codes and a cursor for
 * walking the pieces. Walking starts with getFirstPiece, which resets the cursor, then
 * getNextPiece until it returns null.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;

public class RoleUnit
{
	/**
	 * Starts at 0, so getNextPiece called without getFirstPiece returns piece 1 first.
	 */
	private int CurIndex;
	private int Sex;
	private int Scene;
	private ArrayList<RolePiece> piece_list;

	public RoleUnit()
	{
		piece_list = new ArrayList<RolePiece>();
		CurIndex = 0;
		Sex = 0;
		Scene = 0;
	}
	
    public void printData()
    {
    	iout.println("------------- ObjectUnit ------------- sex=" + Sex);
    	for (int i=0; i<getPieceCount(); i++)
    	{
    		iout.print("(" + piece_list.get(i).Speed + "," + piece_list.get(i).Slope + ") ");
    	}    	
    	iout.println("");
    }
    
    public boolean addPiece(RolePiece rp)
    {
    	boolean retval = false;
    	try
    	{
    		retval = piece_list.add(rp);
    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    /**
     * On an empty list get throws inside the try, so null is returned with CurIndex left at 0.
     */
    public RolePiece getFirstPiece()
    {
    	RolePiece retval = null;
    	try
    	{
			CurIndex = 0;
			retval = piece_list.get(CurIndex);

    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    public RolePiece getNextPiece()
    {
    	RolePiece retval = null;
    	try
    	{
			// Increments before checking, so each call past the end still advances CurIndex, which
			// getCurrentIndex then reports beyond the last index.
			CurIndex += 1;			
    		
    		if (CurIndex >=0 && CurIndex < piece_list.size())
    			retval = piece_list.get(CurIndex);

    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    public int getCurrentIndex()
    {
    	return CurIndex;
    }
    
    public void setUnitSex(int v)
    {
    	Sex = v;
    }
    
    public int getUnitSex()
    {
    	return Sex;
    }

    public void setUnitScene(int v)
    {
    	Scene = v;
    }
    
    public int getUnitScene()
    {
    	return Scene;
    }    
    
    public int getPieceCount()
    {
    	int retval = 0;
    	try
    	{
    		retval = piece_list.size();
    	}
    	catch (Exception e)
    	{
    	}

    	return retval;
    }
}
