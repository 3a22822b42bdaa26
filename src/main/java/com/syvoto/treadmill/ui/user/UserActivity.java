/*
 * Profile screen that shows the logged-in user's name, totals and avatar, with buttons that open
 * the add, edit and login screens. initData() reads the current user from DataManager and fills
 * the views, or resets them to bare labels when nobody is logged in. A receiver registered in
 * onCreate and removed in onDestroy reruns initData() on login and logout broadcasts. That is how
 * the screen updates after LoginActivity finishes, because nothing else here reloads the data when
 * the activity resumes.
 */
package com.syvoto.treadmill.ui.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.data.DataBroadcast;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

public class UserActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG="UserActivity";
	private Button btn_head,btn_add,btn_login,btn_edit;
	private TextView txt_calorie,txt_distance,txt_time,txt_name;
	
	/**
	 * Replaced on every initData() call from DataManager's current user.
	 */
	private User mUser = null;
	
	private FitnessBroadcastReceiver FitnessReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//隐藏标题栏
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //全屏
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_user);
		
		
		
		//修改头像
		btn_head=(Button)findViewById(R.id.btn_head);
		btn_head.setOnClickListener(this);
		//添加用户
		btn_add=(Button)findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		//用户登入
		btn_login=(Button)findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		//用户信息显示
		txt_name = (TextView) findViewById(R.id.user_name);
		txt_distance = (TextView) findViewById(R.id.user_totaldistance);
		txt_time = (TextView) findViewById(R.id.user_totaltime);
		txt_calorie = (TextView) findViewById(R.id.user_totalcalorie);
		btn_edit=(Button)findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		// Edit stays disabled until initData() confirms a login.
		btn_edit.setEnabled(false);
		initData();
		
		//Fitness信息接收
	    FitnessReceiver = new FitnessBroadcastReceiver();
	    IntentFilter ffilter = new IntentFilter();
	    ffilter.addAction("fitness.data.broadcast");
	    // Registration pairs with unregisterReceiver in onDestroy. The action string must match
	    // the one the broadcaster sends.
	    registerReceiver(FitnessReceiver, ffilter);
		
	}
	
	@Override
	public void onDestroy()
	{
        super.onDestroy();	
        unregisterReceiver(FitnessReceiver);
	}

	private void initData()
	{
		// getUser() is called before the login check, so it must return a user object even when
		// nobody is logged in.
		mUser = DataManager.getInstance(this).getUser().clone();

		//初始化界面
		if (DataManager.getInstance(this).isLogined())
		{
			String timeLabel = getString(R.string.uset_txt_totaltime);
			String distanceLabel = getString(R.string.uset_txt_totaldistance);
			String calorieLabel = getString(R.string.uset_txt_totalcalorie);
			String unit  = getString(R.string.unit_txt_day);
			String km    = getString(R.string.unit_txt_distance);
			String kcal  = getString(R.string.unit_txt_calorie);
			txt_name.setText(String.valueOf(mUser.Name));
			// Each line is the label, two spaces, the value and then a unit. Time is formatted
			// with the day unit string, and distance is passed through doubletrim with 2.
			txt_time.setText(timeLabel + "  " + utility.inttoTimeD(unit,mUser.TotalTime));
			txt_distance.setText(distanceLabel+ "  " +String.valueOf(utility.doubletrim(mUser.TotalDistance,2)) + " " + km);
			txt_calorie.setText(calorieLabel+ "  " +String.valueOf(mUser.TotalCalorie)+ " " + kcal);
			//初始化头像
			if (mUser.Sex == 0)
			{
				// Sex 0 shows the male avatar, and any other value shows the female one.
				btn_head.setBackgroundResource(R.drawable.head_male);
			}
			else
			{
				btn_head.setBackgroundResource(R.drawable.head_female);
			}
			btn_edit.setEnabled(true);
		}
		else
		{
			// Logged-out state: labels without values, the male avatar as default, and editing
			// disabled.
			txt_name.setText("");
			txt_time.setText(R.string.uset_txt_totaltime);
			txt_distance.setText(R.string.uset_txt_totaldistance);
			txt_calorie.setText(R.string.uset_txt_totalcalorie);
			btn_head.setBackgroundResource(R.drawable.head_male);
			btn_edit.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			//添加用户
			case R.id.btn_add:
			{
				Intent i = new Intent(this, UserEditActivity.class);
				// optype 1 tells UserEditActivity to create a new user, while the 2 sent by
				// btn_edit means edit the current one.
				i.putExtra("optype", 1);
				startActivity(i);
			    break;
			}
			//用户登入
			case R.id.btn_login:
			{
				Intent i = new Intent(this, LoginActivity.class);
				// No result is awaited, because this screen refreshes through the login broadcast
				// instead.
				startActivity(i);
			    break;
			}
			//用户编輯
			case R.id.btn_edit:
			{
				Intent i = new Intent(this, UserEditActivity.class);
				i.putExtra("optype", 2);
				startActivity(i);
			    break;
			}
		}
	}
	
	
	// 登录或注销后刷新界面
	private class FitnessBroadcastReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	int nmsgtype = intent.getIntExtra("msgtype", 0);
	    	
	    	iout.println("MainActivity FitnessBroadcastReceiver nmsgtype=" + nmsgtype);
	    	// Only login and logout message types trigger a refresh. Any other msgtype, including
	    	// the 0 used when the extra is missing, falls through without a matching case.
	    	switch (nmsgtype)
	    	{
	    		case DataBroadcast.MSG_FITNESS_DATA_LOGIN:
	    		case DataBroadcast.MSG_FITNESS_DATA_LOGOUT:
	    		{
	    			initData();
	    			break;
	    		}
	    	}
	    }
	}
	

}
