/*
 * Lists the goods the current user has already redeemed and opens the details of a tapped entry.
 * On create it builds the adapter and an empty list, starts a request keyed by the stored user
 * phone, and attaches the adapter. The reply's cdata array is copied into the list as one map per
 * record, and the adapter is then told to refresh. The adapter and the click handler both read
 * that same list, so an entry's position in it is what links a row to its goods id.
 */
package com.torretro.dazhongwl.market;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.MyDateUtils;
import com.torretro.dazhongwl.utils.SetPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangedActivity extends BaseActivity {
	
	private ListView mListView;
	/**
	 * Rows shown by the adapter, one map per redeemed item with string values for name, filePath,
	 * description, points, payDate and goodsId.
	 */
	private List<Map<String, Object>> mList;
	private MyAdapter mAdapter;
	private WaitingDataFromRemote dataFromRemote = null;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "已兑换积分");
		setContentView(R.layout.exchanged);
		mListView = (ListView) findViewById(R.id.listview);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mAdapter = new MyAdapter();
		// The list must exist before getData and before the adapter is first asked for its count.
		mList = new ArrayList<Map<String,Object>>();
		
		getData();
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ExchangedActivity.this, ExchangedDetailsActivity.class);
				// String concatenation turns a missing goodsId into the text "null" rather than a
				// null extra.
				intent.putExtra("goodsId", mList.get(position).get("goodsId")+"");
				startActivity(intent);
			}
		});
	}
	
	private void getData(){
		dataFromRemote = new WaitingDataFromRemote(ExchangedActivity.this, new OnResponseResultListener() {
			@Override
			public void onResponseResult(String result) {
				JSONObject jsonObject = JSONObject.parseObject(result);
				int success = jsonObject.getIntValue("success");
				Log.i("===", "-exchanged--"+result);
				if (success == 0) {
					JSONArray ja = jsonObject.getJSONArray("cdata");
					for (int i = 0; i < ja.size(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", jo.getString("name"));
						map.put("filePath", jo.getString("filePath"));
						map.put("description", jo.getString("description"));
						map.put("points", jo.getString("points"));
						map.put("payDate", jo.getString("payDate"));
						map.put("goodsId", jo.getString("goodsId"));
						mList.add(map);
					}
					// Records are appended, so the refresh shows whatever the list now holds.
					mAdapter.notifyDataSetChanged();
				}else {
					Toast.makeText(getApplicationContext(), "服务器连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		JSONObject jo = new JSONObject();
		jo.put("payUser", sp.getString("userPhone", ""));
		// begin and num are sent as strings: the request starts at 1 and asks for 10 records, and
		// getData runs once per onCreate.
		jo.put("begin", "1");
		jo.put("num", "10");
		dataFromRemote.execute("https://goods-server.example:12015/dzwl_hz/m/goods/selectGoods",jo.toJSONString());
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses its ViewHolder from the tag, skipping inflation and view
			// lookups.
			if (convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.market_lv_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.imageview_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.textview_card);
				holder.tv_date = (TextView) convertView.findViewById(R.id.textview_date);
				holder.tv_content = (TextView) convertView.findViewById(R.id.textview_huafei);
				holder.tv_num = (TextView) convertView.findViewById(R.id.thousand);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(mList.get(position).get("name")+"");
			// payDate is formatted with MyDateUtils.getDay, unlike the detail screen, which shows
			// it as received.
			holder.tv_date.setText(MyDateUtils.getDay(mList.get(position).get("payDate")+""));
			holder.tv_content.setText(mList.get(position).get("description")+"");
			holder.tv_num.setText(mList.get(position).get("points")+"");
			String filePath = (String) mList.get(position).get("filePath");
			if (filePath!=null&&!filePath.equals("")) {
				SetPicture.setPicture(filePath, holder.iv);
			}else {
				// Clearing the image keeps a recycled row from still showing the previous item's
				// picture.
				holder.iv.setImageDrawable(null);
			}
			return convertView;
		}
	}
	
	/**
	 * Caches one row's views, stored as the row's tag.
	 */
	class ViewHolder{
		ImageView iv;
		TextView tv_name,tv_date,tv_content,tv_num;
	}
}
