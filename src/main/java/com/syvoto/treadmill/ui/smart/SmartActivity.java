/*
 * Presents a menu of seven buttons, each opening a different activity. onCreate keeps the screen
 * on, goes full screen, and binds every button to this activity as its click listener. It also
 * hides the scale button when MachineConfig reports no Bluetooth. onClick then picks the target
 * activity from the clicked view's id.
 */
package com.syvoto.treadmill.ui.smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.aerobic.AerobicActivity;
import com.syvoto.treadmill.ui.custom.CustomActivity;
import com.syvoto.treadmill.ui.fast.FastActivity;
import com.syvoto.treadmill.ui.level.LevelActivity;
import com.syvoto.treadmill.ui.mode.ModeActivity;
import com.syvoto.treadmill.ui.scale.ScaleActivity;
import com.syvoto.treadmill.ui.strenuous.StrenuousActivity;
import com.lannera.machine.MachineConfig;

public class SmartActivity extends Activity implements View.OnClickListener {
    private static final String TAG="SmartActivity";

    private Context mContext;
    private Button btn_slim;
    private Button btn_aerobic;
    private Button btn_custom;
    private Button btn_strenuous;
    private Button btn_scale;
    private Button btn_level;
    private Button btn_mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This must run before setContentView below, because Android rejects a window feature
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_smart2);
        mContext=this;
        // Every button is registered with the same listener, this activity, so onClick has to tell
        // them apart by view id.
        btn_slim = (Button)findViewById(R.id.btn_slim);
        btn_slim.setOnClickListener(this);
        btn_aerobic = (Button)findViewById(R.id.btn_aerobic);
        btn_aerobic.setOnClickListener(this);
        btn_custom = (Button)findViewById(R.id.btn_custom);
        btn_custom.setOnClickListener(this);
        btn_strenuous = (Button)findViewById(R.id.btn_strenuous);
        btn_strenuous.setOnClickListener(this);
        btn_scale = (Button)findViewById(R.id.btn_scale);
        btn_scale.setOnClickListener(this);
        btn_level = (Button)findViewById(R.id.btn_level);
        btn_level.setOnClickListener(this);
        btn_mode= (Button)findViewById(R.id.btn_mode);
        btn_mode.setOnClickListener(this);
        // INVISIBLE hides the scale button but keeps its place in the layout, so the other buttons
        // do not shift.
        if(MachineConfig.getInstance().haveBlutTooth()==false){
            btn_scale.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each case starts a new activity on top of this one without finishing it, so Back returns
        // to this menu. btn_slim opens FastActivity. Ids without a case fall to default and do
        // nothing.
        switch (v.getId()) {
            case R.id.btn_slim:
                startActivity(new Intent(mContext , FastActivity.class));
                break;
            case R.id.btn_aerobic:
                startActivity(new Intent(mContext ,AerobicActivity.class));
                break;
            case R.id.btn_custom:
                startActivity(new Intent(mContext ,CustomActivity.class));
                break;
            case R.id.btn_strenuous:
                startActivity(new Intent(mContext ,StrenuousActivity.class));
                break;
            case R.id.btn_scale:
                startActivity(new Intent(mContext ,ScaleActivity.class));
                break;
            case R.id.btn_level:
                startActivity(new Intent(mContext ,LevelActivity.class));
                break;
            case R.id.btn_mode:
                startActivity(new Intent(mContext ,ModeActivity.class));
                break;
            default:
                break;
        }
    }
}
