package com.syvoto.treadmill.ui.system;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * System settings: pages the device page and the refuel page. No layout exists for it, so the
 * ViewPager is built in code with a generated id. The id is saved with the state, because restored
 * fragments look their container up by that id.
 */
public class SystemActivity extends FragmentActivity {
    private static final String PAGER_ID = "pager_id";
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        viewPager = new ViewPager(this);
        viewPager.setId(savedInstanceState == null ? View.generateViewId() : savedInstanceState.getInt(PAGER_ID));
        setContentView(viewPager);

        ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(new DeviceFragment());
        fragmentsList.add(new RefuelFragment());
        viewPager.setAdapter(new sFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGER_ID, viewPager.getId());
    }
}
