/*
 * Shows one notice in a WebView: the "orderId" string extra from the launching Intent is appended
 * to Constant.notice_url and loaded with JavaScript on.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.utils.Constant;

/**
 * 公告详情界面
 * 
 *
 */
public class NoticeDetailsActivity extends BaseActivity {
	private WebView nd_web;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(R.drawable.left_arrow, 0, "公告详情");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_details_activity);
		// The launching Intent must carry extras, since getExtras() is dereferenced directly; a
		// missing key yields null in the URL.
		String id=getIntent().getExtras().getString("orderId");
		nd_web=(WebView)findViewById(R.id.nd_web);
		WebSettings webSettings=nd_web.getSettings();
		// Wide viewport with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		nd_web.loadUrl(Constant.notice_url+id);
		nd_web.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes ACTION_UP before the WebView's own handling, while down
				// and move events still reach it, so it never sees a gesture end.
				return event.getAction()==MotionEvent.ACTION_UP;
			}
		});
	}

}
