/*
 * Holds one process's display fields and formats its memory figure, counted in kilobytes, as text.
 */
package com.lannera.system;

import android.graphics.drawable.Drawable;

public class ProcessInfo {  
	public String activityName="";
	public Drawable icon = null;     
	public  String appName   = "";
	public  String pkgName   = "";
	public  int    pid;
	public  long   memory    = 0;
	public  int    last      = 0;
	public  boolean bselected=false;

	/**
	 * Below 1024 the value prints with K. Otherwise it prints whole megabytes plus one truncated
	 * tenth, e.g. 1536 gives 1 and 512*10/1024=5, so "1.5M".
	 */
	public  String memoryToString(){
		String txt = "";
		if( memory < 1024 ){
			txt = String.valueOf(memory) + "K";
		}else{                
			int mb = (int)(memory / 1024);                
			int tenths = (int)(memory % 1024 * 10 / 1024);                
			txt = String.valueOf(mb) + "." + String.valueOf(tenths) + "M";
		}
		return txt;
	}
}
