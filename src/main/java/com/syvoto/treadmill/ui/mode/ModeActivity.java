/*
 * Lets the user pick a workout target (time, distance or calories) on scroll wheels, then stores
 * the chosen target on the user record and opens RunActivity. onCreate fills the item arrays
 * through makeArray before handing them to the wheels, and leaves only the time wheel visible.
 * onClick keeps the mode field and the visible wheel in step. When Start is pressed, mode decides
 * which wheel's text is read and which unit conversion turns it into the integer passed to
 * User.setMode.
 */
package com.syvoto.treadmill.ui.mode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.syvoto.treadmill.ui.dslv.SimpleDragSortCursorAdapter;
import com.syvoto.treadmill.ui.element.WheelView;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;
import com.lannera.machine.MachineManager;

import java.util.Arrays;

public class ModeActivity extends Activity  implements View.OnClickListener {
    private  static final String TAG= "ModeActivity";
    private Context mContext;
    private LinearLayout layout_time,layout_distance,layout_calorie;
    private WheelView Whell_Time,Whell_Distance,Whell_Calorie;
    /**
     * These five-entry arrays are replaced in makeArray, which onCreate calls before any wheel
     * receives its items.
     */
    private String[] TIME_ITEMS ={"1","2","3","4","5"};
    private String[] DISTANCE_ITEMS ={"1","2","3","4","5"};
    private String[] CALORIE_ITEMS ={"1","2","3","4","5"};
    /**
     * Starts as time mode because onCreate leaves only the time wheel visible. The Start branch of
     * onClick reads this value to choose a wheel and a conversion.
     */
    User.ModeType mode = User.ModeType.MODE_TIMEX;
    private Button Btn_Start;
    private static final int CB_INDEX = 0;
    private SimpleDragSortCursorAdapter adapter;
    /**
     * These four bounds are filled in onCreate from MachineManager.
     */
    int Speed_UISet_Min;
    int Speed_UISet_Max;
    int Gradient_UISet_Min;
    int Gradient_UISet_Max;

