/*
 * Shows the registration agreement page from Constant.licensing_services in a WebView with
 * JavaScript on, zoomed out to fit its width, while blocking taps on the page.
 */
package com.torretro.dazhongwl.usercenter;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.utils.Constant;

public class UserRegistrationProtocol extends BaseActivity {
	
	private WebView nd_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is hidden before super.onCreate, so the page shows without it.
		getActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_details_activity);
		
		nd_web = (WebView)findViewById(R.id.nd_web);
		WebSettings webSettings = nd_web.getSettings();
		webSettings.setUseWideViewPort(true); 
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true); 
		nd_web.loadUrl(Constant.licensing_services); // 加载需要显示的网页
		nd_web.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { // 拦截抬起事件,屏蔽网页点击
		        // Returning true for ACTION_UP consumes that event, so taps never complete as
		        // clicks; down and move events pass through, so scrolling still works.
		        return (event.getAction() == MotionEvent.ACTION_UP);  
			}
		});
	}
}
