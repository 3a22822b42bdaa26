/*
 * Builds and holds three lists of MetroBean tiles for the home screen: fixed program tiles, fixed
 * system tiles, and one tile per app reported by SystemApp. Callers share a single instance from
 * getInstance. loadData clears and refills all three lists, and callers then read a list whole
 * with getList or in slices with subList, choosing it by a BEAN_ constant. Tile callbacks start
 * activities through the Context kept from the first getInstance call.
 */
package com.syvoto.treadmill.ui.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.ui.aerobic.AerobicActivity;
import com.syvoto.treadmill.ui.custom.CustomActivity;
import com.syvoto.treadmill.ui.fast.FastActivity;
import com.syvoto.treadmill.ui.scene.SceneActivity;
import com.syvoto.treadmill.ui.statistic.StatisticsActivity;
import com.syvoto.treadmill.ui.strenuous.StrenuousActivity;
import com.syvoto.treadmill.ui.system.SystemActivity;
import com.syvoto.treadmill.ui.user.UserActivity;
import com.lannera.system.AppInfo;
import com.lannera.system.SystemApp;
import com.lannera.utility.iout;
import com.lannera.version.iVersion;

import java.util.ArrayList;
import java.util.List;

public class MetroBeanHomeManager {

	/**
	 * getList hands out these same list objects, so a reload clears and refills lists that callers
	 * may already hold.
	 */
	List<MetroBean> metroBeans_Project = null;
	List<MetroBean> metroBeans_System = null;
	List<MetroBean> metroBeans_App = null;
	
	private int[] icons=new int[]{R.drawable.app_tvhome,R.drawable.app_letv,R.drawable.app_sohutv,R.drawable.app_kuwo,
			R.drawable.app_qq,R.drawable.app_baidumusic,R.drawable.app_ucbrowser,R.drawable.app_sina,R.drawable.app_youradio,
			R.drawable.app_carhome,R.drawable.app_chart,R.drawable.app_letv,R.drawable.app_youku};
	private Context mContext;
	
	public final static int BEAN_PROJECT = 1;
	public final static int BEAN_SYSTEM = 2;
	public final static int BEAN_APP = 3;

	private static MetroBeanHomeManager gMetroBeanHomeManager = null;

	public MetroBeanHomeManager(Context mContext) {
		this.mContext = mContext;
		metroBeans_Project = new ArrayList<MetroBean>();
		metroBeans_System = new ArrayList<MetroBean>();
		metroBeans_App = new ArrayList<MetroBean>();
	}

	/**
	 * Only the first call's Context is kept; later calls ignore their argument and return the
	 * existing instance. Because the method is synchronized, two concurrent first calls cannot
	 * each create an instance.
	 */
	public synchronized static MetroBeanHomeManager getInstance(Context mContext) {
		iout.println("MetroBeanHomeManager getInstance gMetroBeanHomeManager="+gMetroBeanHomeManager);
		if (gMetroBeanHomeManager == null) {
			gMetroBeanHomeManager = new MetroBeanHomeManager(mContext);

		}
		return gMetroBeanHomeManager;
	}

	/**
	 * deinit runs first so that repeated calls don't append duplicate tiles; the lists are then
	 * filled in program, system, app order.
	 */
	public void loadData() {
		deinit();
		loadProject();
		loadSystem();
		loadApp();
	}

	public void deinit() {
		metroBeans_Project.clear();
		metroBeans_System.clear();
		metroBeans_App.clear();		
	}

	private void loadProject() {
		iout.println("MetroBeanHomeManager loadProject="+metroBeans_Project.size());
		metroBeans_Project.add(new MetroBean(R.color.nowpublic,
				mContext.getString(R.string.main_metro_aerobic),R.drawable.metro_level,new MetroBean.BeanCallback() {
					@Override
					public void onClick() {
						Intent i = new Intent(mContext, AerobicActivity.class);
						mContext.startActivity(i);
					}
		}));
		metroBeans_Project.add(new MetroBean(R.color.nowpublic,
				mContext.getString(R.string.main_metro_slim),R.drawable.metro_level,new MetroBean.BeanCallback() {
					@Override
					public void onClick() {
						Intent i = new Intent(mContext, FastActivity.class);
						mContext.startActivity(i);
					}
		}));
		metroBeans_Project.add(new MetroBean(R.color.nowpublic,
				mContext.getString(R.string.main_metro_mountaineering),R.drawable.metro_level,new MetroBean.BeanCallback() {
					@Override
					public void onClick() {
						Intent i = new Intent(mContext, StrenuousActivity.class);
						mContext.startActivity(i);
					}
		}));
		metroBeans_Project.add(new MetroBean(R.color.nowpublic,
				mContext.getString(R.string.main_metro_scene),R.drawable.metro_level,new MetroBean.BeanCallback() {
					@Override
					public void onClick() {
						Intent i = new Intent(mContext, SceneActivity.class);
						mContext.startActivity(i);
					}
		}));
		metroBeans_Project.add(new MetroBean(R.color.police,
				mContext.getString(R.string.main_metro_custom),R.drawable.metro_level,new MetroBean.BeanCallback() {
					@Override
					public void onClick() {
						Intent i = new Intent(mContext, CustomActivity.class);
						mContext.startActivity(i);
					}
		}));
		// This tile has no callback, so MetroBean.onClick does nothing for it.
		metroBeans_Project.add(new MetroBean(R.color.idcard,
				mContext.getString(R.string.main_metro_scale),R.drawable.metro_level,null));
	}

