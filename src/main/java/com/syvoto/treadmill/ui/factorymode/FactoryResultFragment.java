/*
 * Shows pass or fail for the speaker, key and wifi tests, read from the shared FactoryTest, and
 * offers two actions. Again disconnects wifi, resets FactoryTest and returns to the speaker page.
 * Submit hands over to the activity, which submits the results and closes. Results are refreshed
 * both when the page resumes and when it becomes visible to the user.
 */
package com.syvoto.treadmill.ui.factorymode;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.wifi.myWifiManager;

public class FactoryResultFragment extends Fragment implements View.OnClickListener 
{
	private Context mContext;
	private FactoryTest factoryTest;
	private Button bAgain;
	private Button bSubmit;
	private TextView text_speaker;
	private TextView text_key;
	private TextView text_wifi;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_factorymode_result, container,
				false);
	
		mContext = getActivity();
		factoryTest = FactoryTest.getInstance();
		
		bAgain = (Button) rootView.findViewById(R.id.btn_again);
		bAgain.setOnClickListener(this);
			
		bSubmit = (Button) rootView.findViewById(R.id.btn_submit);
		bSubmit.setOnClickListener(this);
		
		text_speaker = (TextView) rootView.findViewById(R.id.text_result1);
		text_key = (TextView) rootView.findViewById(R.id.text_result2);
		text_wifi = (TextView) rootView.findViewById(R.id.text_result3);
		return rootView;
	}
	public void refresh()
	{
		// Each test is shown the same way: a passing test gets the pass label in white and a
		// failing one the fail label in red.
		if(!factoryTest.speakerTest.isPass())
		{
			text_speaker.setText("不通过");
			text_speaker.setTextColor(Color.RED);
		}else
		{
			text_speaker.setText("通过");
			text_speaker.setTextColor(Color.WHITE);
		}
		
		// Key pass is computed from the key flags, so it turns true only once every enabled key
		// has been pressed.
		if(!factoryTest.keyTest.isPass())
		{
			text_key.setText("不通过");
			text_key.setTextColor(Color.RED);
		}else
		{
			text_key.setText("通过");
			text_key.setTextColor(Color.WHITE);
		}
		if(!factoryTest.wifiTest.isPass())
		{
			text_wifi.setText("不通过");
			text_wifi.setTextColor(Color.RED);
		}else
		{
			text_wifi.setText("通过");
			text_wifi.setTextColor(Color.WHITE);
		}
		
	}
	/**
	 * Neighbouring pages stay alive, so onResume may not run when this page is swiped to.
	 * Refreshing here keeps the results current; a page not made yet refreshes in onResume.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);
		
	   if (isVisibleToUser && isResumed())
	   {
		   refresh();
	   }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
        {
            case R.id.btn_again:
            {
            	// Wifi is disconnected first; then the shared tests are reset and the pager goes
            	// back to page 0.
            	myWifiManager.getInstance(mContext).disconnectWifi();
            	FactoryModeActivity iparent = (FactoryModeActivity) getActivity();
            	FactoryTest.getInstance().reset();
    			iparent.toSpeaker();
    			
            }
                break;
            case R.id.btn_submit:
            {
            	FactoryModeActivity iparent = (FactoryModeActivity) getActivity();
    			// finishTest submits the results and closes the activity.
    			iparent.finishTest();
            }
            	break;
      
        }
	}
}
