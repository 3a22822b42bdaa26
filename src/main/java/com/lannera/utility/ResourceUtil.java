package com.lannera.utility;

import android.content.Context;

public class ResourceUtil {

	//按名字取 raw 资源 id, 没有返回 0
	public static int getRaw(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}
}
