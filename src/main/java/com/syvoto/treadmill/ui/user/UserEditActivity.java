/*
 * Form for creating a user or editing the logged-in one, chosen by the optype intent extra (1
 * adds, any other value edits). initUI() binds the views and wires the birthday field to a date
 * picker, then initData() fills the form either blank or from the current user. The sex buttons
 * and the picker write into mUser and the form. Save runs checkInput() to validate the fields and
 * copy them into mUser before calling addUser or updateUser. The picker keeps its chosen year,
 * month and day in fields, so the dialog reopens on the last date picked.
 */
package com.syvoto.treadmill.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.SexRadioGroup;
import com.syvoto.treadmill.ui.element.TipDialog;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.utility.InputTools;
import com.lannera.utility.MD5Encrypt;
import com.lannera.utility.utility;

public class UserEditActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	
	private static final String TAG="UserActivity";

	private EditText edit_name,edit_password,edit_birthday,edit_height,edit_weight;
	private Button btn_cancel,btn_save,btn_male,btn_female;
	private SexRadioGroup segSex;
	private ImageView  head;
	
	
	/**
	 * 1 means add a new user, and any other value means edit. onCreate overwrites this from the
	 * intent, defaulting to 1 when the extra is absent.
	 */
	private int optype =2;
	private User mUser = null;
	
	/**
	 * Selects which branch of onDateSet writes the result. Both openers set it to 0 just before
	 * showing the picker.
	 */
	private int timeFlag;
	/**
	 * Picker state with a 1-based month, so the dialog first opens on 3 January 1980.
	 */
	private int mYear = 1980;
    private int mMonth = 1;
    private int mDay = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//隐藏标题栏
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //全屏
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_user_edit);
		
		optype = getIntent().getIntExtra("optype", 1);
		
		initUI();
		// initUI must run first because initData writes into the views it binds.
		initData();
		
		
	}
	
	private void initUI()
	{
		//初始化UI
		head=(ImageView)findViewById(R.id.head);
		segSex=(SexRadioGroup)findViewById(R.id.button_sex);
		btn_male=(Button)findViewById(R.id.btn_male);
		btn_male.setOnClickListener(this);
		btn_female=(Button)findViewById(R.id.btn_female);
		btn_female.setOnClickListener(this);
		//名字
		edit_name=(EditText)findViewById(R.id.edit_name);
		//生日
		edit_birthday=(EditText)findViewById(R.id.edit_birthday);
		edit_password=(EditText)findViewById(R.id.edit_password);
		//设置身高和体重
		edit_height=(EditText) findViewById(R.id.edit_height);
		edit_weight=(EditText) findViewById(R.id.edit_weight);
		//取消和完成
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_save=(Button)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		// Both a click and gaining focus open the picker, and the focus path also hides the
		// keyboard, so the date comes from the dialog rather than from typing.
		edit_birthday.setOnClickListener(new View.OnClickListener(){  
		    public void onClick(View v) {  
		    	timeFlag = 0 ;
		    	showDialog(0);
		    }  
		});
		
		edit_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener(){
		    public void onFocusChange(View v, boolean hasFocus) {  
		        if(hasFocus){  
		        	timeFlag = 0 ;
		        	InputTools.HideKeyboard(v);
		            showDialog(0);  
		        }  
		    }  
		});  
	}
	
	private void initData()
	{
		
		// In add mode the name stays editable. In edit mode the name is fixed and only the other
		// fields can change.
		if (optype == 1)
		{
			//新增用户时清空输入
			mUser = new User();
			edit_name.setText("");
			//在增加用户时候才可以编辑
		    edit_name.setEnabled(true);
			edit_birthday.setText("");
			edit_password.setText("");
			edit_height.setText("");
			edit_weight.setText("");
		}
		else
		{
			// The edit branch does not fill the password field, and checkInput rejects an empty
			// password, so every edit needs a password entered.
			mUser = DataManager.getInstance(this).getUser().clone();
			edit_name.setText(String.valueOf(mUser.Name));
			//在编辑用户时编辑禁止
			edit_name.setEnabled(false);
			edit_birthday.setText(utility.dateToStringS(mUser.Birthday));
			edit_height.setText(String.valueOf(mUser.Height));
			edit_weight.setText(String.valueOf(mUser.Weight));
		}
		
		// The initial avatar and sex selection follow mUser.Sex: 0 is male and anything else
		// female.
		if (mUser.Sex == 0)
		{
			head.setImageResource(R.drawable.head_male);
			segSex.setSex(SexRadioGroup.SEX_MALE);
		}
		else
		{
			segSex.setSex(SexRadioGroup.SEX_FEMALE);
			head.setImageResource(R.drawable.head_female);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			InputTools.HideKeyboard(this.getCurrentFocus());
			finish();
			break;
		case R.id.btn_male:
		{
			segSex.setSex(SexRadioGroup.SEX_MALE);
			// mUser.Sex and the avatar are set together, so Save stores the sex that is shown.
			mUser.Sex = 0;
			head.setImageResource(R.drawable.head_male);
			break;
		}
		case R.id.btn_female:
		{
			segSex.setSex(SexRadioGroup.SEX_FEMALE);
			mUser.Sex=1;
			head.setImageResource(R.drawable.head_female);
			break;
		}
		case R.id.btn_save:
		{
			InputTools.HideKeyboard(this.getCurrentFocus());
		
			// 检测信息
		    if (checkInput())
		    {
		    	int ret;
		    	// addUser handles new users and updateUser handles edits. A result of -1 or -4
		    	// shows a tip, 0 confirms and closes the form, and any other code leaves the form
		    	// open silently.
		    	if (optype == 1)
		    	{
		            ret = DataManager.getInstance(this).addUser(mUser);
		    	}
		    	else
		    	{
		    		ret = DataManager.getInstance(this).updateUser(mUser);
		    	}
		        switch (ret)
		        {
		        case -1:TipDialog.EasyBottomLeft(this, btn_save, getString(R.string.login_txt_dbconnect));break;
		        case -4:TipDialog.EasyBottomLeft(this, edit_name, getString(R.string.login_txt_existuser));break;
		        case 0: 
		        {
		        	Toast.makeText(UserEditActivity.this, getString(R.string.dialog_txt_ok), Toast.LENGTH_LONG).show();
					finish();
		        }break;
		        }
		    }
			break;
		}
	}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Mirrors the btn_male and btn_female click handling, keeping mUser.Sex, the group and the
		// avatar in step.
		if (group==segSex) 
		{
			if (checkedId == R.id.btn_male)
			{
				segSex.setSex(SexRadioGroup.SEX_MALE);
				mUser.Sex = 0 ;
				head.setImageResource(R.drawable.head_male);
			}
			else if (checkedId == R.id.btn_female)
			{
				segSex.setSex(SexRadioGroup.SEX_FEMALE);
				mUser.Sex = 1;
				head.setImageResource(R.drawable.head_female);
			}
		}
	}
	
	public boolean checkInput()
	{
		// Fields are checked in the order name, birthday, password, height, weight, and each
		// accepted value is written into mUser at once. The first empty field shows a tip and
		// returns false, leaving the earlier values already set on mUser.
		boolean ret = false;
		try
		{
			String edttxt;
			edttxt = edit_name.getText().toString();
			if (edttxt.length()==0)
			{
				//界面提示
				TipDialog.EasyBottomLeft(this, edit_name, getString(R.string.login_txt_nameempty));
				return ret ;
			}
			mUser.Name = edttxt;
			
			edttxt = edit_birthday.getText().toString();
			// Birthday is not required here; whatever stringToDateS returns for the text,
			// including empty text, is stored.
			mUser.Birthday = utility.stringToDateS(edttxt);
			
			edttxt = edit_password.getText().toString();
			if (edttxt.length()== 0)
			{
				//界面提示
				TipDialog.EasyBottomLeft(this, edit_password, getString(R.string.uset_err_password));
				return ret ;
			}
			// Add mode stores the raw password in Password. Edit mode stores the createMD5 result
			// in NewPassword instead.
			if (optype == 1)
	    	{
				//创建用户的时候用用户的原始密码
				mUser.Password = edttxt;
	    	}
			else
			{   
				//修改密码的时候需要用原始密码加密后传递
				mUser.NewPassword = MD5Encrypt.createMD5(edttxt);
			}

			edttxt = edit_height.getText().toString();
			if (edttxt.length()== 0)
			{
				//界面提示
				TipDialog.EasyBottomLeft(this, edit_height, getString(R.string.uset_err_height));
				return ret ;
			}
			// Integer.decode accepts hex and octal prefixes, so "0x40" gives 64 and "070" gives
			// 56. Non-numeric text throws, and the catch returns false without showing any tip.
			mUser.Height = Integer.decode(edttxt);
			
			edttxt = edit_weight.getText().toString();
			if (edttxt.length()== 0)
			{
				//界面提示
				TipDialog.EasyBottomLeft(this, edit_weight, getString(R.string.uset_err_weight));
				return ret ;
			}
			mUser.Weight = Integer.decode(edttxt);
			
			ret = true ;
		}
	    catch (Exception e)
	    {
	    	e.printStackTrace();     
	    }
		return ret;
	}
	
	
	@Override
    protected Dialog onCreateDialog(int id) {
        // An id other than 0 or 1 returns null.
        Dialog dialog = null;
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener(){
            public void onDateSet(DatePicker dp, int year, int month,int dayOfMonth) {
                mYear = year;
                // Example: picking 5 January 1990 gives month 0 and day 5, so mMonth becomes 1, mm
                // is "01", dd is "05" and the text reads "19900105".
                String mm ;
               
                // month 从0开始，显示时加1并补零
                if (month < 9) {
                	mMonth = month+1;
                	mm = "0"+ mMonth ;
				}else {
					mMonth = month+1;
					mm = String.valueOf(mMonth);
				}
                
                String dd ;
				if (dayOfMonth <=9) {
					mDay = dayOfMonth ;
					dd = "0"+ mDay ;
				}else {
					mDay = dayOfMonth ;
					dd = String.valueOf(mDay);
				}
				mDay = dayOfMonth ;
                // Every timeFlag value writes the same yyyyMMdd text to the birthday field.
                switch (timeFlag) {
				case 0:
					edit_birthday.setText(
							String.valueOf(mYear)+
							   mm+
							   dd);
					break;

				default:
					edit_birthday.setText(String.valueOf(mYear)+   mm+   dd);
					break;
				}
            }
        };
        // mMonth 从1开始，DatePickerDialog 的月份从0开始
        switch (id) {
        // showDialog creates a managed dialog once per id and then reuses it, so later openings
        // keep the picker where it was left. The constructor gets mMonth - 1 because the picker's
        // months start at 0.
        case 0:
            dialog = new DatePickerDialog(this,listener ,mYear, mMonth - 1, mDay);
            break;

        case 1:
        	dialog = new DatePickerDialog(this,listener ,mYear, mMonth - 1, mDay);
        	break;
        }
        return dialog ;
        
    }


}
