/*
 * Plain holder of one installed app's name, package, version name, version code and icon; print
 * logs every field except the icon through iout.
 */
package com.lannera.system;

import android.graphics.drawable.Drawable;

import com.lannera.utility.iout;

public class AppInfo {
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
	public Drawable appIcon = null;

	public void print()
	{
		iout.println("AppInfo appName=" + appName + " packageName=" + packageName + " versionName=" + versionName + " versionCode=" + versionCode);
	}
}
