/*
 * Sends a user's suggestion or feedback text to the server and closes the screen once the server
 * accepts it. Clicking submit trims the input and rejects empty text with a toast. Otherwise it
 * posts the stored userPhone and the text as JSON through WaitingDataFromRemote, whose listener
 * parses the reply.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;

public class SuggesAndFeedback extends BaseActivity {

	private static final String LTAG = SuggesAndFeedback.class.getSimpleName();
	private EditText sf_edit;// 输入文本
	private Button sf_submit;// 提交按钮
	private SharedPreferences sp;
	// 等待服务端响应。
	private WaitingDataFromRemote dataFromRemote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is set up before super.onCreate and before the layout is set.
		initActionBar(R.drawable.left_arrow, 0, "建议与反馈");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sugges_and_feedback_activity);
		init();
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
			public void onClick(View arg0) {
				// Trimming first means input made only of spaces counts as empty.
				String content = sf_edit.getText().toString().trim();
				Log.v(LTAG, content);
				if (!TextUtils.isEmpty(content)) {

					// 将内容发送到服务端
					dataFromRemote = new WaitingDataFromRemote(
							SuggesAndFeedback.this,
							new OnResponseResultListener() {

								@Override
								public void onResponseResult(String result) {
									JSONObject data = JSON.parseObject(result);
									// A reply with success 0 counts as accepted; fastjson's
									// getIntValue also gives 0 when the key is absent, so such a
									// reply is treated the same way.
									int success = data.getIntValue("success");

									if (success == 0) {
										Log.v(LTAG, "请求成功");
										toast("提交建议与反馈信息成功");
										AppActivityManager.getAppManager()
												.finishActivity(
														SuggesAndFeedback.this);
									} else {
										// On any other code, the server's msg text is shown and
										// the screen stays open for another try.
										toast(data.getString("msg"));
									}

								}
							});
					JSONObject jsonObject = new JSONObject();
					// Phone falls back to "" when userPhone was never stored.
					jsonObject.put("phone", sp.getString("userPhone", ""));
					jsonObject.put("description", content);
					dataFromRemote
							.execute(
									"https://app-server.example:12015/dzwl_hz/m/about/feedback",
									jsonObject.toJSONString());
				} else {
					toast("内容不能为空");
				}
			}
		});
	}

	private void initData() {
	}

}
