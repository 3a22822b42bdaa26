/*
 * Shows the aerobic workout tiles as swipeable pages in a full-screen activity that keeps the
 * screen on. onCreate has a MetroBeanAerobicManager load its beans, then initViewPager cuts them
 * into pages of PAGESIZE tiles. Each page is a GridView fed by a MetroAdapterAerobic, and the
 * pages are held in a ViewPager. loadData must run before initViewPager, because the page count is
 * taken from the manager's size. The page listener records the selected page in currentPage, and
 * SelPageTab moves the pager only when asked for a different page.
 */
package com.syvoto.treadmill.ui.aerobic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AerobicActivity extends Activity implements TabFrameLayout.TabPageChangeListener{
	private static final String TAG="AerobicActivity";
	private Intent intent_Float;
	private Context mContext;
	private MetroBeanAerobicManager metroManager;
	HorizontalScrollView videtypeTabpage;
	private ViewPager   formulaPager = null;
	private AtomicInteger currentPage=new AtomicInteger(0);
	private int PAGESIZE=8;
	private int[]  pageColumns={4, 4, 3};

	/**
	 * Formats the float with the DecimalFormat pattern, then parses the text as an int. The
	 * pattern must yield plain digits, or parseInt throws NumberFormatException; with pattern "0",
	 * 2.6 formats to "3" and returns 3.
	 */
	public static int getInt(float sourceData,String sf)  
	   {  
	      DecimalFormat df = new DecimalFormat(sf);  
	      return Integer.parseInt(df.format(sourceData)) ;  
	   }  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to come before setContentView, which is why the layout is set
		// only after both window flags.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.activity_aerobic);
		this.mContext=this;
		metroManager = new MetroBeanAerobicManager(this);
		metroManager.loadData();
		initViewPager();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private void initViewPager(){
	    formulaPager =  (ViewPager) findViewById(R.id.formula_pager);
	    List<View> contentGridViews = new ArrayList<View>();
	    int sz=metroManager.size();
	    // Ceiling division: 8 beans give 1 page, 9 give 2 (the second holds only index 8), and 0
	    // beans give no pages at all.
	    int page=sz/PAGESIZE;
	    if(sz%PAGESIZE>0) page++;
	    for(int i=0;i<page;i++){
	    	 Log.i(TAG,"载入第"+i+"页");
	    	 GridView gridView=new GridView(this);
	    	 int start=i*PAGESIZE,end=i*PAGESIZE+PAGESIZE;
	    	 // Clamps the last page so subList never runs past the list; with 9 beans, page 1 gets
	    	 // start 8 and end 8 to 9.
	    	 if(end>sz) end=sz;
	    	 gridView.setAdapter(new MetroAdapterAerobic(metroManager.subList(start, end),this));
	    	 // Every page uses pageColumns[0], so all grids have 4 columns whichever page they
	    	 // are.
	    	 gridView.setNumColumns(pageColumns[0]);
	    	 gridView.setPadding(45, 0, 45, 0);
	    	 contentGridViews.add(gridView);
	    }
	    
	    formulaPager.setPageMargin(getResources().getDimensionPixelSize(
		    R.dimen.pager_margin));
	    formulaPager.setAdapter(new PageAdapter(contentGridViews));
	    formulaPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	private final  class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

		public void onPageSelected(int position) {
			  // Keeps the visible page index in currentPage, which is an atomic holder, each time
			  // the user lands on a page.
			  currentPage.getAndSet(position);
		}
	
		public void onPageScrollStateChanged(int state) {
	
		}
	}

	public void SelPageTab(int id)
	{
		// Compares against the pager's own current item, so selecting the shown page does not
		// restart the page transition.
		if(id!=formulaPager.getCurrentItem()){
        	formulaPager.setCurrentItem(id);			
        }
	}

}
