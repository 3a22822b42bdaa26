/*
 * Holds the LCD check result; isPass returns false in every case.
 */
package com.syvoto.treadmill.ui.factorymode;

public class FactoryLCDTest 
{
	public FactoryLCDTest()
	{
		
	}
	
	public boolean isPass()
	{
		boolean res = false;
		return res;
	}
}
