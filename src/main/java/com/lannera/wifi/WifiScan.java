/*
 * Starts Wi-Fi access-point scans through the system Wi-Fi service and keeps the latest results,
 * usually through the one instance held by getInstance. The constructor registers a receiver for
 * scan-results-available broadcasts and schedules a first scan about one second later. Each scan
 * sets the state to scanning; the receiver then replaces the result list and sets the state to
 * scanned. Every state change is posted to the optional Handler as MESSAGE_STATECHANGE with the
 * state in arg1, and exit unregisters the receiver.
 */
package com.lannera.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lannera.utility.iout;

import java.util.ArrayList;
import java.util.List;

public class WifiScan {
	
	private static final String 		TAG 		= "WifiScan";
	/**
	 * Created on the first getInstance call and reused afterwards, so the Context from that first
	 * call is the one kept and used for registration.
	 */
	private static WifiScan				g_wifiscan 	= null; 
	private WifiManager mWifiManager;
	private List<ScanResult> listResult = new ArrayList<ScanResult>();
	private wifiScanReceiver scanReceiver;
    private Context			m_context;
    
    public static final int STATE_NONE 		= 0;  			// we're doing nothing
    public static final int STATE_SCANING 	= 1;  			// a scan has been started
    public static final int STATE_SCANED 	= 2;  			// scan results have been received
    private int mState;
    
    public static final int MESSAGE_STATECHANGE = 2001; 	
    public static final int MESSAGE_TOAST 		= 2002; 
    private Handler mHandler;
	

    /**
     * Replaces the handler on every call, so only the latest caller receives state messages; the
     * other overload leaves any earlier handler in place.
     */
    public static WifiScan getInstance(Context context, Handler handler)
    {
    	if( g_wifiscan == null)
    		g_wifiscan = new WifiScan(context);
    	g_wifiscan.setHandler(handler);
    	return g_wifiscan;    	
    }
    
    public static WifiScan getInstance(Context context)
    {
    	if( g_wifiscan == null)
    		g_wifiscan = new WifiScan(context);
    	return g_wifiscan;    	
    }
      
	public WifiScan(Context context)
	{
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		m_context = context ;
		mState = STATE_NONE;
		mHandler = null;
		scanReceiver = new wifiScanReceiver();
		m_context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// The Handler is bound to the constructing thread's looper, so the first scan runs there
		// about 1000 ms after construction.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scan();
			}
		}, 1000);
	}
	
	private void setHandler(Handler handler) 
	{
		mHandler = handler;
	}

	
	public void exit()
	{
		m_context.unregisterReceiver(scanReceiver);
	}
	
	/**
     * Return the current scan state. */
    public synchronized int getState() {
        return mState;
    }

     /**
     * Set the current state of the wifi scan
     * @param state  An integer defining the current scan state
     */
    private synchronized void setState(int state) {
        mState = state;

        // Give the new state to the Handler so the UI Activity can update
        if (mHandler != null)
            mHandler.obtainMessage(MESSAGE_STATECHANGE, state, -1)
            .sendToTarget();
    }
       
	
	public void scan()
	{
		try
	    {
			// The state stays scanning until the receiver fires; it is reset to none only if
			// startScan throws.
			setState(STATE_SCANING);
			mWifiManager.startScan();
	    }
	    catch(Exception e)
		{		
	    	setState(STATE_NONE);
	    	iout.println(e.getMessage());
		}		
	}
	
	public List<ScanResult> getWifiList()
	{
		// Returns the list object currently held; the receiver swaps in a new list after each scan
		// rather than filling this one.
		return listResult;
	}
    
	public ArrayList<String> getWifiListSSID()
	{
		ArrayList<String> listssid = new ArrayList<String>();  
		try
		{
			for(ScanResult result : listResult)
			{
				// Keeps each SSID once, in first-seen order, so several access points sharing a
				// name give one entry.
				if(listssid.indexOf(result.SSID)<0)
					listssid.add(result.SSID);
			}
		}
		catch(Exception e)
		{
			iout.println(e.getMessage());
		}
	    return listssid;
	}    
    

	private final class wifiScanReceiver extends BroadcastReceiver 
    {
        @Override  
        public void onReceive(Context c, Intent intent) 
        {
	        // Any scan-results broadcast replaces the list, including those from scans this class
	        // did not request.
	        listResult	= mWifiManager.getScanResults();
	        setState(STATE_SCANED);
        }      
    }
}
