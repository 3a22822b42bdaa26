/*
 * Shows the workout levels as pages of grid tiles in a full-screen activity that keeps the screen
 * on. onCreate builds a MetroBeanFastManager and loads its beans. It then cuts them into pages of
 * PAGESIZE, each a GridView whose MetroAdapterFast covers one sublist, and hands the pages to a
 * ViewPager through PageAdapter. A tab selection arriving through SelPageTab moves the pager, and
 * each page change is stored in currentPage.
 */
package com.syvoto.treadmill.ui.fast;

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

// Fitness Fast Start
public class FastActivity extends Activity implements TabFrameLayout.TabPageChangeListener{
	private static final String TAG = "FastActivity";
	private ViewPager fastPager= null;
	private AtomicInteger currentPage = new AtomicInteger(0);
	private Context mContext;
	private Intent intent_Float;
	HorizontalScrollView videtypeTabpage;
	private MetroBeanFastManager metroManager;

	private int PAGESIZE=8; // 每一页显示的条目数
	private int[] pageColumns={4,4,3};
	/**
	 * Formats the float with the DecimalFormat pattern and parses the text as an int, so the
	 * pattern must give digits only: "0" turns 3.6f into "4", while "0.0" gives "3.6" and parseInt
	 * throws NumberFormatException.
	 */
	public static int getInt(float sourceData, String sf) {
		DecimalFormat df = new DecimalFormat(sf);

		return Integer.parseInt(df.format(sourceData));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// content is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fast);
		mContext = this;
		metroManager = new MetroBeanFastManager(this);
		// Loading must finish before initViewPager, because the page count and the sublists come
		// from the manager's size.
		metroManager.loadData();
		initViewPager(); // 初始化pager
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	private void initViewPager() {

		fastPager = (ViewPager) findViewById(R.id.fast_pager); // viewpager
		List<View> contentGridViews = new ArrayList<View>();
		int sz = metroManager.size();
		// This is ceiling division: 12 beans give 12/8 = 1 with remainder 4, so 2 pages; 0 beans
		// give 0 pages and an empty pager.
		int page = (sz / PAGESIZE); // 总页数
		if(sz % PAGESIZE >0){
			page++;
		}
		for (int i = 0; i < page; i++) {
			Log.i(TAG,"载入第"+i+"页");
			GridView gridView = new GridView(this);

			// 设置分页参数 每页8个条目
			int start = (i * PAGESIZE); // 0 -> 8 | 8->16 |16-24 | ...
			int end = i * PAGESIZE + PAGESIZE; // 8 | 16 | 24 | ...
			if (end > sz) { // 最后一页条目小于8则 end 等于总个数
				end = sz;
			}

			// The sublist is a view of the manager's list; for 12 beans the second page gets
			// indices 8 to 12, which is 4 tiles.
			gridView.setAdapter(new MetroAdapterFast(metroManager
					.subList(start, end), this));



			// Every page uses the same column count, pageColumns[1], which is 4.
			gridView.setNumColumns(pageColumns[1]); // 每行4个
			gridView.setPadding(45,0,45,0);
			contentGridViews.add(gridView);
		}
		fastPager.setPageMargin(
				getResources().getDimensionPixelSize(R.dimen.pager_margin));// 设置pager之间的距离
		fastPager.setAdapter(new PageAdapter(contentGridViews));
		fastPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	@Override
	public void SelPageTab(int position) { // 选择tab
        // The check skips calling setCurrentItem when the tab already matches the shown page.
        if (position != fastPager.getCurrentItem())
            fastPager.setCurrentItem(position);

	}
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			currentPage.getAndSet(index);
		}

	}

}
