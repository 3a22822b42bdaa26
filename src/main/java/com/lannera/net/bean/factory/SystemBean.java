package com.lannera.net.bean.factory;

public class SystemBean {
	private static SystemBean gSystemBean = null;

	public static SystemBean getInstance()
	{
		if (gSystemBean == null) {
			gSystemBean = new SystemBean();
		}
		return gSystemBean;
	}
	
	/**
	 * Always returns false, and the path is not used.
	 */
	public boolean transfer_log(String filepath)
	{
		return false;
	}
	
}
