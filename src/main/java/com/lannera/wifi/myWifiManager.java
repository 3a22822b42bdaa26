package com.lannera.wifi;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lannera.utility.iout;

public class myWifiManager {

	private static myWifiManager		g_wifimanager	= null;
	private WifiManager mWifiManager;
	private Context			m_context;
	private Thread			mConnectThread = null;

	public static final int STATE_START 		= 0;  		// a connection attempt begins
	public static final int STATE_CONNECTING 	= 3;  		// waiting for the network
	public static final int STATE_CONNECTED 	= 4;  		// connected to the requested SSID
	public static final int STATE_FAILED 		= 5;  		// not connected in time, or refused
	private int mState;

	public static final int MESSAGE_STATECHANGE = 1101;
	private static final int CONNECT_TIMEOUT	= 30;		// seconds
	private Handler mHandler;

	/**
	 * The instance is created once, so later contexts are ignored.
	 */
	public static myWifiManager getInstance(Context context)
	{
		if( g_wifimanager == null)
			g_wifimanager = new myWifiManager(context);
		return g_wifimanager;
	}

	public myWifiManager(Context context)
	{
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		m_context = context;
		mState = STATE_START;
		mHandler = null;
	}

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	/**
	 * Stops waiting for a connection that is still under way.
	 */
	public synchronized void exit()
	{
		if (mConnectThread != null)
			mConnectThread.interrupt();
		mConnectThread = null;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Sets the state and passes it to the Handler as what=1101, arg1=state.
	 */
	private synchronized void setState(int state) {
		mState = state;
		if (mHandler != null)
			mHandler.obtainMessage(MESSAGE_STATECHANGE, state, -1)
			.sendToTarget();
	}

	/**
	 * SSID of the current connection without quotes, "" when there is none.
	 */
	public static String curSSID(Context context)
	{
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info == null || info.getSSID() == null)
			return "";
		String ssid = info.getSSID();
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		if (ssid.equals("<unknown ssid>"))
			return "";
		return ssid;
	}

	/**
	 * Adds the network and enables it, then waits (up to CONNECT_TIMEOUT seconds) on a thread
	 * until the connection to auth.SSID completes. States: 0, 3, then 4 or 5.
	 */
	public synchronized void connect(final WifiAuth auth)
	{
		setState(STATE_START);
		if (!mWifiManager.isWifiEnabled())
			mWifiManager.setWifiEnabled(true);
		int netId = mWifiManager.addNetwork(createConfig(auth));
		iout.println("myWifiManager connect " + auth.SSID + " type=" + auth.type + " netId=" + netId);
		if (netId == -1 || !mWifiManager.enableNetwork(netId, true))
		{
			setState(STATE_FAILED);
			return;
		}
		setState(STATE_CONNECTING);
		mConnectThread = new Thread() {
			@Override
			public void run() {
				try
				{
					for (int i = 0; i < CONNECT_TIMEOUT; i++)
					{
						WifiInfo info = mWifiManager.getConnectionInfo();
						if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED
								&& auth.SSID.equals(curSSID(m_context)))
						{
							setState(STATE_CONNECTED);
							return;
						}
						Thread.sleep(1000);
					}
					setState(STATE_FAILED);
				}
				catch (InterruptedException e)
				{
					iout.println("myWifiManager connect stopped");
				}
			}
		};
		mConnectThread.start();
	}

	public synchronized void disconnectWifi()
	{
		exit();
		mWifiManager.disconnect();
		mState = STATE_START;
	}

	private WifiConfiguration createConfig(WifiAuth auth)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = StringUtils.convertToQuotedString(auth.SSID);
		switch (auth.type)
		{
		case WifiAuth.AUTH_NOPASSWORD:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case WifiAuth.AUTH_WEP:
			config.wepKeys[0] = StringUtils.convertToQuotedString(auth.pwd);
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			break;
		default:
			config.preSharedKey = StringUtils.convertToQuotedString(auth.pwd);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		}
		return config;
	}
}
