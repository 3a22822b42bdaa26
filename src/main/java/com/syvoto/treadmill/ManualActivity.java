/*
 * Opens a full-screen screen that shows the help pages in a WebView with JavaScript enabled.
 * DataManager copies the help files first, and then the WebView loads the readme location that
 * DataManager returns.
 */
package com.syvoto.treadmill;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lannera.data.DataManager;

public class ManualActivity extends Activity{
	private final static String TAG = "ManualActivity";
	private Context mContext;
	private WebView webview;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
        setContentView(R.layout.activity_manual);
        
		mContext=this;
		
		webview=(WebView)findViewById(R.id.webView_manual);
		
		webview.getSettings().setJavaScriptEnabled(true);
		// The copy runs on the UI thread before loadUrl, so the files are in place when the page
		// is requested.
		DataManager.getInstance(mContext).copyHelpFiles();
		webview.loadUrl(DataManager.getInstance(mContext).getReadme());	  
	}
	
			@Override
	public void onDestroy(){
		   super.onDestroy();
	}
	
}
