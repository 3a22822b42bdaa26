/*
 * Builds the list of challenge-level tiles from the challenge-mode TimeBulkArray and the current
 * user. loadData clears the list and adds one bean per bulk, unlocked when the user's Level is at
 * least the bulk's 1-based number. A tap on an unlocked bean switches the user to challenge mode
 * at that level and starts RunActivity. LevelActivity reads the list through size and subList.
 */
package com.syvoto.treadmill.ui.level;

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

public class MetroBeanLevelManager {
    private Context mContext;

    List<MetroBeanLevel> metroBeans;

    public MetroBeanLevelManager(Context context) {
        this.mContext = context;
        metroBeans = new ArrayList<MetroBeanLevel>();
    }

    private void startRunActivity(int level) {
        // Works on the result of clone() rather than the object getUser returns, and stores the
        // change through updateUser before the run screen starts; level is the 0-based bulk index.
        User user = DataManager.getInstance(mContext).getUser().clone() ;
        user.setMode(User.ModeType.MODE_CHALLENGE, level) ;
        DataManager.getInstance(mContext).updateUser(user) ;

        Intent i = new Intent(mContext ,RunActivity.class);
        // Starting an activity from a non-Activity context would need FLAG_ACTIVITY_NEW_TASK; here
        // mContext is the LevelActivity that built the manager.
        mContext.startActivity(i);
    }

    /**
     * Level name per bulk index, with index 11 onward all using the level-12 string. It holds 24
     * entries, so more than 24 bulks make stringID[index] throw ArrayIndexOutOfBoundsException.
     */
    private final int stringID[] = {
            R.string.slim_txt_level1,  R.string.slim_txt_level2,  R.string.slim_txt_level3,  R.string.slim_txt_level4,  R.string.slim_txt_level5,
            R.string.slim_txt_level6,  R.string.slim_txt_level7,  R.string.slim_txt_level8,  R.string.slim_txt_level9,  R.string.slim_txt_level10,
            R.string.slim_txt_level11, R.string.slim_txt_level12, R.string.slim_txt_level12, R.string.slim_txt_level12, R.string.slim_txt_level12,
            R.string.slim_txt_level12, R.string.slim_txt_level12, R.string.slim_txt_level12, R.string.slim_txt_level12, R.string.slim_txt_level12,
            R.string.slim_txt_level12, R.string.slim_txt_level12, R.string.slim_txt_level12, R.string.slim_txt_level12};


    /**
     * weight feeds the calorie total shown on the tile. The callback captures enable and index as
     * they were at build time and starts a run only for an enabled bean.
     */
    public void addBean(final TimeBulkArray.TimeBulk bulk, final int index, final int weight, final boolean enable) {
        MetroBeanLevel bean = new MetroBeanLevel(enable, mContext.getString(stringID[index]), R.drawable.f1,
                new MetroBeanLevel.BeanCallback() {
                    @Override
                    public void onClick() {
                        if(enable)   startRunActivity(index) ;
                    }
                });

        String name1 = mContext.getString(R.string.unit_metro_distance)  ;
        String name2 = mContext.getString(R.string.unit_metro_calorie)  ;

        // Both totals are turned into plain strings here, and the bulk is kept for the tile's
        // chart.
        bean.setNameContext(name1, String.valueOf(bulk.getTotalDistance()), name2, String.valueOf(bulk.getTotalCalorie(weight)), bulk);
        metroBeans.add(bean);
    }


    public void loadData() {
        // Clearing the list makes any sublist handed out earlier unusable.
        metroBeans.clear();
        User user = DataManager.getInstance(mContext).getUser() ;
        TimeBulkArray bulks = PieceDataManager.getInstance().getArray(User.ModeType.MODE_CHALLENGE) ;
        for(int i=0;i<bulks.getBulkCount();i++)   {
            // For a user at Level 3, indices 0, 1 and 2 (levels 1–3) are enabled, and index 3
            // onward is locked.
            if(user.Level >= i+1) {
                addBean(bulks.getBulk(i), i, user.Weight, true) ;
            } else {
                addBean(bulks.getBulk(i), i, user.Weight, false) ;
            }
        }
    }

    public int size() {
        return this.metroBeans.size();
    }

    public List<MetroBeanLevel> subList(int start, int end) {
        return this.metroBeans.subList(start, end);
    }
}
