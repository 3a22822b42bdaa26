/*
 * Builds the list of aerobic tiles from the stored aerobic time bulks. loadData reads the user's
 * weight, and for each of the first 8 bulks addBean creates a bean showing that bulk's distance
 * and calories. Clicking a bean stores aerobic mode with that bean's index on the user and starts
 * RunActivity. loadData must be called before size or subList return anything; calling it again
 * appends a second set of beans.
 */
package com.syvoto.treadmill.ui.aerobic;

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

public class MetroBeanAerobicManager {
	
    /**
     * addBean indexes both this array and resourceID with the same index, so only indexes below 8
     * (resourceID's length) are valid.
     */
    private final int[] stringID = {R.string.aerobic_txt_level1,R.string.aerobic_txt_level2,R.string.aerobic_txt_level3,
    		R.string.aerobic_txt_level4,R.string.aerobic_txt_level5,R.string.aerobic_txt_level6,
    		R.string.aerobic_txt_level7,R.string.aerobic_txt_level8,R.string.aerobic_txt_level9,
    		R.string.aerobic_txt_level10,R.string.aerobic_txt_level11,R.string.aerobic_txt_level12};
	
    private final int[] resourceID = {

            R.drawable.aerobic_a, R.drawable.aerobic_any, R.drawable.aerobic_fast,

            R.drawable.aerobic_fit, R.drawable.aerobic_g, R.drawable.aerobic_park,

            R.drawable.aerobic_run, R.drawable.aerobic_slow

    };  
    
	private Context mContext;
	List<MetroBeanAerobic> metroBeans;
    
	public MetroBeanAerobicManager(Context context) {
		this.mContext = context;
		metroBeans = new ArrayList<MetroBeanAerobic>();
	}
    private void startRunActivity(int aerobic) {
    	// Edits a clone of the current user, and saves it through updateUser before launching
    	// RunActivity, so the new mode is stored when the run starts.
    	User user = DataManager.getInstance(mContext).getUser().clone();
    	user.setMode(User.ModeType.MODE_AEROBIC, aerobic);
    	DataManager.getInstance(mContext).updateUser(user);
    	Intent i=new Intent(mContext,RunActivity.class);   	
    	mContext.startActivity(i);
    }

	public void addBean(TimeBulkArray.TimeBulk bulk,int index, int userWeight) {
		// The callback captures this bean's index, so a later click picks the aerobic mode that
		// matches the tile's position.
		MetroBeanAerobic bean = new MetroBeanAerobic(R.color.student,
				mContext.getString(stringID[index]), resourceID[index], new MetroBeanAerobic.BeanCallback() {
					
					@Override
					public void onClick() {
						startRunActivity(index);
					}
				});
		String name1 = mContext.getString(R.string.unit_metro_distance);
		String name2 = mContext.getString(R.string.unit_metro_calorie);
		// The values are stringified as they come; calories depend on userWeight, so a weight
		// change shows only after the beans are rebuilt.
		bean.setNameContext(name1, String.valueOf(bulk.getTotalDistance()), name2, String.valueOf(bulk.getTotalCalorie(userWeight)));
		metroBeans.add(bean);
	}

	public void loadData() {
		User user = DataManager.getInstance(mContext).getUser();
        TimeBulkArray bulks = PieceDataManager.getInstance().getArray(User.ModeType.MODE_AEROBIC);
        // Fixed at 8 bulks, matching the 8 images, regardless of how many bulks the array holds.
        for (int i = 0; i < 8; ++i) {
        	addBean(bulks.getBulk(i), i, user.Weight);
        }
	}
	
	public int size() {
		return metroBeans.size();
	}
	
	/**
	 * Returns a view onto metroBeans, not a copy; AerobicActivity hands these views straight to
	 * the grid adapters.
	 */
	public List<MetroBeanAerobic> subList(int start,int end){
		return metroBeans.subList(start, end);
	}
}
