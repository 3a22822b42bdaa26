/*
 * Lazily created shared instance that passes a factory test result to iProtocolFactory.test_result
 * and returns its boolean outcome.
 */
package com.lannera.net.bean.factory;

import com.lannera.net.protocol.iProtocolFactory;

public class FactoryBean
{
	private static FactoryBean gFactoryBean = null;
	
	public static FactoryBean getInstance(){
		if(gFactoryBean == null){
			gFactoryBean = new FactoryBean();
		}
		return gFactoryBean;
	}
	
	public boolean test_result(FactoryTestResult result)
	{
		return iProtocolFactory.test_result(result);
	}
}
