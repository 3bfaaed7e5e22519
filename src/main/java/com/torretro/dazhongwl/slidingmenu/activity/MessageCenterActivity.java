/*
 * Lists the user's notices. initData posts the stored user phone to the customerMsg endpoint. On a
 * reply with success 0 it keeps the data array and attaches MessageAdapter to the list view. The
 * adapter renders each array entry and, on tap, opens MessageDetailsActivity with that entry's
 * integer id. The list field is shared between the callback and the adapter, so the adapter is
 * attached only after the array is assigned.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.MyDateUtils;

public class MessageCenterActivity extends BaseActivity {
	private final static String LTAG = MessageCenterActivity.class
			.getSimpleName();
	private Context context;
	private SharedPreferences sp;
	private MessageAdapter adapter;
	private WaitingDataFromRemote dataFromRemote;
	private ListView msg_lv;
	/**
	 * Null until a successful reply. MessageAdapter reads it both for the row count and for each
	 * row's content.
	 */
	private JSONArray list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "消息中心");
		setContentView(R.layout.message_center_activity);
		init();
		initEvent();
		initData();
	}

	private void init() {
		// userPhone is read from the default preferences. If it is absent, an empty string is sent
		// as the phones value.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		context = getApplicationContext();
		adapter = new MessageAdapter();
		msg_lv = (ListView) findViewById(R.id.msg_lv);
	}

	private void initEvent() {
		
	}

	private void initData() {
		dataFromRemote = new WaitingDataFromRemote(this,
				new OnResponseResultListener() {
					@Override
					public void onResponseResult(String result) {
						Log.v(LTAG, result);
						JSONObject data = JSON.parseObject(result);
						int success = data.getIntValue("success");
						if (success == 0) {
							Log.v(LTAG, "请求成功");
							list = data.getJSONArray("data");
							// An empty array shows a toast and leaves the list without an adapter,
							// so getCount is not called in that case.
							if (list.size() == 0) {
								toast("暂无消息");
							}else{
								msg_lv.setAdapter(adapter);
							}
							
						} else {
							toast(data.getString("msg"));
						}
					}
				});
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("phones", sp.getString("userPhone", ""));
		dataFromRemote.execute("https://api.example:12015/dzwl_hz/m/notice/customerMsg",
				jsonObject.toJSONString());
	}

	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			// 条目视图每次都重新创建
			if (true) {
				view = LayoutInflater.from(context).inflate(
						R.layout.message_center_lv_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mc_msgtitle = (TextView) view
						.findViewById(R.id.mc_msgtitle);
				viewHolder.mc_msgcontent = (TextView) view
						.findViewById(R.id.mc_msgcontent);
				viewHolder.mc_time = (TextView) view.findViewById(R.id.mc_time);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Entries are cast directly to JSONObject, so each element of data must be a JSON
			// object.
			final JSONObject object = (JSONObject) list.get(i);
			viewHolder.mc_msgtitle.setText(object.getString("description"));
			viewHolder.mc_msgcontent.setText(object.getString("title"));
			viewHolder.mc_time.setText(MyDateUtils.getSecond(object.getString("createDate")));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// getIntValue gives 0 when id is missing, and MessageDetailsActivity sends no
					// request for id 0.
					bundle.putInt("id", object.getIntValue("id"));
					intent.putExtras(bundle);
					intent.setClass(context, MessageDetailsActivity.class);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	class ViewHolder {
		TextView mc_msgtitle;
		TextView mc_msgcontent;
		TextView mc_time;
	}
}
