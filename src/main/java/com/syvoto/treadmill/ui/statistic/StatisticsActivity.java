/*
 * Draws stored workout statistics on a full-screen combo column and line chart, with six buttons
 * that switch between chart modes. CurrentMode is the shared state: each mode click sets it and
 * then calls refreshChart, which passes it to StatisticData before reading data. Modes 1 to 3
 * chart SData.getCurrentData, while modes 17 to 19 chart SData.getMonthData and show the year and
 * month navigation group. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, and it redraws the chart when a run-piece message arrives. The touch listener swaps
 * button backgrounds while a button is held and leaves the click to onClick.
 */
package com.syvoto.treadmill.ui.statistic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoto.treadmill.R;
import com.lannera.machine.MachineBroadcast;

import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;

public class StatisticsActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	private  static final String TAG ="StatisticsActivity";
	private Context mContext;
	private LinearLayout mTimeLayout;
	private StatisticData SData;
	private ComboLineColumnChartView chart;
	private Button btn_speed,btn_slope,btn_rate,btn_distance,btn_time,btn_calorie;
	private Button btn_data_yearprev,btn_data_yearnext,btn_data_monthprev,btn_data_monthnext;
	private TextView txt_data_year,txt_data_month;
	// Chart modes: 1 speed, 2 slope, 3 rate, 17 distance, 18 time, 19 calorie
	private int CurrentMode=1;
	private MachineReceiver machineReceiver;
	private boolean hasAxes = false;
    private boolean hasAxesNames = true;
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;	
	private int dataType = 2;
    private static final int DEFAULT_DATA = 0;
    private static final int SUBCOLUMNS_DATA = 1;
    private static final int STACKED_DATA = 2;
    private static final int NEGATIVE_SUBCOLUMNS_DATA = 3;
    private static final int NEGATIVE_STACKED_DATA = 4;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Android only accepts window features requested before content is set, so this has to run
		// before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The font is loaded once here and applied only to the year and month labels.
		Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/msyh.ttf");

		setContentView(R.layout.activity_statistics);
		mContext=this;
		
		// SData has to exist before the labels are filled and before the first refreshChart,
		// because both read from it.
		SData =new StatisticData(this);		
		
		chart = (ComboLineColumnChartView) findViewById(R.id.mychart);
		btn_speed =(Button) findViewById(R.id.btn_speed);
		btn_speed.setOnClickListener(this);
		btn_speed.setOnTouchListener(this);
		btn_slope =(Button) findViewById(R.id.btn_slope);
		btn_slope.setOnClickListener(this);
		btn_slope.setOnTouchListener(this);
		btn_rate =(Button) findViewById(R.id.btn_rate);
		btn_rate.setOnClickListener(this);
		btn_rate.setOnTouchListener(this);
		btn_distance =(Button) findViewById(R.id.btn_distance);
		btn_distance.setOnClickListener(this);
		btn_distance.setOnTouchListener(this);
		btn_time =(Button) findViewById(R.id.btn_time);
		btn_time.setOnClickListener(this);
		btn_time.setOnTouchListener(this);
		btn_calorie =(Button) findViewById(R.id.btn_calorie);
		btn_calorie.setOnClickListener(this);
		btn_calorie.setOnTouchListener(this);
		
		mTimeLayout=(LinearLayout) findViewById(R.id.layout_time_group);
		// The year and month group starts hidden because the initial CurrentMode is 1, a
		// non-monthly mode. Later, onClick shows it only for modes 17 to 19.
		mTimeLayout.setVisibility(View.INVISIBLE);
		
		btn_data_yearprev = (Button) findViewById(R.id.btn_data_yearprev);
		btn_data_yearnext = (Button) findViewById(R.id.btn_data_yearnext);
		btn_data_monthprev = (Button) findViewById(R.id.btn_data_monthprev);
		btn_data_monthnext = (Button) findViewById(R.id.btn_data_monthnext);
		btn_data_yearprev.setOnClickListener(this);
		btn_data_yearnext.setOnClickListener(this);
		btn_data_monthprev.setOnClickListener(this);
		btn_data_monthnext.setOnClickListener(this);		
		txt_data_year=(TextView) findViewById(R.id.txt_data_year);
		txt_data_year.setTypeface(tf);
		txt_data_month=(TextView) findViewById(R.id.txt_data_month);
		txt_data_month.setTypeface(tf);
		
		// The labels show the year and month that SData reports. Each navigation click rewrites
		// both labels.
		txt_data_year.setText(String.valueOf(SData.getCurrentYear()));
		txt_data_month.setText(String.valueOf(SData.getCurrentMonth()));
		
		// The first draw uses mode 1. No button gets its focus background until the first click.
		refreshChart();
		//初始化Receiver
		machineReceiver=new MachineReceiver();
		// The receiver is registered here and unregistered in onDestroy, so these two calls must
		// stay paired.
		IntentFilter mfilter=new IntentFilter("fitness.machine.broadcast");
		registerReceiver(machineReceiver, mfilter);
	}
	// index: 0 speed, 1 slope, 2 rate, 3 distance, 4 time, 5 calorie
	private void setButtonFocus(int index) {
		btn_speed.setBackgroundResource(R.drawable.data_speed);
		btn_slope.setBackgroundResource(R.drawable.data_slope);
		btn_rate.setBackgroundResource(R.drawable.data_rate);
		btn_distance.setBackgroundResource(R.drawable.data_distance);
		btn_time.setBackgroundResource(R.drawable.data_time);
		btn_calorie.setBackgroundResource(R.drawable.data_calorie);
		switch(index){
			case 0:
				btn_speed.setBackgroundResource(R.drawable.data_speed_focus);
				break;
			case 1:
				btn_slope.setBackgroundResource(R.drawable.data_slope_focus);
				break;
			case 2:
				btn_rate.setBackgroundResource(R.drawable.data_rate_focus);
				break;	
			case 3:
				btn_distance.setBackgroundResource(R.drawable.data_distance_focus);
				break;
			case 4:
				btn_time.setBackgroundResource(R.drawable.data_time_focus);
				break;
			case 5:
				btn_calorie.setBackgroundResource(R.drawable.data_calorie_focus);
				break;	
			default:
				break;
		}
		
	}
	@Override
	public void onClick(View v) {
		// Each mode button sets CurrentMode before calling refreshChart, because refreshChart
		// reads it. For example, btn_distance sets 17, which makes refreshChart take the monthly
		// branch.
		switch(v.getId()){
		case R.id.btn_speed:
			setButtonFocus(0);
			CurrentMode=1;
			refreshChart();
			mTimeLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_slope:
			setButtonFocus(1);
			CurrentMode=2;
			refreshChart();
			mTimeLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_rate:
			setButtonFocus(2);
			CurrentMode=3;
			refreshChart();
			mTimeLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_distance:
			setButtonFocus(3);
			CurrentMode=17;
			refreshChart();
			mTimeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_time:
			setButtonFocus(4);
			CurrentMode=18;
			refreshChart();
			mTimeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_calorie:
			setButtonFocus(5);
			CurrentMode=19;
			refreshChart();
			mTimeLayout.setVisibility(View.VISIBLE);
			break;
		// The four navigation buttons change SData's period and then rewrite both labels, so the
		// screen always shows what SData now reports. The redraw uses whatever CurrentMode is
		// active.
		case R.id.btn_data_yearprev:
			SData.decCurrentYear();
			txt_data_year.setText(String.valueOf(SData.getCurrentYear()));
			txt_data_month.setText(String.valueOf(SData.getCurrentMonth()));
			refreshChart();
			break;
		case R.id.btn_data_yearnext:
			SData.addCurrentYear();
			txt_data_year.setText(String.valueOf(SData.getCurrentYear()));
			txt_data_month.setText(String.valueOf(SData.getCurrentMonth()));
			refreshChart();			
			break;
		case R.id.btn_data_monthprev:
			SData.decCurrentMonth();
			txt_data_year.setText(String.valueOf(SData.getCurrentYear()));
			txt_data_month.setText(String.valueOf(SData.getCurrentMonth()));
			refreshChart();			
			break;
		case R.id.btn_data_monthnext:
			SData.addCurrentMonth();
			txt_data_year.setText(String.valueOf(SData.getCurrentYear()));
			txt_data_month.setText(String.valueOf(SData.getCurrentMonth()));
			refreshChart();			
			break;
		default:
			break;
		}
}
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(machineReceiver);
	}
	/**
	 * The mode is pushed into SData before any data is read. Modes 1 to 3 chart the current data
	 * and enable the horizontal scroll bar, and modes 17 to 19 chart the month data. Any other
	 * value leaves the chart as it was.
	 */
	private void refreshChart(){
		SData.setCurrentMode(CurrentMode);
		switch(CurrentMode){
			case 1:
			case 2:
			case 3:			
				ComboLineColumnChartData data =SData.getCurrentData();
				chart.setComboLineColumnChartData(data);
				chart.setZoomEnabled(false);
				chart.setHorizontalScrollBarEnabled(true);
				break;
			case 17:
			case 18:
			case 19:	
				 ComboLineColumnChartData mData =SData.getMonthData();
				 chart.setComboLineColumnChartData(mData);
				 chart.setZoomEnabled(false);
				break;				
			default:
				break;
		}
	}
	/**
	 * Does the same work as the 1 to 3 branch of refreshChart, but with the mode passed in. It
	 * changes SData's mode without updating CurrentMode.
	 */
	private void refreshCurrentChart(int currentMode) {
		SData.setCurrentMode(currentMode);
		ComboLineColumnChartData mData =SData.getCurrentData();	
		chart.setComboLineColumnChartData(mData);
		chart.setZoomEnabled(false);
		chart.setHorizontalScrollBarEnabled(true);
	}	
	/**
	 * Does the same work as the 17 to 19 branch of refreshChart, but does not set SData's mode
	 * first. It charts month data for whichever mode SData last received.
	 */
	private void refreshMonthChart() {
		ComboLineColumnChartData data =SData.getMonthData();
		chart.setComboLineColumnChartData(data);
		chart.setZoomEnabled(false);	
	}
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update the chart
	 * directly. It redraws with the current CurrentMode.
	 */
	private class MachineReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int nmsgtype = 0;
			try {
				// getExtras returns null for an intent without extras. The resulting exception is
				// caught and printed below. A missing msgtype defaults to 0 and falls through to
				// the default case.
				nmsgtype = intent.getExtras().getInt("msgtype", 0);
				switch (nmsgtype) {
				case MachineBroadcast.MSG_FITNESS_MACHINE_RUN_PIECE:
					refreshChart();//收到广播后更新图表
					break;
				default:
					break;
			}
       
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
			case R.id.btn_speed:
				if(event.getAction() == MotionEvent.ACTION_UP){ //ACTION_UP 抬起  
					v.setBackgroundResource(R.drawable.data_speed); 
				}  
				if (event.getAction() == MotionEvent.ACTION_DOWN) { //ACTION_DOWN按下
					v.setBackgroundResource(R.drawable.data_speed_focus); 
				} 				
				break;
			case R.id.btn_slope:
				if(event.getAction() == MotionEvent.ACTION_UP){  
					v.setBackgroundResource(R.drawable.data_slope); 
				}  
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.data_slope_focus); 
				}					
				break;
			case R.id.btn_rate:
				if(event.getAction() == MotionEvent.ACTION_UP){  
					v.setBackgroundResource(R.drawable.data_rate); 
				}  
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.data_rate_focus); 
				}					
				break;	
			case R.id.btn_distance:
				if(event.getAction() == MotionEvent.ACTION_UP){  
					v.setBackgroundResource(R.drawable.data_distance); 
				}  
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.data_distance_focus); 
				}					
				break;
			case R.id.btn_time:
				if(event.getAction() == MotionEvent.ACTION_UP){  
					v.setBackgroundResource(R.drawable.data_time); 
				}  
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.data_time_focus); 
				}					
				 
				break;
			case R.id.btn_calorie:
				if(event.getAction() == MotionEvent.ACTION_UP){  
					v.setBackgroundResource(R.drawable.data_calorie); 
				}  
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.data_calorie_focus); 
				}					
				break;	
			default:
				break;
		}
       // Returning false leaves the event unconsumed, so the button's click handling still runs
       // and onClick is called.
       return false;  
	}

}
