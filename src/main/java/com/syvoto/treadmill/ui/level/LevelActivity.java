/*
 * Full-screen screen that lists the challenge levels as pages of grid tiles. onCreate loads the
 * level beans through MetroBeanLevelManager. initViewPager then splits them into pages of PAGESIZE
 * tiles, one GridView per page, and installs them in a ViewPager. The same load-then-rebuild pair
 * runs again in onRestart and when a UI broadcast with msgtype MSG_LEVEL_UPDATED arrives, so the
 * pages follow changes to the user's level. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.syvoto.treadmill.ui.level;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.element.PageAdapter;
import com.syvoto.treadmill.ui.element.TabFrameLayout;
import com.syvoto.treadmill.ui.element.UIBroadcast;
import com.lannera.data.DataManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LevelActivity extends Activity implements TabFrameLayout.TabPageChangeListener {
    private static final String TAG = "LevelActivity";

    /**
     * Formats the float with the DecimalFormat pattern and parses the text back as an int; pattern
     * "0" with 3.6f gives "4" and returns 4. A pattern that yields a fraction or grouping
     * separators makes parseInt throw NumberFormatException.
     */
    public static int getInt(float sourceData,String sf){
	  DecimalFormat df = new DecimalFormat(sf);
	  return  Integer.parseInt(df.format(sourceData));
	}

    private MetroBeanLevelManager metroManager;
    HorizontalScrollView videtypeTabpage;
    private ViewPager levelPager = null;
    /**
     * Selected page index, written by GuidePageChangeListener.
     */
    private AtomicInteger currentPage = new AtomicInteger(0);
    /**
     * Tiles per page; with four grid columns a full page is two rows of four.
     */
    private int PAGESIZE = 8;
    private Context mContext;
    private UIBroadcastReceiver UIReceiver;
    private Intent intent_Float;

    private int[] pageColumns = { 4,4,3};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_level);
        mContext = this;

        metroManager = new MetroBeanLevelManager(this);
        // loadData must run before initViewPager, which pages over the loaded list.
        metroManager.loadData();

        initViewPager();

        //注冊廣播接收器
        UIReceiver = new UIBroadcastReceiver();
        IntentFilter ufilter = new IntentFilter("com.syvoto.treadmill.ui");		//UI广播消息
        registerReceiver(UIReceiver, ufilter);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        metroManager.loadData();
        initViewPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver in onCreate.
        unregisterReceiver(UIReceiver);
    }


    private void initViewPager() {
        DataManager.getInstance(this).getUser() ;
        this.levelPager = ((ViewPager) super.findViewById(R.id.level_pager));
        List<View> contentGridViews = new ArrayList<View>();
        int datasize =  metroManager.size();
        // Ceiling division: 20 beans give 20/8 = 2 pages plus one for the remainder of 4, so 3
        // pages; 16 beans give exactly 2.
        int pagecount = datasize/PAGESIZE;
        if ( datasize%PAGESIZE > 0)  pagecount++;

        for (int i=0;i<pagecount;i++)
        {
            Log.i(TAG, "载入第" + i + "页");
            GridView appView = new GridView(this);
            

            // Page i covers [i*8, min(i*8+8, size)); with 20 beans the last page runs from 16 to
            // 20 and holds four tiles.
            int start = i*PAGESIZE;
            int end = i*PAGESIZE + PAGESIZE;
            if (end>datasize)  end = datasize;
            // The sublists are views over the manager's list, so every loadData has to be followed
            // by this rebuild to replace adapters built on the old views.
            appView.setAdapter(new MetroAdapterLevel(metroManager.subList(start, end), this));
            appView.setNumColumns(4);
            appView.setPadding(45, 0, 45, 0);
            contentGridViews.add(appView);
        }
        
        
        levelPager.setPageMargin(getResources().
            	getDimensionPixelSize(R.dimen.pager_margin));
        this.levelPager.setAdapter(new PageAdapter(contentGridViews));
        // Each rebuild installs a fresh PageAdapter and listener in place of the previous ones.
        this.levelPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    @Override
    public void SelPageTab(int index) {
        // A request for the page already shown does nothing; any other index jumps straight there.
        if (index == levelPager.getCurrentItem()) {
            return;
        }
        levelPager.setCurrentItem(index);
    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        	 currentPage.getAndSet(position);
        }
    }

    private class UIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getExtras() returns null for an intent without extras; the resulting exception
                // is caught below and only printed.
                int nmsgtype 	= intent.getExtras().getInt("msgtype", 0);			//消息命令

                switch (nmsgtype) {
                    case UIBroadcast.MSG_LEVEL_UPDATED:
                        // Reload and rebuild so newly unlocked tiles appear.
                        metroManager.loadData();
                        initViewPager();
                        break ;
                    default:
                        break ;
                }
            } catch (Exception e) {
                e.printStackTrace() ;
            }
        }
    }
}
