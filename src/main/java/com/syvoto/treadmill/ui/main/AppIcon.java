/*
 * Maps an app's display name to a bundled drawable resource by substring match against a fixed
 * table of name and resource pairs, falling back to the first entry's drawable when nothing
 * matches.
 */
package com.syvoto.treadmill.ui.main;

import com.syvoto.treadmill.R;

public class AppIcon {
	
    private appicon[] appicons = { 
    		new appicon("资源管理",R.drawable.app_manager),
    		new appicon("电视家",R.drawable.app_tvhome),
    		new appicon("乐视视频",R.drawable.app_letv), 
    		new appicon("搜狐视频",R.drawable.app_sohutv),
    		new appicon("酷我音乐",R.drawable.app_kuwo),
    		new appicon("QQ音乐",R.drawable.app_qqmusic),
    		new appicon("百度音乐",R.drawable.app_baidumusic),
    		new appicon("UC浏览器",R.drawable.app_ucbrowser),
    		new appicon("新浪新闻",R.drawable.app_sina),
    		new appicon("优听",R.drawable.app_youradio),
    		new appicon("汽车之家",R.drawable.app_carhome),
    		new appicon("微信",R.drawable.app_chart)
    };
	
    /**
     * Scans the table in order and returns the first entry whose name occurs anywhere inside the
     * given name, so an earlier entry wins when several match; a name containing no entry gets the
     * first entry's drawable. The name must not be null.
     */
    public int getResID(String name) {
    	int res=appicons[0].res;
    	int i=0;
        for (i = 0; i < appicons.length; i++) {  
            if (name.contains(appicons[i].name))  {
            	res = appicons[i].res;  
            	break;
            }
        }      
        return res;
    }
    /**
     * Runs the same scan as getResID; the home manager uses its result as a tile's pressed image.
     */
    public int getPushResID(String name) {
    	int res=appicons[0].res;
    	int i=0;
        for (i = 0; i < appicons.length; i++) {  
            if (name.contains(appicons[i].name))  { 
            	res = appicons[i].res; 
            	break;
            }
        }  
        return res;
    }
	
	private class appicon
	{
		String name;
		int res;
		public appicon(String name,int res)
		{
			this.name = name;
			this.res = res;
		}
	}

}
