/*
 * Hosts the factory test as four swipeable pages: speaker, key, wifi and result. onCreate prepares
 * the shared FactoryTest before building the pager, and onDestroy calls its finish. finishTest
 * submits the results and closes the activity. Pages move between each other through the toX
 * methods, which select a page by its position in fragmentsList.
 */
package com.syvoto.treadmill.ui.factorymode;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.system.sFragmentPagerAdapter;
import com.lannera.utility.iout;
import com.lannera.wifi.WifiAuth;
import com.lannera.wifi.WifiScan;
import com.lannera.wifi.myWifiManager;

import java.util.ArrayList;

public class FactoryModeActivity extends FragmentActivity 
{
	public static final String TAG = "FactoryModeActivity";
	
	private WifiAuth mAuth;
	
	private Context mContext;
	private FactoryTest factoryTest;
	
	private ViewPager viewPager;
	private int currIndex = 0;
	private int bottomLineWidth;
	private int offset = 0;
	private int position_one;
	private int position_two;
	private int position_three;
	private TextView tab_1;
	private TextView tab_2;
    private TextView tab_3;
    private TextView tab_4;
	
	private myWifiManager mWM = null;
	private WifiScan mScan = null;
	private ArrayList<Fragment> fragmentsList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// requestWindowFeature has to come before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏 

    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_factorymode);	
		mContext = this;
		factoryTest = FactoryTest.getInstance();
		// Called before InitViewPager, so prepare runs ahead of the creation of every page.
		factoryTest.prepare(mContext);
		
		InitViewPager();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		factoryTest.finish();
	}
	
	private void InitViewPager() {
	
		viewPager=(ViewPager) findViewById(R.id.factorymode_pager);
		fragmentsList = new ArrayList<Fragment>();
		Fragment mSpeaker = new FactorySpeakerFragment();
		Fragment mKey = new FactoryKeyFragment();
		Fragment mWifi = new FactoryWifiFragment();
		Fragment mresult = new FactoryResultFragment();
        

		// The add order fixes the page positions 0 to 3 that toSpeaker, toKey, toWifi and toResult
		// hard-code, so any reordering here must be matched there.
		fragmentsList.add(mSpeaker);
		fragmentsList.add(mKey);
		fragmentsList.add(mWifi);
		fragmentsList.add(mresult);
      
		viewPager.setAdapter(new sFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		viewPager.setCurrentItem(0);
		// ViewPager raises any limit below 1 to 1, so the neighbouring pages stay created.
		viewPager.setOffscreenPageLimit(0);  
    }
	
    public void toSpeaker()
	{
		viewPager.setCurrentItem(0);
	}
	
	public void toKey()
	{
		viewPager.setCurrentItem(1);
	}
	
	public void toWifi()
	{
		viewPager.setCurrentItem(2);
	}
	public void toResult()
	{
		viewPager.setCurrentItem(3);
	}
	
	public void finishTest()
	{
		// Submit runs first; finish then leads to onDestroy, which calls factoryTest.finish.
		factoryTest.submit();
		finish();
	}
	
	/**
	 * Created during activity construction on the main thread, so it handles messages on that
	 * thread's Looper.
	 */
	private Handler shandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
        {
        	// Logs every message; each wifi state branch below is empty, so the log line is the
        	// only effect.
        	iout.println("viewwifi handler  what="+ msg.what
        			+ "  arg1="+ msg.arg1+ "  arg2="+ msg.arg2 );
        	switch(msg.what)
        	{
        	    case myWifiManager.MESSAGE_STATECHANGE:
        	    	if(msg.arg1==myWifiManager.STATE_START)
        	    	{
        	    		
        	    	}else if(msg.arg1==myWifiManager.STATE_CONNECTING)
        	    	{
        	    		
        	    	}else if(msg.arg1==myWifiManager.STATE_CONNECTED)
        	    	{
        	    		
        	    	}else if(msg.arg1==myWifiManager.STATE_FAILED)
        	    	{
        	    		
        	    	}
        	    	break;      	
        	}
        }
	};
}
