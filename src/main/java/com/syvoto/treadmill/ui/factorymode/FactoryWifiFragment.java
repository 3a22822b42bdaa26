/*
 * Runs the factory Wi-Fi check screen. It lists nearby access points, rescans every five seconds,
 * and marks the shared Wi-Fi test as passed once the adapter reports a scan result. When the
 * screen opens, it connects with credentials stored in shared preferences unless a connection is
 * already in progress. Tapping an access point opens a password dialog and connects to it.
 * Connection state comes back through shandler, and bExit ends the scan loop after the fragment is
 * destroyed.
 */
package com.syvoto.treadmill.ui.factorymode;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.TextProgressBar;
import com.syvoto.treadmill.ui.system.SSIDExpandableListViewAdapter;
import com.syvoto.treadmill.ui.system.iSSID;
import com.lannera.utility.InputTools;
import com.lannera.utility.iout;
import com.lannera.wifi.WifiAuth;
import com.lannera.wifi.WifiScan;
import com.lannera.wifi.myWifiManager;

public class FactoryWifiFragment extends Fragment implements View.OnClickListener{

	private FactoryWifiTest wifiTest;
	private Context mContext;
	private ContentResolver Resolver;
	
	private TextProgressBar myProgressBar;
	private Button bPrev;
	private Button bPass;
	private myWifiManager mWifi=null;
	private WifiScan mScan=null;
	private SSIDExpandableListViewAdapter adapter;
	
	private ExpandableListView wifiList;
	
