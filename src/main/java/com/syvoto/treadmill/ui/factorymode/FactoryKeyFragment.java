/*
 * Shows the key test page: one non-clickable tile per enabled key, laid out four to a row. A tile
 * switches to its focus background when a key broadcast names that key. Tiles are added in
 * key-list order, so a tile's child index in the grid equals the index keytest uses; both the
 * broadcast receiver and reset rely on that. Key state lives in the shared FactoryTest keyTest,
 * and the confirmation voice plays once every key has been seen. The buttons move to the result or
 * wifi page, or start the test over.
 */
package com.syvoto.treadmill.ui.factorymode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.syvoto.treadmill.ui.element.VoiceHelper;
import com.lannera.machine.KeyMap;
import com.lannera.utility.iout;

public class FactoryKeyFragment extends Fragment implements View.OnClickListener 
{
	private Context mContext;
	private GridLayout layout_grid;
	private Button bPass;
	private Button bPrev;
	private Button bReset;
	private FactoryKeyTest keytest;
	private UIBroadcastReceiver UIReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{	
		View rootView = inflater.inflate(R.layout.fragment_factorymode_key, container,
				false);
		mContext = getActivity();
		
		//注册Intent过滤广播
		UIReceiver = new UIBroadcastReceiver();
		// Registered here and unregistered in onDestroyView. Both calls must stay paired on the same
		// context.
		IntentFilter filter=new IntentFilter("com.syvoto.treadmill.ui");		        
		mContext.registerReceiver(UIReceiver, filter);
		
		// Shared with the result page, which reads its pass state from this same object.
		keytest = FactoryTest.getInstance().keyTest;
		
		initGrid(rootView);	
		return rootView;
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.btn_cancel:
		{
			FactoryModeActivity iparent = (FactoryModeActivity) getActivity();
			iparent.toResult();
		}
		break;
		case R.id.btn_reset:
			reset();
			break;
		case R.id.btn_pass:
		{
			FactoryModeActivity iparent = (FactoryModeActivity) getActivity();
			iparent.toWifi();
		}
		break;
		default:
			break;
		}	
	}
	
	private void initGrid(View rootview)	
	{
		try{
		    bPrev = (Button) rootview.findViewById(R.id.btn_cancel);
		    bPrev.setOnClickListener(FactoryKeyFragment.this);
		    
			bReset = (Button) rootview.findViewById(R.id.btn_reset);
			bReset.setOnClickListener(this);
			
			bPass = (Button) rootview.findViewById(R.id.btn_pass);
			bPass.setOnClickListener(this);
					    
		    int column = 4;
		    layout_grid = (GridLayout) rootview.findViewById(R.id.gridLayout1);
            layout_grid.setColumnCount(column);
		    int ksize = keytest.keyCount();
		    // For example, 10 keys give 10/4+1 = 3 rows holding 4, 4 and 2 tiles. 8 keys also give
		    // 3 rows, but the third row stops at once on the index check below.
		    int row = (ksize<column)?1: (ksize/column+1);
        
            for (int r = 0; r < row; r++)  //row
            {
                for (int c = 0; c < column; c++)//column_number
                {
                	if(r*column+c>=ksize)
                	{
                		break;
                	}
                	KeyMap.KeyName kn = keytest.keyGet(r*column+c);
                	Button view = new Button(mContext);
                	view.setText(kn.name); 
                    view.setTextColor(Color.WHITE);
                    view.setPadding(20, 20, 20, 20);
                    view.setBackgroundResource(R.drawable.btn_ok);
                    // Tiles only display state; key presses arrive as broadcasts, not as clicks.
                    view.setClickable(false);
                    layout_grid.addView(view);
                }
            }
		}catch (Exception e) 
		{
		}	
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
		mContext.unregisterReceiver(UIReceiver);
	}
	
	/**
	 * Starts the key test over: the pressed flags in keytest are cleared and the tiles restored.
	 */
	private void reset()
	{
		try 
		{
			keytest.reset();
		    int ksize = keytest.keyCount();
		    for(int i=0; i<ksize; i++)
		    {   
                View Btn = layout_grid.getChildAt(i);
                Btn.setBackgroundResource(R.drawable.btn_ok);
		    }
		}catch (Exception e) 
		{
		}	
	}
	private class UIBroadcastReceiver  extends BroadcastReceiver 
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {    
            try
            {
            	Bundle bundle = intent.getExtras();
            	// A missing msgtype reads as 0 and falls to the default case.
            	int nmsgtype = bundle.getInt("msgtype",0);	
            	switch(nmsgtype)
            	{
            	case UIBroadcast.MSG_KEY_RESEND:
            	{
            		byte key   = bundle.getByte("key");
                    byte value = bundle.getByte("value");
                    // keySet marks the pressed flag and returns the tile index. It returns -1 when
                    // the value matches no enabled key, and then no tile changes.
                    int index = keytest.keySet(value);
                    if(index>-1)
                    {
                		View view = layout_grid.getChildAt(index);
                		// This break leaves the switch, so when the tile is missing the all-set
                		// check below is skipped.
                		if(view==null)
                		{
                			break;
                		}
            		    view.setBackgroundResource(R.drawable.btn_ok_focus);
                    }
                    // Checked after every key message, so once all keys are set, each further
                    // message plays the confirmation again.
                    if(keytest.isAllSet())
                    {
                    	VoiceHelper.getInstance(mContext).play(VoiceHelper.SYS_YES);	
                    }
            	}
            	break;
            	default:
            		break;
            	}
            	
            }catch (Exception e)
            {
            	// Any failure, such as a broadcast without extras, is only logged.
            	iout.println("run UIBroadcastReceiver e="+e.getMessage());
            }
        }
    }
}
