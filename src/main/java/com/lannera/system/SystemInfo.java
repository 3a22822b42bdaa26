package com.lannera.system;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.Formatter;

import com.lannera.utility.iout;

import java.util.Locale;

public class SystemInfo {

	/**
	 * Switches the language: sets the default Locale and updates the Configuration of the
	 * resources with it. No Context is given, so the resources are the running application's,
	 * which the screens opened afterwards read their texts from.
	 */
	public static void changeLanguage(String lang, String country)
	{
		try
		{
			Locale locale = new Locale(lang, country);
			Locale.setDefault(locale);
			Resources res = ActivityThread.currentApplication().getResources();
			Configuration config = res.getConfiguration();
			config.setLocale(locale);
			res.updateConfiguration(config, res.getDisplayMetrics());
			iout.println("SystemInfo changeLanguage " + locale);
		}
		catch (Exception e)
		{
			iout.println("SystemInfo changeLanguage fail: " + e.getMessage());
		}
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	//可用内存, 如 "512 MB"
	public static String getAvailMemory(Context context)
	{
		return Formatter.formatFileSize(context, getMemoryInfo(context).availMem);
	}

	//总内存
	public static String getTotalMemory(Context context)
	{
		return Formatter.formatFileSize(context, getMemoryInfo(context).totalMem);
	}
}
