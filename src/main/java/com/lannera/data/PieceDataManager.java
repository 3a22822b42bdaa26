/*
 * Keeps one TimeBulkArray per ModeType in a lazily created shared instance. init hands three of
 * the arrays their own XML file name under dir, while the custom and scale arrays only get a
 * label.
 */
package com.lannera.data;

import android.content.Context;

public class PieceDataManager
{
	public static PieceDataManager g_PieceDataManager = null;
	
	private TimeBulkArray array_aerobic;
	private TimeBulkArray array_slim;	
	private TimeBulkArray array_strenuous;
	private TimeBulkArray array_custom;
	private TimeBulkArray array_scale;
	
	public PieceDataManager()
	{
		array_aerobic 	= new TimeBulkArray();
		array_slim 		= new TimeBulkArray();
		array_strenuous = new TimeBulkArray();
		array_custom 	= new TimeBulkArray();
		array_scale 	= new TimeBulkArray();
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards, as long as
	 * g_PieceDataManager is not reassigned.
	 */
	public static PieceDataManager getInstance()
	{
		if (g_PieceDataManager == null)
			g_PieceDataManager = new PieceDataManager();
		return g_PieceDataManager;
	}	

	public void init(Context context, String dir)
	{
		array_aerobic.init(context, dir, "aerobic.xml");
		array_slim.init(context, dir, "slim.xml");
		array_strenuous.init(context, dir, "strenuous.xml");
		array_custom.lable = "TimeBulkArray_Custom";
		array_scale.lable = "TimeBulkArray_Scale";
	}
	
	public TimeBulkArray getArray(User.ModeType type)
	{
		TimeBulkArray retval;
		
		switch (type)
		{
			case MODE_AEROBIC:
				retval = array_aerobic;
				break;
			case MODE_SLIM:
				retval = array_slim;
				break;
			case MODE_STRENUOUS:
				retval = array_strenuous;
				break;
			case MODE_CUSTOM:
				retval = array_custom;
				break;
			case MODE_SCALE:
				retval = array_scale;
				break;
			// Any other ModeType falls back to the aerobic array; a null type throws from the
			// switch.
			default:
				retval = array_aerobic;
				break;
		}
		return retval;
	}	
}
