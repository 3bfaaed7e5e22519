/*
 * Shows one notice. initData reads the int id extra and, when it is non-zero, posts it to the
 * msgDetail endpoint. A reply with success 0 is wrapped in a Message with what set to 1 and handed
 * to the handler. The handler writes the title, description and formatted createDate into the
 * three text views. Any other reply shows the server's msg.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.MyDateUtils;

public class MessageDetailsActivity extends BaseActivity {
	private static final String LTAG = MessageCenterActivity.class
			.getSimpleName();
	private WaitingDataFromRemote dataFromRemote;
	private TextView md_title;
	private TextView md_content;
	private TextView md_time;
	/**
	 * 0 stands for no notice. Bundle.getInt also returns 0 when the id extra is missing, which
	 * skips the request.
	 */
	private int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "消息详情");
		setContentView(R.layout.message_details_activity);
		init();
		initEvent();
		initData();
	}

	private void init() {
		md_title = (TextView) findViewById(R.id.md_title);
		md_content = (TextView) findViewById(R.id.md_content);
		md_time = (TextView) findViewById(R.id.md_time);
	}

	private void initEvent() {
		
	}

	private void initData() {
		id = this.getIntent().getExtras().getInt("id");
		if (id!=0){
			dataFromRemote = new WaitingDataFromRemote(this,
					new OnResponseResultListener() {
						@Override
						public void onResponseResult(String result) {
							Log.v(LTAG, result);
							JSONObject data = JSON.parseObject(result);
							int success = data.getIntValue("success");
							if (success == 0) {
								Log.v(LTAG, "请求成功");
								// The views are updated through the handler rather than directly
								// in this callback. The handler was created with the activity and
								// is bound to that thread's looper.
								Message message = new Message();
								message.what = 1;
								message.obj = data;
								handler.sendMessage(message);
							} else {
								toast(data.getString("msg"));
							}
						}
					});
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("id", id);
			dataFromRemote.execute("https://api.example:12015/dzwl_hz/m/notice/msgDetail",
					jsonObject.toJSONString());
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only code 1 is handled; any other what value is ignored.
			case 1:
				JSONObject data = (JSONObject) msg.obj;
				md_title.setText(data.getString("title"));
				md_content.setText(data.getString("description"));
				md_time.setText(MyDateUtils.getSecond(data.getString("createDate")));
				break;
			}
		}
	};
}
