/*
 * Drives the shared speaker test. It starts playback when its view is made, stops playback when
 * the fragment is destroyed and replays on the play button. On pass it records the speaker as
 * passed and moves the pager to the wifi page.
 */
package com.syvoto.treadmill.ui.factorymode;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syvoto.treadmill.R;

public class FactoryLCDFragment extends Fragment implements View.OnClickListener 
{
	private Context mContext;
	private Button bPass;
	private Button bPlay;
	private FactorySpeakerTest speakerTest;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_factorymode_lcd, container,
				false);
        	
		mContext = getActivity();
		
		bPlay = (Button) rootView.findViewById(R.id.btn_play_music);
		bPlay.setOnClickListener(this);
		
		bPass = (Button) rootView.findViewById(R.id.btn_pass);
		bPass.setOnClickListener(this);
		
		// The same speakerTest object that the speaker and result pages read from FactoryTest.
		speakerTest = FactoryTest.getInstance().speakerTest;
		speakerTest.play(mContext);
		return rootView;
	}
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Stops playback so the sound does not outlast the fragment.
		speakerTest.stop();
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
        {
            case R.id.btn_pass:
            {
            	speakerTest.setPass(true);
            	FactoryModeActivity iparent = (FactoryModeActivity) getActivity();
    			iparent.toWifi();
    			
            }
                break;
            case R.id.btn_play_music:
            {
            	speakerTest.play(mContext);
            }
            	break;
      
        }
	}
	
}
