/*
 * Data holder for one factory test run: the numeric fields default to 0, and testAt records when
 * the object was created.
 */
package com.lannera.net.bean.factory;

import java.util.Date;

public class FactoryTestResult 
{
	public int speakerResult = 0;
	public int keyResult = 0;
	public int wifiResult = 0;
	public Date testAt = new Date();
	public long beginTime = 0;
	public long finishTime = 0;
}
