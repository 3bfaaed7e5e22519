/*
 * Shows the balance screen: it sets the action bar with the left-arrow icon and the "我的余额" title,
 * then inflates my_balance_activity, with no data loading or listeners.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;

/**
 * 我的余额
 * 
 * 
 */
public class MybalanceActivity extends BaseActivity {

	private static final String LTAG= MybalanceActivity.class.getSimpleName();
	private Button blance_recharge;
	private TextView blance_money,blance_user_name,blance_welcome;
	private ImageView balance_user_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same call order as the points screen: action bar set up before super.onCreate.
		initActionBar(R.drawable.left_arrow, 0, "我的余额");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_balance_activity);
	}

}