	private iSSID mSsid;
	private WifiAuth mAuth;
	/**
	 * Set in onDestroy; scan checks it so the repeating five-second loop stops rescheduling
	 * itself.
	 */
	private boolean bExit=false;
	
	
	public FactoryWifiFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_factorymode_wifi, container, false);
		mContext=getActivity();
		Resolver=mContext.getApplicationContext().getContentResolver();
		
		wifiList=(ExpandableListView) rootView.findViewById(R.id.expandableListView1);
		wifiList.setGroupIndicator(null);
		adapter=new SSIDExpandableListViewAdapter(mContext);
		wifiList.setAdapter(adapter);
		wifiList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning false leaves the list's default expand and collapse behaviour in
				// place.
				return false;
			}
		});
		
		wifiList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				try{
					// Any exception from the cast or lookup is caught and ignored, so a bad tap
					// does nothing.
					mSsid=(iSSID)adapter.getChild(groupPosition, childPosition);
					if(mSsid!=null){
						
						showPasswordDialog();
					}						
				}
				catch(Exception ef){
					
				}
				return false;
			}
		});
		
		myProgressBar = (TextProgressBar)rootView.findViewById(R.id.progressBar1);
		
		mWifi=myWifiManager.getInstance(mContext);
		// The handler is registered before any connect call so state changes reach this fragment.
		mWifi.setHandler(shandler);
		mScan=WifiScan.getInstance(mContext);
		
		
		
		// updateAps shows the current list right away; scan then starts the repeating rescan.
		updateAps();
		scan();
		
		bPrev=(Button)rootView.findViewById(R.id.btn_cancel);
		bPrev.setOnClickListener(this);
		bPass=(Button)rootView.findViewById(R.id.btn_pass);
		bPass.setOnClickListener(this);
		
		try{	
			if(mWifi.getState()!=myWifiManager.STATE_CONNECTING)
			{
				
				// Uses the stored SSID and password but forces the WPA type, overriding the stored
				// auth type.
				mAuth=getWifiAuth();
				mAuth.type=WifiAuth.AUTH_WPA;
				mWifi.connect( mAuth);
			}
			
		}catch(Exception ef){
			Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_failure), Toast.LENGTH_SHORT).show();
		}
		
		return rootView;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		bExit=true;
		// Detaching the handler stops the manager from posting state changes to this fragment
		// after it is gone.
		mWifi.setHandler(null);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
		{
			FactoryModeActivity iparent=(FactoryModeActivity)getActivity();
			iparent.toResult();
			
		}
		break;
		case R.id.btn_pass:
		{	
			// Cancel always moves to the result screen; Pass does so only when no connection
			// attempt is running.
			if(mWifi.getState()==myWifiManager.STATE_CONNECTING){
				// 说明当前还在连接网络，禁止跳转
				Toast.makeText(mContext,"正在连接网络，连接结束后才可进入下一步", Toast.LENGTH_SHORT).show();
			}
			else{
				FactoryModeActivity iparent=(FactoryModeActivity)getActivity();
				iparent.toResult();
			}
		}
		break;
		}
		
	}
	
	private void scan(){
		try{
			// Once the fragment is destroyed this returns before posting, so no further rescan is
			// queued.
			if(bExit)return;
			mScan.scan();
		}catch (Exception e){
			  Log.d("treadmill", e.getMessage());
		}
		// A failed scan still schedules the next round, so the loop keeps running until bExit is
		// set.
		new Handler().postDelayed(new Runnable()   
		{  
		    @Override  
		    public void run()   
		    {  
		    	updateAps();
		    	scan();
		    }
		}, 5000); 		
	}
	
	final private Handler shandler = new Handler() {
	      @Override
	      public void handleMessage(Message msg) { 
	    	  iout.println("viewwifi handler  what="+msg.what+"  arg1="+msg.arg1+"  arg2="+msg.arg2);
	    	  switch(msg.what){
	    	  case myWifiManager.MESSAGE_STATECHANGE:
	    		  // START disables list clicks and CONNECTED or FAILED enable them again, so the
	    		  // user cannot choose another network mid-attempt; CONNECTING only shows a toast.
	    		  if(msg.arg1==myWifiManager.STATE_START){
	    			  wifiList.setClickable(false);
	    		  }
	    		  else if(msg.arg1==myWifiManager.STATE_CONNECTING){
	    			  Toast.makeText(mContext, mContext.getString(R.string.wifi_connecting), Toast.LENGTH_SHORT).show();
	    		  }
	    		  else if(msg.arg1==myWifiManager.STATE_CONNECTED){
	    			  
	    			  wifiList.setClickable(true);
	    			  Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_success), Toast.LENGTH_SHORT).show();
	    		  }
	    		  else if(msg.arg1==myWifiManager.STATE_FAILED){
	    			  // 连接失败
	    			  wifiList.setClickable(true);
	    			  Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_failure), Toast.LENGTH_SHORT).show();
	    		  }
	    		  break;
	    	  }
	      }	    	 	      
	};
	

	private void showPasswordDialog(){
		View view=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_wifiask, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString( R.string.wifi_input_passwd));
		builder.setIcon(android.R.drawable.btn_star);
		final EditText editText = (EditText) view
				.findViewById(R.id.wifi_pwd);
		editText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		
		WifiAuth auth=getWifiAuth();
		// Pre-fills the saved password only when the tapped SSID matches the stored one, ignoring
		// case, and moves the cursor to the end.
		if(auth.SSID.compareToIgnoreCase(mSsid.ssid)==0){
			editText.setText(auth.pwd);
			Editable etable= editText.getText();
			Selection.setSelection(etable, etable.length());
		}
		
		
		CheckBox check = (CheckBox) view
				.findViewById(R.id.wifi_check);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When checked, the password is shown as plain text; when unchecked, it is masked
				// again.
				if (isChecked) {
					editText.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				} else {
					editText.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				}
			}
		});
		builder.setView(view);
		builder.setPositiveButton(mContext.getString( R.string.update_txt_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					
						// The password is stored on mSsid because connect reads the credentials
						// from there.
						mSsid.pwd=editText.getText().toString();
						
						connect();
						InputTools.HideKeyboard(editText);
					}
				});

		builder.setNegativeButton(mContext.getString( R.string.update_txt_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						InputTools.HideKeyboard(editText);
					}
				});
		builder.show();
		
	}
	
	
	

	
	public WifiAuth getWifiAuth(){
		WifiAuth auth=new WifiAuth();
		// Any key missing from preferences falls back to the default given here, with WPA as the
		// default auth type.
		SharedPreferences pre=mContext.getSharedPreferences("save_information", Context.MODE_PRIVATE);
		auth.SSID=pre.getString("ap_SSID", "TPGuest_AC7E");
		auth.pwd=pre.getString("ap_pwd", "WIFI_PASSWORD_PLACEHOLDER");
		auth.type=pre.getInt("ap_authtype", WifiAuth.AUTH_WPA);
		return auth;
	}
	
	private void setWifiAuth(WifiAuth auth){
		SharedPreferences pre=mContext.getSharedPreferences("save_information", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pre.edit();
		editor.putString("ap_SSID", auth.SSID);
		editor.putString("ap_pwd", auth.pwd);
		editor.putInt("ap_authtype", auth.type);
		// Writes the same three keys that getWifiAuth reads, and commit saves them synchronously.
		editor.commit();
	}
	
	private void updateAps()
	{		
		try{
			// A non-null result is the access point to show. For example, a level of -45 dBm gives
			// a progress of 55.
			ScanResult scanResult=adapter.updateAps();
			adapter.notifyDataSetChanged();//change adapter
			if(scanResult!=null){//Update UI
				myProgressBar.setText(new StringBuilder()
						.append(scanResult.SSID).append("    ")
						.append(scanResult.level).append("dbm").toString());
				// signal level in dBm, shifted by 100 for the progress bar
				myProgressBar.setProgress(scanResult.level+100);
				// The flag only goes from false to true here; reset in FactoryTest clears it.
				FactoryTest.getInstance().wifiTest.setPass(true);
			}else{
				myProgressBar.setText("");
				myProgressBar.setProgress(0);
			}
		}catch (Exception e){
			  	  Log.d("treadmill", e.getMessage());
		}
	}
	
	private void connect()
	{
		try{	
			// A tap while a connection is in progress is ignored; otherwise the auth type comes
			// from the scanned network's auth string.
			if(mWifi.getState()!=myWifiManager.STATE_CONNECTING)
			{
				mAuth=new WifiAuth();
				mAuth.SSID=mSsid.ssid;
				mAuth.pwd=mSsid.pwd;
				mAuth.type=WifiAuth.getAuthValue(mSsid.auth);
				mWifi.connect( mAuth);
			}
		}catch(Exception ef){
			Toast.makeText(mContext, mContext.getString(R.string.wifi_connect_failure), Toast.LENGTH_SHORT).show();
		}
	}
}
