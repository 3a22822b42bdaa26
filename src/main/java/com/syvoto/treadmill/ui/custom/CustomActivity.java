/*
 * Lets the user build a custom workout from timed pieces. Three wheels pick minutes, speed and
 * slope, and Add appends one TimePiece to editBulk. The drag-sort list shows the pieces, and lets
 * the user reorder them by dragging or remove them. Every edit changes editBulk first and then
 * calls refreshList, which rebuilds the cursor from it. Start saves editBulk as bulk 0 of the
 * custom array, stores custom mode on the user and launches RunActivity.
 */
package com.syvoto.treadmill.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.ui.dslv.DragSortListView;
import com.syvoto.treadmill.ui.dslv.SimpleDragSortCursorAdapter;
import com.syvoto.treadmill.ui.element.WheelView;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.machine.MachineConfig;
import com.lannera.machine.MachineManager;
import com.lannera.utility.utility;

import java.util.Arrays;

public class CustomActivity  extends Activity implements View.OnClickListener{

	private final static String TAG = "CustomActivity";
	/**
	 * Minutes offered on the time wheel; Add turns the chosen value into seconds.
	 */
	private static final String[] TIME_ITEMS = new String[] { "1","2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14", "15", "16", "17", "18", "19", "20" };
	private static final int CB_INDEX = 0;
	/**
	 * Both speed and slope lists are rebuilt in onCreate from the machine's limits before their
	 * wheels are filled.
	 */
	private String[] SPEED_ITEMS= new String[] { "1","2", "3", "4", "5"};
	private String[] SLOPE_ITEMS = new String[] { "1","2", "3", "4", "5"};
	private WheelView			 Whell_Speed;
	private WheelView			 Whell_Slope;
	private WheelView			 Whell_Time;
	private Button              Btn_Add;
	private Button              Btn_Start;
	private Context				mContext;
	private SimpleDragSortCursorAdapter adapter;
	private TimeBulkArray TBA;
	private TimeBulkArray.TimeBulk editBulk;
	private String txt_minute="分钟";
	private String txt_degree="度";
	int Speed_UISet_Min;
	int Speed_UISet_Max;
	int Gradient_UISet_Min;
	int Gradient_UISet_Max;
	private final DragSortListView.DropListener onSLVDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Removing and then inserting at the target puts the piece at index to: with A,B,C,
			// drop(0,2) gives B,C then B,C,A.
			if (from != to) {
				TimeBulkArray.TimePiece tp = editBulk.getPiece(from);
				editBulk.removePiece(from);
				editBulk.insertPiece(to, tp);
				refreshList();
			}
		}
	};

	private final DragSortListView.RemoveListener onSLVRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			editBulk.removePiece(which);
			refreshList();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_custom);
		mContext = this;

		Whell_Time = (WheelView) findViewById(R.id.whell_time);
		Whell_Time.setOffset(1);
		Whell_Time.setItems(Arrays.asList(TIME_ITEMS));
		Whell_Time.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});

		MachineManager MM = MachineManager.getInstance(this);
		Speed_UISet_Min=MM.getSpeedUIMin();
        Speed_UISet_Max=MM.getSpeedUIMax();
		// speeds from 1.0 upward in 0.5 steps
		int SpeedMaxSize = Speed_UISet_Max/10*2-1;
		float  fnum=1; 
		SPEED_ITEMS = new String[SpeedMaxSize];
	    for(int i=0;i<SpeedMaxSize;i++){
	    	SPEED_ITEMS[i]=String.valueOf(fnum);
	    	// 0.5 is exact in binary floating point, so repeated adding does not drift away from
	    	// the half steps.
	    	fnum+=0.5;
	    }
		Whell_Speed = (WheelView) findViewById(R.id.whell_speed);
		Whell_Speed.setOffset(1);
		Whell_Speed.setItems(Arrays.asList(SPEED_ITEMS));
		Whell_Speed.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
			}
		});
	    
		Gradient_UISet_Min=MM.getSlopeCmdMin();
		Gradient_UISet_Max=MM.getSlopeCmdMax();
		// Slope values cover min to max inclusive; with 0 and 15 the array holds the 16 strings
		// "0" to "15".
		SLOPE_ITEMS = new String[Gradient_UISet_Max-Gradient_UISet_Min+1];
	    for(int i=Gradient_UISet_Min;i<Gradient_UISet_Max+1;i++){
	    	SLOPE_ITEMS[i-Gradient_UISet_Min]=String.valueOf(i);
	    }
		Whell_Slope = (WheelView) findViewById(R.id.whell_slope);
		Whell_Slope.setOffset(1);
		Whell_Slope.setItems(Arrays.asList(SLOPE_ITEMS));
		Whell_Slope.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				
			}
		});
		
		// INVISIBLE keeps the slope column's space; the slope wheel is still read on Add, so each
		// piece takes its current selection.
		if(!MachineConfig.getInstance().haveGrandient())
			findViewById(R.id.layoutSlope).setVisibility(View.INVISIBLE);
		
		Btn_Add = (Button) findViewById(R.id.btn_add);
		Btn_Add.setOnClickListener(this);
		Btn_Start = (Button) findViewById(R.id.btn_start);
		Btn_Start.setOnClickListener(this);
		
		TBA=PieceDataManager.getInstance().getArray(User.ModeType.MODE_CUSTOM);
    	// Editing starts from an empty bulk each time the activity is created; the saved custom
    	// bulk is only overwritten on Start.
    	editBulk= new TimeBulkArray.TimeBulk();
		txt_minute = getString(R.string.unit_txt_minute);
		txt_degree = getString(R.string.unit_txt_degree);
		initList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		TimeBulkArray.TimePiece tp;
		switch (v.getId()) {
		case R.id.btn_add:
			//项目跑步机配置参数  拨动数组范围
	    	tp=new  TimeBulkArray.TimePiece();
			String text = Whell_Speed.getSeletedItem();
			float f=Float.parseFloat(text);
			// Speed is stored in tenths: "2.5" becomes 25; the int cast drops any fraction.
			tp.Speed=(int) (f*10);
			tp.Slope=Integer.valueOf(Whell_Slope.getSeletedItem());
			// Minutes are stored as seconds: "3" becomes 180.
			tp.Time=Integer.valueOf(Whell_Time.getSeletedItem())*60;
	    	editBulk.addPiece(tp);
	    	refreshList();
			break;

		case R.id.btn_start:
			// With no pieces Start does nothing, so an empty workout is never saved or run.
			if(editBulk.getPieceCount()>0){
				// Slot 0 is written here and mode index 0 is set below, so the run picks up
				// exactly this bulk.
				TBA.updateBulk(0, editBulk);
				User user = DataManager.getInstance(this).getUser().clone();
				user.setMode(User.ModeType.MODE_CUSTOM, 0);
				DataManager.getInstance(this).updateUser(user);
				Intent i=new Intent(mContext,RunActivity.class);
				mContext.startActivity(i);
			}
			break;
		}
	}

	private void initList() {
		String[] cols = new String[] { "time", "speed", "slope" };
		// Starts with a null cursor, so the list stays empty until the first refreshList.
		adapter = new CustomPieceAdapter(this, R.layout.list_item_click_remove, null, cols, new int[] { R.id.time, R.id.speed, R.id.slope }, 0);
		DragSortListView dslv = (DragSortListView) findViewById(R.id.cutstom_list);
		dslv.setAdapter(adapter);
		dslv.setDropListener(onSLVDrop);
		dslv.setRemoveListener(onSLVRemove);
		dslv.setDragEnabled(true);
	}

	private void refreshList() {
		// CursorAdapter requires an "_id" column, hence BaseColumns._ID ahead of the three shown
		// columns.
		MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID, "time", "speed", "slope" });

		for (TimeBulkArray.TimePiece tp = editBulk.getFirstPiece(); tp != null; tp = editBulk.getNextPiece()) {
			// Every row gets id "1". Time and speed are divided by 60 and 10 through utility.div,
			// the same factors used when the piece was stored.
			cursor.addRow(new Object[] { "1", utility.div(tp.Time, 60L)+"  "+txt_minute, utility.div(tp.Speed, 10L)+"  km/h", tp.Slope+"  "+txt_degree });
		}
		
		// changeCursor also closes the previous cursor, so each refresh replaces the old rows
		// without leaving them open.
		adapter.changeCursor(cursor);
		
	}
	
}
