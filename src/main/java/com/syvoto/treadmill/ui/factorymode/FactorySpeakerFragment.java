/*
 * First test page. It plays the speaker test sound while the fragment is resumed and stops it on
 * pause. Pass stops the sound, records the speaker as passed and moves to the key page. Cancel
 * jumps straight to the results, and play restarts the sound.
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

public class FactorySpeakerFragment extends Fragment implements View.OnClickListener 
{
	private Context mContext;
	private Button bCancel;
	private Button bPass;
	private Button bPlay;
	private FactorySpeakerTest speakerTest;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.fragment_factorymode_speaker, container,
				false);
        	
		mContext = getActivity();
		
		
		bCancel = (Button) rootView.findViewById(R.id.btn_cancel);
		bCancel.setOnClickListener(this);
		
		bPlay = (Button) rootView.findViewById(R.id.btn_play_music);
		bPlay.setOnClickListener(this);
		
		bPass = (Button) rootView.findViewById(R.id.btn_pass);
		bPass.setOnClickListener(this);
		
		speakerTest = FactoryTest.getInstance().speakerTest;
		
		return rootView;
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// Paired with stop in onPause, so each resume starts playback and each pause ends it.
		speakerTest.play(mContext);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		speakerTest.stop();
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
           case R.id.btn_cancel:
		   {
		        FactoryModeActivity iparent = (FactoryModeActivity) getActivity();
			    iparent.toResult();
		   }
		   break;
            case R.id.btn_pass:
            {
            	// Stopped before leaving, since the page change alone does not pause this
            	// fragment.
            	speakerTest.stop();
            	speakerTest.setPass(true);
            	FactoryModeActivity iparent = (FactoryModeActivity) getActivity();
    			iparent.toKey();
            }
                break;
            case R.id.btn_play_music:
            {
            	// stop runs before play, so each press starts playback from a stopped state.
            	speakerTest.stop();
            	speakerTest.play(mContext);
            }
            	break;
      
        }
	}

}
