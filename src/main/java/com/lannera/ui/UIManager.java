package com.lannera.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lannera.utility.iout;

public class UIManager {

	//长边达到这个像素数即为大屏
	private static final int BIG_LCD_PIXELS = 1920;

	private static DisplayMetrics mMetrics = null;

	public static void initMetrics(Context context)
	{
		mMetrics = context.getResources().getDisplayMetrics();
		iout.println("UIManager initMetrics " + mMetrics.widthPixels + "x" + mMetrics.heightPixels + " density=" + mMetrics.density);
	}

	/**
	 * True when the longer side of the display is at least 1920 px. False before initMetrics.
	 */
	public static boolean isBigLCD()
	{
		return mMetrics != null && Math.max(mMetrics.widthPixels, mMetrics.heightPixels) >= BIG_LCD_PIXELS;
	}
}