    /**
     * Holds the custom-mode array fetched from PieceDataManager in onCreate, alongside a fresh,
     * empty editBulk.
     */
    private TimeBulkArray TBA;
    private TimeBulkArray.TimeBulk editBulk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mode);
        mContext=this;
        // Must run before the setItems calls below. Otherwise the wheels would get the five-entry
        // placeholder arrays.
        makeArray();
        layout_time = (LinearLayout) findViewById(R.id.layoutTime);
        layout_time.setOnClickListener(this);
        Whell_Time =(WheelView)findViewById(R.id.whell_time);
        Whell_Time.setOffset(1);
        Whell_Time.setItems(Arrays.asList(TIME_ITEMS));
        Whell_Time.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });

        layout_distance = (LinearLayout) findViewById(R.id.layoutDistance);
        layout_distance.setOnClickListener(this);
        MachineManager MM =  MachineManager.getInstance(this);
        Speed_UISet_Min = MM.getSpeedUIMin();
        Speed_UISet_Max = MM.getSpeedUIMax();
        Whell_Distance =(WheelView)findViewById(R.id.whell_distance);
        // The distance and calorie wheels start hidden, with their "_bt" backgrounds, so the
        // screen opens matching the initial time mode.
        Whell_Distance.setVisibility(View.INVISIBLE);
        layout_distance.setBackgroundResource(R.drawable.wheel_distance_bt);
        Whell_Distance.setOffset(1);
        Whell_Distance.setItems(Arrays.asList(DISTANCE_ITEMS));
        Whell_Distance.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });

        layout_calorie = (LinearLayout) findViewById(R.id.layoutCalorie);
        layout_calorie.setOnClickListener(this);
        Gradient_UISet_Min = MM.getSlopeCmdMin();
        Gradient_UISet_Max = MM.getSlopeCmdMax();
        Whell_Calorie =(WheelView)findViewById(R.id.whell_calorie);
        Whell_Calorie.setVisibility(View.INVISIBLE);
        layout_calorie.setBackgroundResource(R.drawable.wheel_calorie_bt);
        Whell_Calorie.setOffset(1);
        Whell_Calorie.setItems(Arrays.asList(CALORIE_ITEMS));
        Whell_Calorie.setOnWheelViewListener(new WheelView.OnWheelViewListener()
        {
            @Override
            public void onSelected(int selectedIndex, String item) {
            }
        });
        Btn_Start = (Button) findViewById(R.id.btn_start);
        Btn_Start.setOnClickListener(this);

        TBA = PieceDataManager.getInstance().getArray(User.ModeType.MODE_CUSTOM);
        editBulk = new TimeBulkArray.TimeBulk();
    }
    private  void makeArray(){
        // Builds 90 entries, "1" to "90", each one a minute.
        TIME_ITEMS =new String[90];//90분을 1분단위로 체크함
       for(int  i=0;i<90;i++){
           TIME_ITEMS[i] = String.valueOf(i+1);
       }
        // Builds 39 entries from 1.0 in steps of 0.5, so the last is 1.0 + 38 * 0.5 = 20.0.
        // String.valueOf on a float gives text such as "1.0" and "1.5". Because 0.5 is exact in
        // binary, the repeated additions do not drift.
        DISTANCE_ITEMS =new String[39];
        float fnum=1f;
        //20.0km까지 0.5km 단위로 체크함
        for(int  i=0;i<39;i++){
            DISTANCE_ITEMS[i] = String.valueOf(fnum);
            fnum =fnum+(0.5f);
        }
        // Builds 40 entries from 50 in steps of 50, so the last is 50 + 39 * 50 = 2000.
        CALORIE_ITEMS =new String[40];
        int num =50;
        //2000kcl까지 50kcl 단위로 체크함
        for(int  i=0;i<40;i++){
            CALORIE_ITEMS[i] = String.valueOf(num);
            num =num+50;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each layout case sets mode and shows only its own wheel. It also gives the chosen layout
        // its plain background and the other two their "_bt" backgrounds. The three cases must
        // stay in step, or the visible wheel and mode will disagree.
        switch (v.getId()){
            case R.id.layoutTime:
                mode = User.ModeType.MODE_TIMEX;
                Whell_Time.setVisibility(View.VISIBLE);
                layout_time.setBackgroundResource(R.drawable.wheel_time);
                Whell_Distance.setVisibility(View.INVISIBLE);
                layout_distance.setBackgroundResource(R.drawable.wheel_distance_bt);
                Whell_Calorie.setVisibility(View.INVISIBLE);
                layout_calorie.setBackgroundResource(R.drawable.wheel_calorie_bt);
                break;

            case R.id.layoutDistance:
                mode = User.ModeType.MODE_DISTANCEX;
                Whell_Time.setVisibility(View.INVISIBLE);
                layout_time.setBackgroundResource(R.drawable.wheel_time_bt);
                Whell_Distance.setVisibility(View.VISIBLE);
                layout_distance.setBackgroundResource(R.drawable.wheel_distance);
                Whell_Calorie.setVisibility(View.INVISIBLE);
                layout_calorie.setBackgroundResource(R.drawable.wheel_calorie_bt);
                break;

            case R.id.layoutCalorie:
                mode = User.ModeType.MODE_CALORIEX;
                Whell_Time.setVisibility(View.INVISIBLE);
                layout_time.setBackgroundResource(R.drawable.wheel_time_bt);
                Whell_Distance.setVisibility(View.INVISIBLE);
                layout_distance.setBackgroundResource(R.drawable.wheel_distance_bt);
                Whell_Calorie.setVisibility(View.VISIBLE);
                layout_calorie.setBackgroundResource(R.drawable.wheel_calorie);
                break;

            case R.id.btn_start:
                //데이터 저장
                try {
                    String itemText;
                    int modeValue;
                    // Reads the wheel that matches the current mode, converts its text to the unit
                    // that setMode receives, and saves the user.
                    User user = DataManager.getInstance(this).getUser();
                    switch (mode){
                        case MODE_TIMEX:{
                            /** time 이면 ui 에서 가져온 값이 시간(초) 단위*/
                            itemText = Whell_Time.getSeletedItem();
                            // Converts minutes to seconds, so "30" becomes 1800.
                            modeValue = Integer.valueOf(itemText)*60;
                            user.setMode(mode,modeValue);
                            break;
                        }
                        case MODE_DISTANCEX:{
                            /** distance 이면 ui 에서 가져온 값이 0.1km 단위*/
                            itemText = Whell_Distance.getSeletedItem();

                            float km = Float.parseFloat(itemText);
                            // Converts km to 0.1 km units, so "2.5" becomes 25. Every item is a
                            // multiple of 0.5, so km * 10 is a whole number and the int cast loses
                            // nothing.
                            modeValue = (int)(km*10);
                            user.setMode(mode,modeValue);
                            break;
                        }
                        case MODE_CALORIEX:{
                            /** Calorie 이면 ui 에서 가져온 값이 1kcl 단위*/
                            itemText = Whell_Calorie.getSeletedItem();

                            // Calorie items are already whole kcal, so "150" is stored as 150.
                            modeValue = Integer.valueOf(itemText);
                            user.setMode(mode,modeValue);
                            break;
                        }
                    }
                    // The user record is saved before RunActivity is started.
                    DataManager.getInstance(this).updateUser(user);

                    // If anything above throws, the empty catch below swallows it, and RunActivity
                    // is not started.
                    Intent intent = new Intent(mContext, RunActivity.class);
                    mContext.startActivity(intent);

                } catch (Exception e) {
                }
                break;
        }
    }

}
