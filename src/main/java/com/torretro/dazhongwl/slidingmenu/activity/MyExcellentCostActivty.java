/*
 * Lists the user's coupons and, when opened with data extra 0, lets the user pick one and hand it
 * back to the caller. initData reads that mode into status and calls getPostData. getPostData
 * posts the stored phone with begin 1 and num 10 to the selectByBagCoupons endpoint. On success 0
 * it keeps the data array and attaches MyAdapter. Each row shows the amount, name, end date and
 * message; in pick mode a tap returns the row's JSON with RESULT_OK and finishes the screen.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.app.Activity;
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
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.MyDateUtils;

/**
 * 我的优费券
 * 
 */
public class MyExcellentCostActivty extends BaseActivity {
	private final static String LTAG = MyExcellentCostActivty.class
			.getSimpleName();
	private SharedPreferences sp;
	private Context context;
	private WaitingDataFromRemote dataFromRemote;
	/**
	 * Null until a successful reply. The adapter is attached only after this is set, so getCount
	 * does not see null.
	 */
	private JSONArray data = null;
	private ListView ec_lv;
	private MyAdapter adapter;
	/**
	 * Stays -1 until initData reads it. 0 turns on pick mode; any other value only lists. If the
	 * extras exist but lack this key, getInt reads 0, which enables pick mode.
	 */
	private int status = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(R.drawable.left_arrow, 0, "我的优费券");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_excellent_cost_activity);
		init();
		initEvent();
		initData();
	}

	private void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(MyExcellentCostActivty.this);
		adapter = new MyAdapter();
		context = getApplicationContext();
		ec_lv = (ListView) findViewById(R.id.ec_lv);
	}

	private void initEvent() {

	}

	private void initData() {
		status = this.getIntent().getExtras().getInt("data");
		getPostData();
	}

	/**
	 * 获取数据，配置到UI中
	 */
	public void getPostData() {
		// Any exception while building or starting the request is logged here, and nothing is
		// shown to the user.
		try {
			dataFromRemote = new WaitingDataFromRemote(this,
					new OnResponseResultListener() {
						@Override
						public void onResponseResult(String result) {
							Log.v(LTAG, result);
							JSONObject sdata = JSON.parseObject(result);
							int success = sdata.getIntValue("success");
							if (success == 0) {
								Log.v(LTAG, "请求数据成功");
								data = sdata.getJSONArray("data");
								ec_lv.setAdapter(adapter);
							} else {
								toast(sdata.getString("msg"));
							}
						}
					});
			JSONObject param = new JSONObject();
			param.put("customerPhone", sp.getString("userPhone", ""));
			param.put("begin", 1);
			// These are the only paging values sent from this screen: begin 1 and num 10.
			param.put("num", 10);
			dataFromRemote.execute("https://api.example:12015/dzwl_hz/m/bag/selectByBagCoupons",
					param.toJSONString());
		} catch (Exception e) {
			Log.v(LTAG, "数据解析错误");
		}
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder = null;
			// Rows are recycled. A new view and holder are made only when no view is passed in;
			// otherwise the holder stored in the tag is reused.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.my_excellent_cost_lv_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ec_money = (TextView) view
						.findViewById(R.id.ec_money);
				viewHolder.ec_title = (TextView) view
						.findViewById(R.id.ec_title);
				viewHolder.ec_time = (TextView) view.findViewById(R.id.ec_time);
				viewHolder.ec_content = (TextView) view
						.findViewById(R.id.ec_content);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			try {
				final JSONObject jsonObject = data.getJSONObject(i);
				// The row is serialised once here, so the click listener returns exactly this JSON
				// text.
				final String json = jsonObject.toJSONString();
				viewHolder.ec_money
						.setText(String.valueOf((int) jsonObject.getFloatValue("valiableMoney")));
				viewHolder.ec_title.setText(jsonObject.getString("name"));
				viewHolder.ec_time.setText("有效期："
						+ MyDateUtils.getSecond(jsonObject
								.getString("endDate")));
				viewHolder.ec_content.setText(jsonObject.getString("msg"));
				// In pick mode each bound row gets a new listener holding that row's JSON, which
				// replaces any listener left from the view's previous row.
				if (status == 0) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("data", json);
							intent.putExtras(bundle);
							// The caller receives the coupon JSON under the data key, with
							// RESULT_OK.
							MyExcellentCostActivty.this.setResult(Activity.RESULT_OK, intent);
							AppActivityManager.getAppManager().finishActivity();
						}
					});
				}
			} catch (Exception e) {
				// A row whose fields fail to bind is logged and returned with whatever text its
				// views already held.
				Log.v(LTAG, "解析错误");
			}
			return view;
		}

		class ViewHolder {
			TextView ec_money;
			TextView ec_title;
			TextView ec_time;
			TextView ec_content;
		}
	}

}
