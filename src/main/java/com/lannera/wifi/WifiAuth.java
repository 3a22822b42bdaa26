/*
 * Holds one network's SSID, password and authentication type, and maps between the three integer
 * type codes and their display names. getAuthTypeString turns a code into a name,
 * findAuthTypeString turns free text into one of the names, and getAuthValue turns a name back
 * into a code.
 */
package com.lannera.wifi;

import android.text.TextUtils;

public class WifiAuth {

	//网路认证，支援无密码(公用)、WEP加密、WPA加密。
	public static final int	 AUTH_NOPASSWORD		= 0;		
	public static final int	 AUTH_WEP				= 1;
	public static final int	 AUTH_WPA				= 2;
	
	private static final String AUTHNAME_NOPASSWORD = "NO PASSWORD";
	private static final String AUTHNAME_WEP 		= "WEP";
	private static final String AUTHNAME_WPA 		= "WPA/WPA2-PSK";
	
	
	public WifiAuth()
	{
		
	}
	
	public WifiAuth(String ssid, String password, int type)
	{
		SSID 		= ssid;
		pwd 		= password;
		this.type 	= type;
	}
	
	/*
	 * network information area
	 */
	public String 	SSID  	= "";
	public String 	pwd 	= "";
	/**
	 * Networks built with the no-argument constructor default to WPA.
	 */
	public int		type	= AUTH_WPA;
	
		
	public static final String getAuthTypeString( int authtype )
	{
		// A code outside the three constants falls through the switch and returns this empty
		// string.
		String auth = new String();
		switch(authtype)
		{
			case AUTH_NOPASSWORD:
				auth = AUTHNAME_NOPASSWORD;
				break;	
			case AUTH_WEP:
				auth = AUTHNAME_WEP;
				break;
			case AUTH_WPA:	
				auth = AUTHNAME_WPA;
				break;
		}
		return auth;
	}	
	
	public static final String findAuthTypeString( final String authname )
	{
		String name = AUTHNAME_NOPASSWORD;
		if(!TextUtils.isEmpty(authname))
		{		
			// WPA is tested before WEP, so "WPA WEP" yields the WPA name, while mixed case such as
			// "Wpa" matches neither and yields the no-password name.
			if(authname.contains("WPA") || authname.contains("wpa"))
				name = AUTHNAME_WPA;
			else if(authname.contains("WEP") || authname.contains("wep"))
				name = AUTHNAME_WEP;
		}
		return name;
	}			
	
	public static final int getAuthValue( String authname )
	{
		int authvalue = AUTH_WPA;
		// Matching ignores case, so "wep" gives AUTH_WEP, and any name matching neither check
		// falls to AUTH_WPA.
		if(authname.compareToIgnoreCase(AUTHNAME_NOPASSWORD)==0)
			authvalue = AUTH_NOPASSWORD;
		else if(authname.compareToIgnoreCase(AUTHNAME_WEP)==0)
			authvalue = AUTH_WEP;
		else
			authvalue = AUTH_WPA;
		return authvalue;
	}
}
