/*
 * Lazily created shared instance that passes a log file path to iProtocolFactory.transfer_log and
 * returns its boolean result.
 */
package com.lannera.net.bean.factory;

import com.lannera.net.protocol.iProtocolFactory;

public class SystemBean {
	private static SystemBean gSystemBean = null;

	public static SystemBean getInstance()
	{
		if (gSystemBean == null) {
			gSystemBean = new SystemBean();
		}
		return gSystemBean;
	}
	
	public boolean transfer_log(String filepath)
	{
		return iProtocolFactory.transfer_log(filepath);
	}
	
}
