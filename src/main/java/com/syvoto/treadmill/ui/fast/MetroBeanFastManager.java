/*
 * Builds one MetroBeanFast per bulk of the slim-mode TimeBulkArray, and starts RunActivity when a
 * tile is clicked. loadData reads the user's weight and passes each bulk to addBean with its
 * index. addBean labels the bean from stringID[index] and fills in the bulk's distance and calorie
 * totals. FastActivity reads the list through size and subList. Beans pile up in the list, so a
 * second loadData would add every bulk again.
 */
package com.syvoto.treadmill.ui.fast;

import android.content.Context;
import android.content.Intent;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.lannera.data.DataManager;
import com.lannera.data.User;
import com.lannera.data.v2.PieceDataManager;
import com.lannera.data.v2.TimeBulkArray;

import java.util.ArrayList;
import java.util.List;

public class MetroBeanFastManager {
	private Context mContext;
	List<MetroBeanFast> metroBeans;
    /**
     * A bulk's index selects its label, so a bulk count above 12 makes addBean throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] stringID ={
    		R.string.slim_txt_level1,
    		R.string.slim_txt_level2,
    		R.string.slim_txt_level3,
    		R.string.slim_txt_level4,
    		R.string.slim_txt_level5,
    		R.string.slim_txt_level6,
    		R.string.slim_txt_level7,
    		R.string.slim_txt_level8,
    		R.string.slim_txt_level9,
    		R.string.slim_txt_level10,
    		R.string.slim_txt_level11,
    		R.string.slim_txt_level12
    };

    /**
     * Edits a clone of the current user to slim mode at the given level and saves it with
     * updateUser before RunActivity is started.
     */
    private void startRunActivity(int slim) {
		User user = DataManager.getInstance(mContext).getUser().clone();
		user.setMode(User.ModeType.MODE_SLIM, slim);
		DataManager.getInstance(mContext).updateUser(user);
		Intent i = new Intent(mContext, RunActivity.class);
		mContext.startActivity(i);
	}




	public MetroBeanFastManager(Context context) {
		super();
		this.mContext = context;
		metroBeans = new ArrayList<MetroBeanFast>();
	}

	/**
	 * The index serves both as the label position and as the level that the click callback passes
	 * to startRunActivity.
	 */
	public void addBean(TimeBulkArray.TimeBulk bulk,int index,int weight) {

		MetroBeanFast bean = new MetroBeanFast(R.color.student,
				mContext.getString(stringID[index]), R.drawable.f1,
				new MetroBeanFast.BeanCallback() {
					@Override
					public void onClick() {
						 startRunActivity(index);
					}
				});
        String name1=mContext.getString(R.string.unit_metro_distance);
        String name2=mContext.getString(R.string.unit_metro_calorie);
		// Calories depend on the weight passed in, so one bulk shows different totals for
		// different users.
		bean.setNameContext(name1, String.valueOf(bulk.getTotalDistance()), name2, String.valueOf(bulk.getTotalCalorie(weight)),bulk);
		metroBeans.add(bean);
	}

	public void loadData() {
		User user = DataManager.getInstance(mContext).getUser();
		TimeBulkArray bulks=PieceDataManager.getInstance().getArray(User.ModeType.MODE_SLIM);
		for(int i=0;i<bulks.getBulkCount();i++){
		addBean(bulks.getBulk(i),i,user.Weight);
		}

	}

	public int size() {
		return metroBeans.size();
	}

	/**
	 * The returned list is a view backed by metroBeans, and structural changes to metroBeans later
	 * make that view unusable.
	 */
	public List<MetroBeanFast> subList(int start, int end) {
		return metroBeans.subList(start, end);
	}

}
