/*
 * Console logging helpers, gated by the DEBUG constant.
 */
package com.lannera.utility;

import com.lannera.data.DataManager;

public class iout {
	public static final int VERSION = 2;

	//===================================================
	//DEBUG    true: 能使用logcat看到日志
	public static final boolean DEBUG = false;
	//===================================================

	public static void print(final String str) {
        // DEBUG is a compile-time false constant, so every print and println call writes nothing.
        if ( DEBUG ) {
    		System.out.print(str);
        }
	}

	public static void println(final String str) {
        if ( DEBUG ) {
    		System.out.println(str);		
        }
	}
	
	public static void print(final char c) {
        if ( DEBUG ) {
    		System.out.print(c);
        }
	}
	
	/**
	 * Computed once, when the class is first loaded, from DataManager.getInternalPath().
	 */
	private static String fname = DataManager.getInternalPath() + "/log.txt";
	public static void logtxt(final String content) {
	}
	
	public static void clean() {
	}
}
