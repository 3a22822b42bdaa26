/*
 * Holds one downloadable version entry: its version name, version code, server path and date,
 * logging them through printData.
 */
package com.lannera.upgrade.treadmill;

import com.lannera.utility.iout;
import com.lannera.version.iVersionName;

import java.util.Date;

public class VersionInfo {

	public String name = "";
	public int code = 1;
	public String path_server = "";
	
	public Date date;
	public iVersionName name_version;
	public String des = "";
	
	public void printData()
	{
		iout.println("VersionInfo name_version=" + name_version.getFullName() + " code=" + code + "  path_server=" + path_server);
	}

}
