/*
 * Ordered list of FormulaPiece steps with a cursor for walking them and totals derived from speed
 * and time. Walking needs getFirstPiece first, then getNextPiece until it returns null; both move
 * the shared CurIndex.
 */
package com.lannera.data;

import com.lannera.utility.iout;

import java.util.ArrayList;

public class FormulaUnit
{
	/**
	 * Cursor shared by getFirstPiece, getNextPiece and getCurrentIndex; it starts at 0, so calling
	 * getNextPiece without getFirstPiece skips piece 0.
	 */
	private int CurIndex;	
	private ArrayList<FormulaPiece> piece_list;

	public FormulaUnit()
	{
		piece_list = new ArrayList<FormulaPiece>();
		CurIndex = 0;
	}
	
    public void printData()
    {
    	for (int i=0; i<getPieceCount(); i++)
    	{
    		iout.print("(" + piece_list.get(i).Speed + "," + piece_list.get(i).Slope + ") ");
    	}    	
    	iout.println("");
    }
    
    public boolean addPiece(FormulaPiece fp)
    {
    	boolean retval = false;
    	try
    	{
    		retval = piece_list.add(fp);
    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    public FormulaPiece getFirstPiece()
    {
    	FormulaPiece retval = null;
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
    
    /**
     * Increments before the bounds check, so past the end each call still advances CurIndex and
     * returns null.
     */
    public FormulaPiece getNextPiece()
    {
    	FormulaPiece retval = null;
    	try
    	{
			CurIndex += 1;			
    		
    		if (CurIndex >=0 && CurIndex < piece_list.size())
    			retval = piece_list.get(CurIndex);

    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    public FormulaPiece getPiece(int index)
    {
    	FormulaPiece retval = null;
    	try
    	{
    		if (index >= 0 && index < piece_list.size())
    			retval = piece_list.get(index);
    	}
		catch (Exception e)
		{
		}
    	return retval;
    }    
    
    public FormulaPiece removePiece(int index)
    {
    	FormulaPiece retval = null;
    	try
    	{
    		if (index >= 0 && index < piece_list.size())
    			retval = piece_list.remove(index);
    	}
		catch (Exception e)
		{
		}
    	return retval;
    }
    
    /**
     * Accepts only indices already occupied, so an index equal to the size is ignored; appending
     * goes through addPiece.
     */
    public void insertPiece(int index, FormulaPiece fp)
    {
    	try
    	{
    		if (index >= 0 && index < piece_list.size())
    			piece_list.add(index, fp);
    	}
		catch (Exception e)
		{
		}
    }

    public int getCurrentIndex()
    {
    	return CurIndex;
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
    
    /**
     * Sums Time * Speed / 36 per piece in int arithmetic, truncating each term: Time 600 and Speed
     * 100 give 60000 / 36 = 1666.
     */
    public int getTotalDistance()
    {
    	int retval = 0;

    	for (int i=0; i<getPieceCount(); i++)
    	{
        	int speed = piece_list.get(i).Speed;
        	retval += piece_list.get(i).Time * speed / 36;
    	}
    	return retval;
    }
    
    /**
     * Example: a distance of 1666 and weight_kg 70 give 1666 * 70 * 1.25 / 1000 = 145.775, cast
     * down to 145.
     */
    public int getTotalCalorie(int weight_kg)
    {
    	return (int)(getTotalDistance() * weight_kg * 1.25 / 1000.0);
    }
}
