/*
 * Keeps one shared set of workout program tables, one per training mode, and hands out the table
 * for a mode. init loads four of them from XML named after the machine; the custom and scale
 * tables get only a log label and start empty.
 */
package com.lannera.data.v2;

import android.content.Context;

import com.lannera.data.User;

//
//提供器的管理器
public class PieceDataManager { 
	public static PieceDataManager g_PieceDataManager=null;		//实例对象 
	private TimeBulkArray array_aerobic = new TimeBulkArray();
	private TimeBulkArray array_slim = new TimeBulkArray();
	private TimeBulkArray array_level = new TimeBulkArray();
	private TimeBulkArray array_strenuous = new TimeBulkArray(); 
	private TimeBulkArray array_custom = new TimeBulkArray(); 
	private TimeBulkArray array_scale = new TimeBulkArray();
	
	/**
	 * Creates the shared instance on first call; later calls return the same one.
	 */
	public static PieceDataManager getInstance() {
		if (g_PieceDataManager == null)
			g_PieceDataManager = new PieceDataManager();
		return g_PieceDataManager;
	}
	
	public void init(Context context, String rootpath, String machinename)
	{
		// TimeBulkArray resolves each path under rootpath first and falls back to the app assets.
		array_aerobic.init(context, rootpath, "machines/"+machinename+"/aerobic.xml");
		array_slim.init(context, rootpath, "machines/"+machinename+"/slim.xml");  
		array_level.init(context, rootpath, "machines/"+machinename+"/level.xml");
		array_strenuous.init(context, rootpath, "machines/"+machinename+"/strenuous.xml");
		array_custom.lable = "TimeBulkArray_Custom"; 
		array_scale.lable = "TimeBulkArray_Scale";
	}  
	
	public TimeBulkArray getArray(User.ModeType mt) {  
		TimeBulkArray tbk = array_aerobic;
		switch(mt)
		{
		case MODE_AEROBIC: tbk = array_aerobic; break;
		case MODE_SLIM: tbk = array_slim; break;
		case MODE_CHALLENGE: tbk = array_level; break;
		case MODE_STRENUOUS: tbk = array_strenuous; break;
		case MODE_CUSTOM: tbk = array_custom; break;
		case MODE_SCALE: tbk = array_scale; break;  
		// Any mode not listed falls back to the aerobic table.
		default:  tbk = array_aerobic;  
		}
		return tbk;
	}  
}
