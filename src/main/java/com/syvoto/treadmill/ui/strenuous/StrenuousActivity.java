/*
 * Presents the items loaded by MetroBeanStrenuousManager as a full-screen set of swipeable grid
 * pages. onCreate sets up the window and loads the manager's data. initViewPager then splits the
 * data into pages of up to PAGESIZE items, each a four-column GridView over a sublist, and shows
 * them through a ViewPager. Swipes update currentPage, and tab selections arrive through
 * SelPageTab.
 */
package com.syvoto.treadmill.ui.strenuous;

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

public class StrenuousActivity extends Activity implements TabFrameLayout.TabPageChangeListener {
    private static final String TAG = "StrenuousActivity";
    private Context mContext;
    private MetroBeanStrenuousManager metroManager;

    /**
     * 视图页面对象
     */
    private ViewPager strenuousPager = null;
    private AtomicInteger currentPage = new AtomicInteger(0);
    /**
     * 页面大小
     */
    private int PAGESIZE = 8;
    private int[] pageColumns = new int[]{4, 4, 3};
    private Intent intent_Float;
    HorizontalScrollView videtypeTabpage;

    /**
     * Formats the float with the given DecimalFormat pattern and parses the text back as an int,
     * so the pattern must produce a bare integer. For example, getInt(3.6f, "0") formats to "4"
     * and returns 4, while a pattern that keeps decimals makes parseInt throw.
     */
    public static int getInt(float sourceData, String sf) {
        DecimalFormat df = new DecimalFormat(sf);
        return Integer.parseInt(df.format(sourceData));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    //去掉信息栏
        setContentView(R.layout.activity_strenuous);
        mContext = this;
        metroManager = new MetroBeanStrenuousManager(this);
        // The data is loaded before initViewPager, which sizes the pages from metroManager.size().
        metroManager.loadData();
        initViewPager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void initViewPager() {
        strenuousPager = (ViewPager) findViewById(R.id.strenuous_pager);
        List<View> contentGridViews = new ArrayList<View>();
        int sz = metroManager.size();
        // Rounds the page count up: 19 items give 19 / 8 = 2 with remainder 3, so 3 pages, while 0
        // items give no pages and an empty pager.
        int page = sz / PAGESIZE;
        if (sz % PAGESIZE > 0) page++;
        for (int i = 0; i < page; i++) {
            Log.i(TAG, "载入第" + i + "页");
            GridView gridView = new GridView(this);
            int start = i * PAGESIZE;
            int end = PAGESIZE * i + PAGESIZE;
            // Clamps the last page: in the 19-item case, page 2 spans 16 to 24, which is cut back
            // to 19, so that page holds 3 items.
            if (end > sz) {
                end = sz;
            }
            gridView.setAdapter(new MetroAdapterStrenuous(metroManager.subList(start, end), this));
            gridView.setNumColumns(4);
            gridView.setPadding(45, 0, 45, 0);
            contentGridViews.add(gridView);
        }
        //设置左右图片的间距:a big gap between left and right image;
        strenuousPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin));
        strenuousPager.setAdapter(new PageAdapter(contentGridViews));
        strenuousPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the page now shown, whether it was reached by a swipe or by a programmatic
            // move.
            currentPage.getAndSet(position);

        }
    }

    @Override
    public void SelPageTab(int toPage) {
        // Skips setCurrentItem when the page for the requested tab is already shown.
        if (toPage != strenuousPager.getCurrentItem()) {
            strenuousPager.setCurrentItem(toPage);
        }

    }
}