	private void loadSystem() {
		iout.println("MetroBeanHomeManager loadSystem="+metroBeans_System.size());
		metroBeans_System.add(new MetroBean(R.color.clean,"数据",R.drawable.main_data,new MetroBean.BeanCallback() {	@Override	public void onClick() {	Intent i = new Intent(mContext, StatisticsActivity.class);	mContext.startActivity(i);	}	}));
		metroBeans_System.add(new MetroBean(R.color.business,"系统",R.drawable.system,new MetroBean.BeanCallback() {	@Override	public void onClick() {	Intent i = new Intent(mContext, SystemActivity.class);	mContext.startActivity(i);	}	}));
		metroBeans_System.add(new MetroBean(R.color.building,"用户",R.drawable.main_data,new MetroBean.BeanCallback() {	@Override	public void onClick() {	Intent i = new Intent(mContext, UserActivity.class);	mContext.startActivity(i);	}	}));

	}

	private void loadApp() {

		// SystemApp is initialised with the selected version name before its app count and entries
		// are read.
		String mname = iVersion.getInstance().getSelectName();
		SystemApp app = SystemApp.getInstance(mContext);
		app.init(mname);
		app.getAppCount();
		// The country of the device locale chooses the tile style: for US, the app's own Drawable
		// icon on a gray background; otherwise, a bundled drawable chosen by AppIcon from the app
		// name.
		String country = mContext.getResources().getConfiguration().locale.getCountry();
		for (int i = 0; i < app.getAppCount(); i++) {
			AppInfo ai = app.getApp(i);
			if(country.compareToIgnoreCase("US")==0){
				// The loop index i is stored as the bean ID and passed back to StartApp on click,
				// so it must still match SystemApp's app order when the tile is clicked.
				metroBeans_App.add(new MetroBean(Color.GRAY,  ai.appName,ai.appIcon, i, new MetroBean.BeanCallbackID() {	@Override	public void onClick(int id) {	SystemApp.getInstance(mContext).StartApp(id);	}	}));
		
			}else {
				AppIcon ac = new AppIcon();
				// Both images come from the same name match, so the pressed image is the same as
				// the normal one; an unmatched name gets AppIcon's first drawable.
				metroBeans_App.add(new MetroBean(ai.appName,ac.getResID(ai.appName),ac.getPushResID(ai.appName),i,new MetroBean.BeanCallbackID() {	@Override	public void onClick(int id) {	SystemApp.getInstance(mContext).StartApp(id);	}	}));
		
			}
		}

	}

	/**
	 * Returns 0 for an unknown type.
	 */
	public int size(int type) {
		if (type == BEAN_PROJECT) {
			return metroBeans_Project.size();
		} else if (type == BEAN_SYSTEM) {
			return metroBeans_System.size();
		} else if (type == BEAN_APP) {
			return metroBeans_App.size();
		}
		return 0;
	}

	/**
	 * start and end follow List.subList bounds, with start inclusive and end exclusive, both
	 * within the list's size; an unknown type gives an empty list. For example,
	 * subList(BEAN_SYSTEM, 1, 3) returns a new list holding the system tiles at indexes 1 and 2.
	 * The result is a separate list, so a later reload leaves it unchanged.
	 */
	public List<MetroBean> subList(int type, int start, int end) {
		List<MetroBean> list = new ArrayList<MetroBean>();
		if (type == BEAN_PROJECT) {
			copyList(metroBeans_Project.subList(start, end), list, end - start);
		} else if (type == BEAN_SYSTEM) {
			copyList(metroBeans_System.subList(start, end), list, end - start);
		} else if (type == BEAN_APP) {
			copyList(metroBeans_App.subList(start, end), list, end - start);
		}
		return list;
	}

	/**
	 * Clears tlist, then copies the first size items of slist into it; size must not exceed the
	 * size of slist.
	 */
	private void copyList(List<MetroBean> slist, List<MetroBean> tlist, int size) {
		tlist.clear();
		for (int i = 0; i < size; i++) {
			tlist.add(slist.get(i));
		}
		return;
	}

	/**
	 * Returns the live list rather than a copy, or null for an unknown type.
	 */
	public List<MetroBean> getList(int type) {
		if (type == BEAN_PROJECT) {
			return metroBeans_Project;
		} else if (type == BEAN_SYSTEM) {
			return metroBeans_System;
		} else if (type == BEAN_APP) {
			return metroBeans_App;
		}
		return null;
	}
}
