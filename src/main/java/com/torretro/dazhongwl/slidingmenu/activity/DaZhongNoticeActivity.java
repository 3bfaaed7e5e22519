/*
 * Requests the first page of notices for the stored phone number and, on success, stores the
 * returned array in list and attaches NoticeAdapter. The adapter reads list directly, rendering
 * each notice's title and summary in a row. Tapping a row opens NoticeDetailsActivity with that
 * notice's id under the key "orderId".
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

//大众公告
public class DaZhongNoticeActivity extends BaseActivity {

	private static final String LTAG = DaZhongNoticeActivity.class.getSimpleName();
	private Context context;
	private ListView lv;
	private JSONArray list;
	private NoticeAdapter adapter;
	private WaitingDataFromRemote dataFromRemote;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		initActionBar(R.drawable.left_arrow, 0, "大众公告");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dazhong_notice_activity);
		init();
		initEvent();
		initData();
	}

	private void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		lv = (ListView) findViewById(R.id.dzn_lv);
		// The application context is used to inflate rows and to build the detail Intent.
		context = this.getApplicationContext();
	}

	private void initEvent() {

	}

	private void initData() {
		adapter = new NoticeAdapter();
		dataFromRemote = new WaitingDataFromRemote(this, new OnResponseResultListener() {
			@Override
			public void onResponseResult(String result) {
				Log.v(LTAG, result);
				JSONObject data = JSON.parseObject(result);
				int success = data.getIntValue("success");
				if (success == 0) {
					list = data.getJSONArray("data");
					// An empty result still attaches the adapter, which then reports zero rows.
					if (list.size() == 0) {
						toast("暂无公告");
					}
					lv.setAdapter(adapter);
					Log.v(LTAG,"");
				} else {
					toast(data.getString("msg"));
				}
			}
		});
		JSONObject param=new JSONObject();
		// Paging values are sent as strings here: begin "1" and num "10".
		param.put("begin", "1");
		param.put("num", "10");
		param.put("phone", sp.getString("userPhone", ""));
		dataFromRemote.execute("https://server.example:12015/dzwl_hz/m/notice/customerNotice", param.toJSONString());
	}

	class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// list must be assigned before this is called, which holds because the adapter is
			// attached only after the assignment above.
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Because viewHolder starts as null, the first branch runs on every call, so each row
			// is inflated anew and the tag branch is not reached.
			ViewHolder viewHolder = null;
			if (null == viewHolder) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.dazhong_notice_activity_lv_item, null);
				viewHolder = new ViewHolder();
				viewHolder.dzn_title = (TextView) convertView
						.findViewById(R.id.dzn_title);
				viewHolder.dzn_time = (TextView) convertView
						.findViewById(R.id.dzn_time);
				viewHolder.dzn_content = (TextView) convertView
						.findViewById(R.id.dzn_content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject object = (JSONObject) list.get(position);
			// Declared final so the click listener can capture it for the detail Intent.
			final String noticeId=object.getString("id");
			viewHolder.dzn_title.setText(object.getString("title"));
			viewHolder.dzn_content.setText(object.getString("summary"));
			// 添加事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent();
					intent.setClass(context, NoticeDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("orderId", noticeId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the TextViews of one row and is stored as that row's view tag.
	 */
	class ViewHolder {
		TextView dzn_title;
		TextView dzn_time;
		TextView dzn_content;
	}

}
