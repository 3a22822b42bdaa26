/*
 * Shows a full-screen error screen for a machine error code that arrives as the intent extras
 * "code" and "message". The screen displays a formatted code and a localized description, and it
 * disables key handling while it is open. A timer fires every 100 ms, and while the error is the
 * safety-switch one it broadcasts ERR_OK once the machine reports the switch closed. The receiver
 * for that broadcast closes the screen on ERR_OK and otherwise updates the text. onDestroy
 * restores key handling, releases iMutexLock and returns to MainActivity.
 */
package com.syvoto.treadmill;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvoto.treadmill.service.KeyHander;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.lannera.machine.MachineManager;
import com.lannera.machine.motor.MotorControlInterface;
import com.lannera.system.iMutexLock;
import com.lannera.utility.iout;

import java.util.Timer;
import java.util.TimerTask;

public class ErrorActivity extends Activity{
	public static final String TAG=ErrorActivity.class.getSimpleName();
	private UIBroadcastReceiver UIReceiver;
	private Context mContext;
	private TextView txt1;
	private TextView txt2;
	/**
	 * Holds the code currently shown. It is read by MakeErrorMessage, showText and the timer task,
	 * and the timer reads it from the timer's own thread.
	 */
	private byte error_last=0;
	private long time_last=0;
	private static int TIME_PROTECT=5000;
	private Timer timer=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_error);
		
		mContext=this;
		
		// Keys stay disabled until onDestroy re-enables them in its finally block.
		KeyHander.getKeyHanderInstance().setKeyEnalble(false);

		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		
		// A failure here, such as the intent having no extras, is swallowed. In that case
		// error_last stays 0 and the text views keep whatever the layout gives them.
		try {
			   Intent i = getIntent();
			   Bundle bundle = i.getExtras();
			   byte code = bundle.getByte("code");
			   String message=bundle.getString("message");
			   
			   error_last=code;
			   // error_last must be set before both formatting calls, because both of them read
			   // it.
			   txt1.setText(MakeErrorMessage());
			   txt2.setText(showText());
			  }
			  catch (Exception e) {
			  }

		iout.println("ErrorActivity : is="+TAG);

		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		UIReceiver=new UIBroadcastReceiver();
	    IntentFilter filter=new IntentFilter(UIBroadcast.BROADCAST_UI_MAIN);
	    registerReceiver(UIReceiver, filter);
	    
	    timer = new Timer(true);
	    // Runs the task immediately and then every 100 ms on a daemon thread. The task is a field
	    // initialised when the activity is constructed, so it already exists by this point.
	    timer.schedule(task, 0, 100);
	}
	
	// Clears the safety switch error once the switch reports closed again
	TimerTask task = new TimerTask(){
		 // Runs off the UI thread and only sends a broadcast; the receiver on the UI side does the
		 // closing. While the switch stays closed, ERR_OK is sent again on every tick until the
		 // timer is cancelled.
		 public void run() {
		  try{
		  if (error_last==MotorControlInterface.ERR_SAFESWITCH){
			  if (MachineManager.getInstance(mContext)
                      .bSaftSwitcherClose()){
            	 new UIBroadcast(mContext).sendMachineErrorCode(MotorControlInterface.ERR_OK);
              }
		  }
		  }catch(Exception e){
			  
		  }
		  }
		 };
	
	private void checkSafeSwitcher(){
		   
		   try{
		   if (error_last!=MotorControlInterface.ERR_OK)
		   if (error_last==MotorControlInterface.ERR_SAFESWITCH){
              
			  if (!MachineManager.getInstance(this)
                      .bSaftSwitcherClose()){
             	    error_last=0;
             	    finish();
              }else{
               Handler handler = new Handler();     
               handler.postDelayed(new Runnable() {     
             	                                
             	    @Override     
             	    public void run() {     
             	                                       
             	     checkSafeSwitcher();
             	    }     
             	}, 100);
		   }		   
		   }
		   }catch(Exception e){
		   Log.d("treadmill",e.getMessage());
		   }
		}
	
			@Override
	public void onDestroy(){
		   super.onDestroy();
		   try{
		   iout.println("ErrorActivity onDestroy b");
		   // Clears the key handler's error state before the receiver is removed and the main
		   // screen is restarted.
		   KeyHander.setErrorOK();
		   unregisterReceiver(UIReceiver);
		   
		   Intent intent = new Intent(mContext, MainActivity.class);
	       // CLEAR_TOP brings back an existing MainActivity and closes any activities above it,
	       // and NEW_TASK lets the start proceed from this context.
	       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       startActivity(intent);         
	       
		   if (timer!=null)
			   timer.cancel();
		 
		   }catch(Exception e){
			   
		   }finally{
				  // Runs even when the steps above throw, so keys are re-enabled and the lock is
				  // released on every exit path.
				  try{
				  KeyHander KH=KeyHander.getKeyHanderInstance();
				  iMutexLock.unLock();
				  if (KH!=null)
					  KH.setKeyEnalble(true);
				  }catch(Exception e){
					  
				  }
				  }		   
		   iout.println("ErrorActivity onDestroy e");

	}
	
	
    private class UIBroadcastReceiver extends BroadcastReceiver{
	   public void onReceive(Context context, Intent intent){
       Bundle bundle=intent.getExtras();
       
       // Broadcasts without "msgtype" default to 0 and fall through the switch without doing
       // anything.
       int nmsgtype=bundle.getInt("msgtype", 0);
           switch (nmsgtype){
           	case UIBroadcast.MSG_MACHINE_ERROR:
        		try{
           	     byte code = bundle.getByte("code");
           	     String message=bundle.getString("message");
           	     
           	     error_last=   code;
           	    // ERR_OK closes this screen, which leads to onDestroy and the return to
           	    // MainActivity. Any other code replaces the shown text in place.
           	    if (error_last==MotorControlInterface.ERR_OK) {
           	    	finish();
           	    } else{
           	    	txt1.setText(MakeErrorMessage());
           	     	txt2.setText(showText());
           	    }
        		}catch (Exception e){
        			
        		}
            	break;
           }
	   }
	}
    
    private String MakeErrorMessage(){
    	int  code=   error_last;
    	String message="";
    	
    	// The safety switch error is shown as E07
    	if (code==MotorControlInterface.ERR_SAFESWITCH) code=0x07;
    	
        // Because & binds tighter than |, this takes the code's low four bits and ORs them with
        // 0xff00, and substring(2) keeps the last two hex digits. For example, code 7 gives
        // "ff07", which becomes "E07", and code 0x1A gives "ff0a", which becomes "E0a" in
        // lowercase. Only the low nibble is shown.
        message="错误代码: E"+Integer.toHexString(0xff00 |(code&0x0f)&0x0ff).substring(2);
    	
    	return message;
    }
    
    private String showText(){
    	
        String msg="";
        
        try{
              // Several pairs of constants share one message. Any code not listed here gets the
              // unknown-error text, and if a string lookup throws, the method returns an empty
              // string.
              switch (error_last)
              {
              case MotorControlInterface.ERR_NOSIGNAL:
              case MotorControlInterface.ERR_NOSIGNAL2:
            	  msg=getString(R.string.system_error_nosignal);
                  break;

              case MotorControlInterface.ERR_CURRENT_OVERLOAD:
                  msg=getString(R.string.system_error_current_overload);
                  break;

              case MotorControlInterface.ERR_VOLTAGE_OVERLOAD:
              case MotorControlInterface.ERR_VOLTAGE_OVERLOAD2:
            	  msg=getString(R.string.system_error_voltage_overload);
                  break;

              case MotorControlInterface.ERR_CURRENT_PROTECT:
            	  msg=getString(R.string.system_error_current_protect);
                  break;

              case MotorControlInterface.ERR_CURRENT_BRUST:
                  msg=getString(R.string.system_error_current_burst);
                  break;

              case MotorControlInterface.ERR_MOTOR_BROKEN:
            	  msg=getString(R.string.system_error_motor_broken);
                  break;

              case MotorControlInterface.ERR_LIFT_STUDY:
              case MotorControlInterface.ERR_LIFT_STUDY2:
            	  msg=getString(R.string.system_error_lifterstudy);
                  break;

              case MotorControlInterface.ERR_SAFESWITCH:
              case MotorControlInterface.ERR_SAFESWITCH2:
            	  msg=getString(R.string.system_error_safeswitcher);
                  break;

              case MotorControlInterface.ERR_IGBT:
            	  msg=getString(R.string.system_error_igbt);
              		break;
                  
              case MotorControlInterface.ERR_SPEED_DETECT:
            	  msg=getString(R.string.system_error_speed_detect);
              		break;

              case MotorControlInterface.ERR_DRIVER:
            	  msg=getString(R.string.system_error_driver);
                  break;

              case MotorControlInterface.ERR_DATA_RECEIVE:
            	  msg=getString(R.string.system_error_data_receive);
                  break;       
                  
                     
              default:
            	  msg=getString(R.string.system_error_unknown);
                break;
              }
         }catch(Exception e){
        	 
         }
        
        return msg;
    }
    
	
}
