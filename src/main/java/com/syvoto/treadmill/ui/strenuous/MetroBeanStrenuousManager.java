/*
 * Builds one tile bean for each stored strenuous-mode TimeBulk. Each tile's title comes from a
 * string table indexed by the bulk's position, and its values show the bulk's total distance and
 * the calories for the user's weight. Tapping a tile clones the current user, sets strenuous mode
 * with that tile's index, saves the user, and starts RunActivity. loadData has to be called before
 * size or subList return anything.
 */
package com.syvoto.treadmill.ui.strenuous;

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

public class MetroBeanStrenuousManager {
	/**
	 * Indexed by bulk position, so a thirteenth bulk would make addBean throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] stringID = new int[] {
			R.string.strenuous_txt_level1,
			R.string.strenuous_txt_level2,
			R.string.strenuous_txt_level3,
			R.string.strenuous_txt_level4,
			R.string.strenuous_txt_level5,
			R.string.strenuous_txt_level6,
			R.string.strenuous_txt_level7,
			R.string.strenuous_txt_level8,
			R.string.strenuous_txt_level9,
			R.string.strenuous_txt_level10,
			R.string.strenuous_txt_level11,
			R.string.strenuous_txt_level12};
		
    List<MetroBeanStrenuous> metroBeans;
    private Context mContext;
    public MetroBeanStrenuousManager(Context context) {
    	mContext = context;
    	metroBeans=new ArrayList<MetroBeanStrenuous>();
    }
    
    private void startRunActivity(int strenuous){
    	// Works on a clone of the stored user and then hands the changed copy to updateUser, which
    	// stores the selected mode and level.
    	User user = DataManager.getInstance(mContext).getUser().clone();
    	user.setMode(User.ModeType.MODE_STRENUOUS, strenuous);
    	DataManager.getInstance(mContext).updateUser(user);
        Intent i = new Intent(mContext, RunActivity.class);
        mContext.startActivity(i);
    }
    
    /**
     * index is final so the anonymous callback can capture it, which ties each tile to its own
     * level.
     */
    public void addBean(TimeBulkArray.TimeBulk bulk,final int index,int weight){
    	
    	MetroBeanStrenuous bean=new MetroBeanStrenuous(
                R.color.student,
                mContext.getString(stringID[index]), 
                R.drawable.f1,
                new MetroBeanStrenuous.BeanCallback() {
                     
                    @Override
                    public void onClick() {
                    	startRunActivity(index);                        
                    }
                });
    	
		String name1 = mContext.getString(R.string.unit_metro_distance);
		String name2 = mContext.getString(R.string.unit_metro_calorie);
		// The calorie total depends on the weight passed in, and loadData supplies it from the
		// current user.
		bean.setNameContext(name1, String.valueOf(bulk.getTotalDistance()), name2, String.valueOf(bulk.getTotalCalorie(weight)), bulk);
    	
    	metroBeans.add(bean);
    }
    /**
     * Appends beans without clearing the list first, so calling this twice lists every bulk twice.
     */
    public void loadData(){
    	User user = DataManager.getInstance(mContext).getUser();
    	TimeBulkArray bulks = PieceDataManager.getInstance().getArray(User.ModeType.MODE_STRENUOUS);
    	for(int i=0;i<bulks.getBulkCount();i++){
        	addBean(bulks.getBulk(i),i,user.Weight);
    	}        
    }
    
    public int size(){
    	return metroBeans.size();
    }
    
    /**
     * Returns a view backed by the list, so adding beans afterwards makes that view throw
     * ConcurrentModificationException when it is used.
     */
    public List<MetroBeanStrenuous> subList(int start, int end){
    	return metroBeans.subList(start, end);
    }

}
