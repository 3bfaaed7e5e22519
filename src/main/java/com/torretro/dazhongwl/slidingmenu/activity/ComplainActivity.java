/*
 * Lets the user file a complaint about one order. initData reads the order id from the intent
 * extra "order". The submit button checks the trimmed text and posts orderId, the stored userPhone
 * and the text as JSON, and the handler reacts to the SUCCESS message.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;

/**
 * 投诉
 */
public class ComplainActivity extends BaseActivity {

	private static final String LTAG = ComplainActivity.class.getSimpleName();
	/**
	 * The what code passed to getUrlData and matched in handleMessage; any other code is ignored.
	 */
	private static final int SUCCESS = 1;
	private Button sf_submit;
	private EditText sf_edit;
	private String orderId;

	private SharedPreferences sp;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				toast("投诉成功");
				AppActivityManager.getAppManager().finishActivity();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(R.drawable.left_arrow, 0, "投诉");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugges_and_feedback_activity);
		init();
		// init must run first, because initEvent and initData use the views it looks up.
		initEvent();
		initData();
	}

	private void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);

		sf_edit = (EditText) findViewById(R.id.sf_edit);
		sf_submit = (Button) findViewById(R.id.sf_submit);
	}

	private void initEvent() {
		sf_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPostRequest();
			}
		});
	}

	private void initData() {

		sf_edit.setHint("为了更好的为您服务,请告诉我们您的不满与建议，谢谢。");

		// The intent must carry extras. A missing or empty id is only logged, and submission still
		// sends it.
		orderId = getIntent().getExtras().getString("order");

		Log.v(LTAG, "订单id为：" + orderId);

		if (TextUtils.isEmpty(orderId)) {
			Log.v(LTAG, "未获取到订单号");
		}
	}

	public String complainParam(String content) {

		JSONObject param = new JSONObject();

		param.put("orderId", orderId);
		// The phone falls back to an empty string when none is stored.
		param.put("complaintPhone", sp.getString("userPhone", ""));
		param.put("complaintDescription", content);

		return param.toJSONString();
	}

	// 提交投诉
	private void setPostRequest() {
		String content = sf_edit.getText().toString().trim();
		Log.v(LTAG, content);
		// Length counts characters after trimming. Nine characters are rejected with a toast, ten
		// are posted.
		if (TextUtils.isEmpty(content)) {
			toast("内容不能为空");
		} else if (content.length() < 10) {
			toast("内容不能少于10个字");
		} else {
			GetUrlPostData.getUrlData(this, handler,
					"https://api.example:12015/dzwl_hz/m/order/complaint",
					complainParam(content), SUCCESS);
		}
	}

}
