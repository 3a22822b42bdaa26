/*
 * Stub class: getNumber returns 0, check and downloadxml return false, and the download path
 * starts empty.
 */
package com.lannera.encrypt;

public class chip {
	private static final String WWW="http://203.0.113.10";
	public String PATH_DOWNLOAD="";
	
	public int getNumber() {return 0;}
	public boolean check() {return false;}
	public boolean downloadxml() {return false;}
	
}
