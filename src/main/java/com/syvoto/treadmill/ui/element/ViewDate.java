/*
 * Shows month, day, hour and minute as digit images inside an inflated layout, driven by the
 * system clock. The constructor looks up the image views, hides the whole view and calls
 * checkTime. checkTime re-posts itself about once a second; on each tick it reads the current time
 * and passes month and day to setDate and hour and minute to setTime. Both setters split each
 * value into a tens digit and a units digit and map each digit to a drawable from nums through
 * setImageView. exit sets bExit, which makes the next tick return without rescheduling, ending the
 * loop.
 */
package com.syvoto.treadmill.ui.element;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvoto.treadmill.R;

public class ViewDate extends LinearLayout{
	private boolean bExit=false;
	private Context m_context = null;
	private ImageView img_hour1;//小时
	private ImageView img_hour2;
	private ImageView img_minute1;//分钟
	private ImageView img_minute2;
	private ImageView img_month;//月
	private ImageView img_month1;//月
	private ImageView img_month2;//月
	private ImageView img_day1;//日
	private ImageView img_day2;//日
	/**
	 * Rows are three styles of digit images; in each row columns 0–9 are the digits, 10 a colon
	 * and 11 a dot. Time digits use row 0 and date digits use row 2.
	 */
	private int[][] nums = {
			{R.drawable.numa0,R.drawable.numa1,R.drawable.numa2,R.drawable.numa3,R.drawable.numa4,
			R.drawable.numa5,R.drawable.numa6,R.drawable.numa7,R.drawable.numa8,R.drawable.numa9,
			R.drawable.numacolon,R.drawable.numadot},
			{R.drawable.num0,R.drawable.num1,R.drawable.num2,R.drawable.num3,R.drawable.num4,
			R.drawable.num5,R.drawable.num6,R.drawable.num7,R.drawable.num8,R.drawable.num9,
			R.drawable.colon,R.drawable.dot},
			{R.drawable.numc0,R.drawable.numc1,R.drawable.numc2,R.drawable.numc3,R.drawable.numc4,
			R.drawable.numc5,R.drawable.numc6,R.drawable.numc7,R.drawable.numc8,R.drawable.numc9,
			R.drawable.numccolon,R.drawable.numcdot}
			};	
	private Time curTime;
	public ViewDate(Context context) {
		this(context, null);
	}
	public ViewDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context = context;
		LayoutInflater.from(context).inflate(R.layout.layout_date, this, true);
		
		img_hour1 = (ImageView) findViewById(R.id.hour1);
		img_hour2 = (ImageView) findViewById(R.id.hour2);
		img_minute1 = (ImageView) findViewById(R.id.minute1);
		img_minute2 = (ImageView) findViewById(R.id.minute2);
		img_month1=(ImageView)findViewById(R.id.month1);
		img_month2=(ImageView)findViewById(R.id.month2);
		img_day1=(ImageView)findViewById(R.id.day1);
		img_day2=(ImageView)findViewById(R.id.day2);
		img_month=(ImageView)findViewById(R.id.month);
		bExit=false;
		// The view stays hidden until a tick finds a clock year above 2015.
		setVisibility(View.INVISIBLE);
		checkTime();
	}
	// Refreshes the shown date and time once a second until exit() is called
	private void checkTime(){
		try{
		if(bExit==true)return;//退出就直接
		curTime = new Time(); 
		curTime.setToNow(); 
		// A clock reading of 2015 or earlier hides the view instead of showing that date.
		if(curTime.year>2015){
			// Time.month counts from zero, so March arrives as 2 and is shown as 3.
			setDate(curTime.month+1,curTime.monthDay);
			setTime(curTime.hour,curTime.minute);
			setVisibility(View.VISIBLE);
		}else{
			setVisibility(View.INVISIBLE);
		}
		// The Handler binds to the looper of the thread that calls checkTime, which is the
		// constructor's thread, so every tick runs there. The delay is counted after each tick's
		// work, so the period is slightly over 1000 ms. An exception thrown earlier in the try
		// skips this post, and the loop stops.
		new Handler().postDelayed(new Runnable(){  
		    @Override  
		    public void run() {
				checkTime();
		    }  

		}, 1000);
		}catch(Exception e){
			
		}
	}
	public void start(){
		
	}
	public void exit(){
		bExit=true;
	}
	/**
	 * Each digit is found with (x%100)/10 and x%10, so month 7 and day 25 give 0,7 and 2,5. The
	 * month-name image is set only for 1–12; any other value leaves img_month as it was.
	 */
	public void setDate(int month,int day){try{
		setImageView(img_month1, (month%100)/10, false);
		setImageView(img_month2, month%10, false);
		setImageView(img_day1, (day%100)/10, false);
		setImageView(img_day2, day%10, false);
		
		switch(month){
		case 1:
			img_month.setImageResource(R.drawable.january);
			break;
		case 2:
			img_month.setImageResource(R.drawable.february);
			break;
		case 3:
			img_month.setImageResource(R.drawable.march);
			break;
		case 4:
			img_month.setImageResource(R.drawable.april);
			break;
		case 5:
			img_month.setImageResource(R.drawable.may);
			break;
		case 6:
			img_month.setImageResource(R.drawable.june);
			break;
		case 7:
			img_month.setImageResource(R.drawable.july);
			break;
		case 8:
			img_month.setImageResource(R.drawable.august);
			break;
		case 9:
			img_month.setImageResource(R.drawable.september);
			break;
		case 10:
			img_month.setImageResource(R.drawable.october);
			break;
		case 11:
			img_month.setImageResource(R.drawable.november);
			break;
		case 12:
			img_month.setImageResource(R.drawable.december);
			break;
		}
		
	}catch(Exception e){
		
	}}
	/**
	 * Hour 9 and minute 5 give digits 0, 9, 0, 5, so the time always fills all four slots with
	 * leading zeros.
	 */
	public void setTime(int hour,int minute){try{
		setImageView(img_hour1, (hour%100)/10, true);
		setImageView(img_hour2, hour%10, true);
		setImageView(img_minute1, (minute%100)/10, true);
		setImageView(img_minute2, minute%10, true);
	}catch(Exception e){
		
	}}
	/**
	 * big selects row 0 of nums; otherwise row 2 is used.
	 */
	private void setImageView(ImageView img,int num,boolean big){
		if(big){
			setImageViewBig(img,num);
		}else{
			setImageViewSmall(img,num);
		}
	}
	private void setImageViewSmall(ImageView img,int num){
		// A missing view is only logged. A digit outside 0–9 leaves the image unchanged, so the
		// colon and dot columns are never used here.
		if(img==null){
			Log.d("treadmill","setImageView img=null");
		}else if(num>=0&&num<=9){
			img.setImageResource(nums[2][num]);
		}
	}
	private void setImageViewBig(ImageView img,int num){
		if(img==null){
			Log.d("treadmill","setImageView img=null");
		}else if(num>=0&&num<=9){
			img.setImageResource(nums[0][num]);
		}
	}
}
