/*
 * Login screen that lists stored user names in a spinner, fills in the saved password when a name
 * is picked, and logs in through the shared DataManager. refresh() builds the name list, drops the
 * user already logged in, preselects the remembered user and enables the controls only when names
 * exist. The spinner listener and onClick both index into mList_Name by spinner position, so its
 * order must match the adapter's. A successful login stores or clears the password, passes on the
 * auto-login choice and closes the activity.
 */
package com.syvoto.treadmill.ui.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.TipDialog;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.utility.InputTools;

import java.util.ArrayList;

public class LoginActivity extends Activity implements View.OnClickListener,View.OnTouchListener {

	private Spinner spi_name;
	private TextView txt_password;
	private Button btn_login,btn_back;
	private CheckBox chk_autologin,chk_rememberpwd;
	
	private Context mContext;
	/**
	 * Names backing the spinner. refresh() replaces this list and the adapter wraps that same
	 * instance, so a spinner position is also an index here.
	 */
	private ArrayList<String> mList_Name = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//不显示标题栏
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //全屏
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The title and fullscreen settings above must come before setContentView, because
		// requestWindowFeature throws once content has been set.
		setContentView(R.layout.activity_login);
		
		spi_name=(Spinner)findViewById(R.id.spi_login_username);
	    txt_password = (TextView) findViewById(R.id.txt_login_password);
	    btn_login = (Button) findViewById(R.id.btn_login_login);
	    chk_autologin = (CheckBox) findViewById(R.id.chk_login_autologin);
	    chk_rememberpwd = (CheckBox) findViewById(R.id.chk_login_rememberpwd);
		
		btn_login.setOnClickListener(this);
		chk_autologin.setOnClickListener(this);
		chk_rememberpwd.setOnClickListener(this);
		
		btn_login.setOnTouchListener(this);
		chk_autologin.setOnTouchListener(this);
		chk_rememberpwd.setOnTouchListener(this);

		mContext = this;
		// refresh() needs mContext set first, since it passes it to DataManager and to the
		// adapter.
		refresh();
		
		spi_name.setOnItemSelectedListener(
				  new AdapterView.OnItemSelectedListener() {
					  
					  @Override
					  public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
						  try
						  {
							  // 选中用户时填入已保存的密码
							  String name = mList_Name.get(position);
							  // An empty or null saved password unticks remember-password, so the
							  // checkbox shows whether a password is stored for this name. Any
							  // exception leaves the fields as they were.
							  String password = User.getPassword(mContext, name);
							  txt_password.setText(password);
							  if (password != null && password.length() > 0)
							  {
								  chk_rememberpwd.setChecked(true);
							  }
							  else
							  {
								  chk_rememberpwd.setChecked(false);
							  }
						  }
						  catch (Exception e)
						  {
							  
						  }
					  }

					  @Override
					  public void onNothingSelected(AdapterView<?> parent) {
					  }
				  });

	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	public void refresh()
	{
		
	    // 用户列表中不显示当前已登录的用户
	    DataManager DM = DataManager.getInstance(mContext);
	    mList_Name = DM.getUserList();
	    if (DM.isLogined())
		{
			User user = DM.getUser().clone();
			// List.remove(Object) drops only the first entry that equals the logged-in name
			// exactly, with case counting.
			mList_Name.remove(user.Name);
		}
		 
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,mList_Name); 
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spi_name.setAdapter(adapter);
	    spi_name.requestFocus();
	    
	    // 自动登录时选中记住的用户
	    if (DM.isRememberMe())
	    {
	    	chk_autologin.setChecked(true);
	    	String name = DM.getRememberName();
	    	// Matching ignores case and the loop does not stop at a hit, so if two names match
	    	// (say Ann and ann) the later index ends up selected. No match leaves the adapter's
	    	// default selection.
	    	for (int i = 0 ; i< mList_Name.size(); i++)
		    {
	    		if (mList_Name.get(i).compareToIgnoreCase(name) == 0)
	    		{
	    			spi_name.setSelection(i);
	    		}
		    }	
	    }
	    else
	    {
	    	chk_autologin.setChecked(false);
	    }
		 
	    // With no names left, for example when the only user is the one logged in, the name,
	    // password, login and auto-login controls are all disabled.
	    if (mList_Name.size() > 0)
	    {
	    	spi_name.setEnabled(true);
	    	txt_password.setEnabled(true);
	    	btn_login.setEnabled(true);
	    	chk_autologin.setEnabled(true);
	    }
	    else
	    {
	    	spi_name.setEnabled(false);
	    	txt_password.setEnabled(false);
	    	btn_login.setEnabled(false);
	    	chk_autologin.setEnabled(false);
	    }
	}
	
	@Override
	public void onDestroy()
	{
        super.onDestroy();	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_login:
		{
		    // touch() is called on every press, before any validation.
		    DataManager.getInstance(this).touch();
			InputTools.HideKeyboard(this.getCurrentFocus());
		    
			int sel = spi_name.getSelectedItemPosition();
			// A negative position means nothing is selected, and the click ends without a message.
			if (sel < 0) break;
			
			String username = mList_Name.get(sel);
			String password = txt_password.getText().toString();
            
            if (username.length() <= 0)
            {
            	TipDialog.EasyBottomLeft(this, spi_name, getString(R.string.login_txt_nameempty));
            	
            	break;
            }
            else if (password.length() <= 0)
            {
            	TipDialog.EasyBottomLeft(this, txt_password, getString(R.string.login_txt_passwdempty));
            	break;
            }
            
            // 登录
            if (username.length() > 0 && password.length() > 0)
            {
            	// Result codes: 0 is success, while -1, -100, -2 and -3 each show a tip at the
            	// field they concern. Any other code shows nothing and keeps the screen open.
            	int ret = DataManager.getInstance(this).login(username, password);
            	if (ret == 0)
            	{
        			// An unticked box overwrites the stored password with an empty string, which
        			// later makes onItemSelected untick the box for this name.
        			if (chk_rememberpwd.isChecked())
        			{
        				User.savePassword(this, username, password);
        			}
        			else
        			{
        				User.savePassword(this, username, "");
        			}
        			
        			// The auto-login checkbox state is passed along with the credentials after the
        			// password has been stored or cleared.
        			DataManager.getInstance(this).rememberMe(username, password, chk_autologin.isChecked());
        			
			        finish();
        		}
            	else
            	{
            		switch (ret)
            		{
            			case -1:TipDialog.EasyBottomLeft(this, spi_name, getString(R.string.login_txt_dbconnect));break;
            			case -100:TipDialog.EasyBottomLeft(this, spi_name, getString(R.string.login_txt_unkonwn));break;
            	        case -2:TipDialog.EasyBottomLeft(this, spi_name, getString(R.string.login_txt_nouser));break;
            	        case -3:TipDialog.EasyBottomLeft(this, txt_password, getString(R.string.login_txt_errorpasswd));break;
            		}
            	}
			
        	    
            }
            
			break;
		}
		// Clicks on the auto-login box match no case here and only toggle the checkbox.
		case R.id.chk_login_rememberpwd:
		{
			DataManager.getInstance(this).touch();
			break;
		}
		
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_login_login: {

			break;
		}
		}
		// Returning false leaves the touch unconsumed, so the click listeners still fire.
		return false;
	}
}
