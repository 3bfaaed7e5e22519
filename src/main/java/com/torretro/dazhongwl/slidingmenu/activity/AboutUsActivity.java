/*
 * Shows the about screen. init looks up the views, initEvent sends taps on the phone row to
 * ContactUsActivity and on the advice row to SuggesAndFeedback, and initData fills the version
 * text from ClientUtils.getAppVersion.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.utils.ClientUtils;

public class AboutUsActivity extends BaseActivity {
	private TextView tv_version;
	private RelativeLayout about_phone,about_advice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "关于我们");
		this.setContentView(R.layout.about_us_activity);
		// init must run first, because initEvent and initData both use the view fields it assigns
		// and would hit null fields otherwise.
		init();
		initEvent();
		initData();
	}

	private void init() {
		// The version label is the view with id about_right6, not one named after the version.
		tv_version=(TextView) findViewById(R.id.about_right6);
		about_phone=(RelativeLayout) findViewById(R.id.about_phone);
		about_advice=(RelativeLayout) findViewById(R.id.about_advice);
	}

	private void initEvent() {
		about_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(AboutUsActivity.this,ContactUsActivity.class);
				startActivity(intent);
			}
		});
		about_advice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(AboutUsActivity.this,SuggesAndFeedback.class);
				startActivity(intent);
			}
		});
	}

	private void initData() {
		tv_version.setText(ClientUtils.getAppVersion(AboutUsActivity.this));

	}
}
