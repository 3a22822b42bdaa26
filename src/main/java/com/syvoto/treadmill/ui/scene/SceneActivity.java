/*
 * Shows the scene tiles in a ViewPager of grid pages. onCreate sets full-screen window flags and
 * has MetroBeanSceneManager load the tiles. It then splits the tiles into pages of PAGESIZE, each
 * with its own GridView and MetroAdapterScene. Every page change is mirrored into currentPage, and
 * SelPageTab lets the tab frame move the pager.
 */
package com.syvoto.treadmill.ui.scene;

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

public class SceneActivity extends Activity implements TabFrameLayout.TabPageChangeListener {
    private Context mContext;
    private MetroBeanSceneManager metroManager;
    private ViewPager scenePager = null;
    private static final String TAG="SceneActivity";
    private Intent intent_Float;
    HorizontalScrollView videtypeTabpage;
    private AtomicInteger currentPage = new AtomicInteger(0);
    private int PAGESIZE=8;
    /**
     * Column counts by page index: pages 0 and 1 use 4 columns and page 2 uses 3.
     */
    private int[] pageColumns={4,4,3};
    /**
     * 格式化小数
     */
    public static int getInt(float sourceData, String sf) {
        DecimalFormat df = new DecimalFormat(sf);
        return Integer.parseInt(df.format(sourceData));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView; Android throws once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_scene);
        mContext=this;
        /**
         * 初始化场景列表数据
         */
        metroManager = new MetroBeanSceneManager(this);
        metroManager.loadData();
        initViewPager();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 初始化图片集
     */
    private void initViewPager() {
        /**
         * 将设置一个ViewPager对象
         */
        scenePager = (ViewPager)findViewById(R.id.scene_pager);
        /**
         * 将要分页显示的View添加到ArrayList集合中
         */
        List<View> contentGridViews = new ArrayList<View>();
        // The page count is size / PAGESIZE + 1 in integer division; with the five tiles loadData
        // adds, that is 5 / 8 + 1 = 1 page.
        for(int i=0;i< (metroManager.size()/PAGESIZE +1);i++){

            Log.i(TAG, "装入第" + i + "页");
            GridView gridView=new GridView(this);
            int subitemBeg=i*PAGESIZE;
            int subitemEnd=i*PAGESIZE+PAGESIZE;
            // The last page is cut at the list size, so page 0 here covers subList(0, 5).
            if(subitemEnd>metroManager.size())
                subitemEnd=metroManager.size();

            MetroAdapterScene metroAdapter = new MetroAdapterScene(metroManager.subList(subitemBeg,subitemEnd) ,this);
            gridView.setAdapter(metroAdapter);
            // The column count is read per page, so pageColumns needs an entry for every page.
            gridView.setNumColumns(pageColumns[i]);
            gridView.setPadding(45, 0, 45, 0);
            contentGridViews.add(gridView);
        }
        scenePager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));//设置间隔
        scenePager.setAdapter(new PageAdapter(contentGridViews));
        scenePager.setOnPageChangeListener(new GuidePageChangeListener());
    }
    /**
     * tabframelayout整体移动
     * @param num
     */
    @Override
    public void SelPageTab(int num) {
        // Skips setCurrentItem when the pager already shows the requested page.
        if(num!=scenePager.getCurrentItem()){
            scenePager.setCurrentItem(num);
        }
    }
    /**
     * 记录当前选中的页面
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            // Stores the newly selected page index; this is the only place currentPage is written.
            currentPage.getAndSet(position);

        }

    }

}
