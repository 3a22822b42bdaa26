/*
 * Builds a full-screen, keep-screen-on page whose tiles are placed in a MetroLayout from
 * MetroConfig entries. onCreate clears the ids i1 to i3 and ii0 to ii3 from the MetroConfigs
 * store, then initConfig registers seven configs, and every config returned by getAllConfig is
 * added to the layout as a view. The grid, adapter and scroll callbacks share one flag,
 * mHasRequestedMore: onScroll sets it when the last item comes on screen, and onLoadMoreItems
 * clears it after appending a batch of sample data.
 */
package com.syvoto.treadmill.ui.mount;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.grid.StaggeredGridView;
import com.syvoto.treadmill.ui.dynamicmetro.MetroConfig;
import com.syvoto.treadmill.ui.dynamicmetro.MetroConfigs;
import com.syvoto.treadmill.ui.dynamicmetro.MetroLayout;

import java.util.ArrayList;
import java.util.List;

public class MountActivity extends Activity
		implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = "StatisticsActivity";

	public static final String SAVED_DATA_KEY = "SAVED_DATA";

	private StaggeredGridView mGridView;

	/**
	 * Set by onScroll once the last item is visible and cleared only at the end of
	 * onLoadMoreItems, so repeated scroll events at the bottom do not request another batch while
	 * the flag is set.
	 */
	private boolean mHasRequestedMore;

	private ArrayList<String> mData;

	private SampleAdapter mAdapter;

	private MetroLayout metro_layout;

	private Context mContext;

	private MetroConfigs metroConfigs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_mount);

		mContext = this;

		metro_layout = (MetroLayout) findViewById(R.id.metro_layout);

		metroConfigs = MetroConfigs.newInstance(this);

		// Clears i1, i2, i3 and, through the loop below, ii0, ii1, ii2 and ii3 before initConfig
		// adds its configs.
		metroConfigs.clearConfig("i1");
		metroConfigs.clearConfig("i2");
		metroConfigs.clearConfig("i3");
		for (int i = 0; i < 4; i++) {
			metroConfigs.clearConfig("ii" + i);
		}
		initConfig();
		// Whatever the store returns here, in its order, decides which tiles appear; each config
		// is passed straight to the layout's addView.
		List<MetroConfig> metroConfig = metroConfigs.getAllConfig();
		for (MetroConfig config : metroConfig) {
			metro_layout.addView(config);
		}

	}

	/**
	 * Each config pairs an id with a first cell id, a tile type, a colour constant and a layout
	 * name, and is stored with addConfig. i1 to i3 start at cells 0_0, 0_1 and 0_3, and ii1 to ii4
	 * start at 1_0 through 1_3. All use type x1 except i2, which uses x2.
	 */
	public void initConfig() {
		MetroConfig config0 = new MetroConfig("i1");
		config0.setFirstCellId("0_0");
		config0.setMetroType(MetroLayout.MetroType.x1);
		config0.setMetroColor(MetroLayout.MetroColor.a);
		config0.setLayoutName("simple1_function");
		metroConfigs.addConfig(config0);

		MetroConfig config1 = new MetroConfig("i2");
		config1.setFirstCellId("0_1");
		config1.setMetroType(MetroLayout.MetroType.x2);
		config1.setMetroColor(MetroLayout.MetroColor.b);
		config1.setLayoutName("simple2_function");
		metroConfigs.addConfig(config1);

		MetroConfig config2 = new MetroConfig("i3");
		config2.setFirstCellId("0_3");
		config2.setMetroType(MetroLayout.MetroType.x1);
		config2.setMetroColor(MetroLayout.MetroColor.c);
		config2.setLayoutName("simple3_function");
		metroConfigs.addConfig(config2);

		MetroConfig config3 = new MetroConfig("ii1");
		config3.setFirstCellId("1_0");
		config3.setMetroType(MetroLayout.MetroType.x1);
		config3.setMetroColor(MetroLayout.MetroColor.d);
		config3.setLayoutName("simple4_function");
		metroConfigs.addConfig(config3);

		MetroConfig config4 = new MetroConfig("ii2");
		config4.setFirstCellId("1_1");
		config4.setMetroType(MetroLayout.MetroType.x1);
		config4.setMetroColor(MetroLayout.MetroColor.e);
		config4.setLayoutName("simple5_function");
		metroConfigs.addConfig(config4);

		MetroConfig config5 = new MetroConfig("ii3");
		config5.setFirstCellId("1_2");
		config5.setMetroType(MetroLayout.MetroType.x1);
		config5.setMetroColor(MetroLayout.MetroColor.f);
		config5.setLayoutName("simple6_function");
		metroConfigs.addConfig(config5);

		MetroConfig config6 = new MetroConfig("ii4");
		config6.setFirstCellId("1_3");
		config6.setMetroType(MetroLayout.MetroType.x1);
		config6.setMetroColor(MetroLayout.MetroColor.g);
		config6.setLayoutName("simple7_function");
		metroConfigs.addConfig(config6);
	}

	/**
	 * Each item from SampleData goes into the adapter and then into mData. notifyDataSetChanged
	 * runs once after the loop, and clearing the flag last lets the next scroll to the end set it
	 * again.
	 */
	private void onLoadMoreItems() {
		final ArrayList<String> sampleData = SampleData.generateSampleData();
		for (String data : sampleData) {
			mAdapter.add(data);
		}
		// stash all the data in our backing store
		mData.addAll(sampleData);
		// notify the adapter that we can update now
		mAdapter.notifyDataSetChanged();
		mHasRequestedMore = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Toast.makeText(this, "Item Clicked: " + position, Toast.LENGTH_SHORT).show();

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Toast.makeText(this, "Item Long Clicked: " + position, Toast.LENGTH_SHORT).show();
		// Returning true marks the long press as handled.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d(TAG, "onScrollStateChanged:" + scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Log.d(TAG, "onScroll firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount
				+ " totalItemCount:" + totalItemCount);
		// While a request is pending, further scroll events skip the check.
		if (!mHasRequestedMore) {
			// For example, with firstVisibleItem 10, visibleItemCount 6 and totalItemCount 16,
			// lastInScreen is 16, and 16 >= 16 sets the flag.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (lastInScreen >= totalItemCount) {
				Log.d(TAG, "onScroll lastInScreen - so load more");
				mHasRequestedMore = true;
			}
		}
	}

}
