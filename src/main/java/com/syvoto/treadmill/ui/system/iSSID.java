package com.syvoto.treadmill.ui.system;

/**
 * One scanned Wi-Fi network as listed by SSIDExpandableListViewAdapter. auth holds a
 * WifiAuth.findAuthTypeString name, and pwd is the password typed for it.
 */
public class iSSID {
    public String ssid;
    public int level;
    public String auth;
    public boolean bconnected;
    public String pwd;
}
