/*
 * Builds the list of scene tiles from two parallel resource arrays. Each tile's click sets the
 * current user's mode to MODE_OUTSCENE with a scene number, saves the user, and opens RunActivity.
 * Callers run loadData once, then read the list through size and subList for paging. Each bean's
 * callback keeps its own index.
 */
package com.syvoto.treadmill.ui.scene;

import android.content.Context;
import android.content.Intent;

import com.syvoto.treadmill.R;
import com.syvoto.treadmill.RunActivity;
import com.lannera.data.DataManager;
import com.lannera.data.User;

import java.util.ArrayList;
import java.util.List;

public class MetroBeanSceneManager {
    private User mUser=null;
    private Context mContext;
    List<MetroBeanScene> metroBeans;
    /**
     * addBean reads this array and stringID with the same index, so an index must be below the
     * length of both; loadData stays inside this array's length.
     */
    private final int drawableID[]={
            R.drawable.scene_beach,
            R.drawable.scene_ghat,
            R.drawable.scene_city,
            R.drawable.scene_lake,
            R.drawable.scene_lawn,
    };
    private final int stringID[]={
            R.string.scene_1,
            R.string.scene_2,
            R.string.scene_3,
            R.string.scene_4,
            R.string.scene_5,
            R.string.scene_6,
            R.string.scene_7,
            R.string.scene_8,
            R.string.scene_9,
            R.string.scene_10,
            R.string.scene_11,
            R.string.scene_12,
    };// 图片标题

    public MetroBeanSceneManager(Context context) {
        this.mContext = context;
        metroBeans = new ArrayList<MetroBeanScene>();
        mUser  = DataManager.getInstance(mContext).getUser().clone();//获取当前用户数据
    }
    /**
     * Works on a clone of the stored user and changes only its mode. It saves the clone through
     * updateUser before launching RunActivity. The scene number is index + 1, so the tile at index
     * 0 is stored as scene 1.
     */
    private void startRunActivity(int index){
        User user  = DataManager.getInstance(mContext).getUser().clone();//获取当前用户数据
        user.setMode(User.ModeType.MODE_OUTSCENE,index+1);
        DataManager.getInstance(mContext).updateUser(user);//数据存盘
        //修改完用户的当前开机锻炼模式后跳转到RunActivity以后用户就会看到最新的模式
        Intent i = new Intent(mContext ,RunActivity.class);
        mContext.startActivity(i);
    }
    public void addBean(final int index) {
        // The anonymous callback captures index, which is why the parameter is final; each tile
        // therefore launches with the index it was created for.
        MetroBeanScene bean = new MetroBeanScene(drawableID[index], mContext.getString(stringID[index]), new MetroBeanScene.BeanCallback() {
            @Override
            public void onClick() {
                startRunActivity(index);
            }
        });
        metroBeans.add(bean);
    }

    public void loadData() {
        User user = DataManager.getInstance(mContext).getUser();
        for(int i=0;i<drawableID.length;i++) {
            addBean(i);
        }
    }

    public int size() {
        return metroBeans.size();
    }
    public List<MetroBeanScene> subList(int start,int end) {
        return metroBeans.subList(start,end);
    }
}
