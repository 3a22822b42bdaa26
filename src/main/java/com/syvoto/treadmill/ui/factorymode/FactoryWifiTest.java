/*
 * Holds the Wi-Fi pass flag, false until set, and logs each read and write.
 */
package com.syvoto.treadmill.ui.factorymode;

public class FactoryWifiTest {
	private boolean bPass=false;
	public void setPass(boolean pass){
		bPass=pass;
		System.out.println("FactoryWifiTest setPass="+bPass);
	}
	public boolean isPass(){
		System.out.println("FactoryWifiTest isPass="+bPass);
		return bPass;
	}
}
