/*
 * Shows a full-screen menu whose five buttons each start another activity. The screen also binds
 * to FloatService and keeps that service's floating view in step with its own lifecycle: the view
 * is shown when the service connects and when the screen restarts, and hidden when the screen
 * stops or is destroyed. FService stays null until the asynchronous connection callback arrives,
 * so each lifecycle hook checks it first and swallows any exception.
 */
package com.syvoto.treadmill;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.syvoto.treadmill.service.FloatService;
import com.syvoto.treadmill.ui.element.ViewDate;
import com.syvoto.treadmill.ui.scene.SceneActivity;
import com.syvoto.treadmill.ui.system.SystemActivity;
import com.syvoto.treadmill.ui.user.UserActivity;

import java.util.Timer;

public class TestActivity extends Activity implements View.OnClickListener{
    private final static String TAG = "ManualActivity";
	private Context mContext;
	private Button btn_start;
	private Button btn_scene;
	private Button btn_smart;
	private Button btn_user;
	private Button btn_setting;
	private ViewDate date;
	private Timer mTimer;
	   /**
	    * Set only in onServiceConnected; onServiceDisconnected leaves it unchanged.
	    */
	   private FloatService FService = null;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_main);
        mContext=this;
        (btn_start = (Button) findViewById(R.id.btn_start)).setOnClickListener(this);
        (btn_scene = (Button) findViewById(R.id.btn_scene)).setOnClickListener(this);
        (btn_smart = (Button) findViewById(R.id.btn_smart)).setOnClickListener(this);
        (btn_user = (Button) findViewById(R.id.btn_user)).setOnClickListener(this);
        (btn_setting = (Button) findViewById(R.id.btn_setting)).setOnClickListener(this);
        // BIND_AUTO_CREATE starts the service if it is not already running. The binder comes back
        // later through conn, not during this call.
        bindService(new Intent(this, FloatService.class), conn, Context.BIND_AUTO_CREATE);
	}
  
     /**
      * Runs when the user comes back from a screen that had stopped this one, so the floating view
      * reappears.
      */
     @Override
     public void onRestart(){
    	super.onRestart();
    	try{
        	if (FService!=null)
        		FService.setVisible(View.VISIBLE);
    	}catch(Exception e){
    		
    	}
     }
     
     /**
      * Hides the floating view whenever another activity fully covers this one.
      */
     @Override
     public void onStop(){
    	super.onStop();
    	try{
        	if (FService!=null)
        		FService.setVisible(View.INVISIBLE);
    	}catch(Exception e){
    		
    	}
     }
     

     @Override
     public void onDestroy(){
    	super.onDestroy();
    	try{
		  if (FService!=null)
    	     FService.setVisible(View.INVISIBLE);
    	}catch(Exception e){
   		
    	}
     }
		
		@Override
		public void onClick(View v) {
			// The start and smart buttons both open RunActivity.
			switch(v.getId()){
			case R.id.btn_start:
				mContext.startActivity(new Intent(mContext,RunActivity.class));
				break;
			case R.id.btn_scene:
				mContext.startActivity(new Intent(mContext,SceneActivity.class));
				break;
			case R.id.btn_smart:
				mContext.startActivity(new Intent(mContext,RunActivity.class));
				break;
			case R.id.btn_user:
				mContext.startActivity(new Intent(mContext,UserActivity.class));
				break;
			case R.id.btn_setting:
				mContext.startActivity(new Intent(mContext,SystemActivity.class));
				break;
			}
		}
	
		ServiceConnection conn = new ServiceConnection() {

	        @Override
	        public void onServiceDisconnected(ComponentName name) {

	        }

	        @Override
	        public void onServiceConnected(ComponentName name, IBinder service) {
	            // This cast only succeeds for the local binder that FloatService returns within
	            // the same process.
	            FloatService.FloatServiceBinder binder = (FloatService.FloatServiceBinder) service;
	            FService = binder.getService();
	            // Shows the view right away, because the connection can arrive after onRestart has
	            // already run.
	            FService.setVisible(View.VISIBLE);
	        }
	    };   
	
}
