/*
 * Shows the dictionary entries whose dictType is "车型" as a checkable list and saves the chosen
 * ones. initData copies those entries into dictValues with ischecked set to "false". Tapping a row
 * flips that flag and redraws the list. Confirm builds one object per checked entry from its name
 * and the prices in its dictValue JSON, stores the objects with setCarTypes, returns RESULT_OK and
 * closes. init must run before initEvent and initData, which use the views, adapter and app it
 * sets.
 */
package com.torretro.dazhongwl.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.manager.AppActivityManager;

import java.util.ArrayList;
import java.util.List;

public class SearchCarActivity extends BaseActivity {
	private static final String LTAG = SearchCarActivity.class.getSimpleName();
	private SearchCarAdapter adapter;
	private List<JSONObject> carTypes;
	/**
	 * Null means the list is not built yet; initData fills it and attaches the adapter only
	 * afterwards, so getCount never sees null.
	 */
	private JSONArray dictValues = null;
	private MyApplication app;
	private ListView lv;
	private TextView sc_cancel;
	private TextView sc_determine;
	/**
	 * Loads each row's picture from the entry's "description" value.
	 */
	private BitmapUtils bitmapUtils;
	private Context context = null;
	private String cars;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().hide();
		this.setContentView(R.layout.search_car_listview);
		init();
		initEvent();
		initData();
	}

	private void initData() {
		// Builds the filtered list only once per activity instance.
		if (dictValues == null) {
			dictValues = new JSONArray();
			JSONArray data = app.getDictValues();
			for (int i = 0; i < data.size(); i++) {
				JSONObject dictValue = (JSONObject) data.get(i);
				if (dictValue.getString("dictType").equals("车型")) {
					// These are the same objects held by app.getDictValues(), so the flag is also
					// written onto the shared entries and is reset to "false" each time the list
					// is built.
					dictValue.put("ischecked", "false");
					dictValues.add(dictValue);
				}
			}
			lv.setAdapter(adapter);
		} else {
			return;
		}
	}

	private void initEvent() {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only redraws; the actual toggling happens in each row's own click listener set
				// in getView.
				adapter.notifyDataSetChanged();
			}
		});
		sc_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivityManager.getAppManager().finishActivity();
			}
		});
		sc_determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt from scratch on every press, so repeated presses give no duplicates.
				carTypes = new ArrayList<JSONObject>();
				for (int i = 0; i < dictValues.size(); i++) {
					JSONObject dictValue = (JSONObject) dictValues.get(i);
					// dictValue holds a JSON string with the price fields; it is parsed for every
					// entry, checked or not.
					JSONObject priceInfo = JSON.parseObject(dictValue
							.getString("dictValue"));
					// A checked entry whose dictValue is
					// {"baseprice":"30","unitprice":"3","basemile":"5"} yields {dictName,
					// baseprice "30", unitprice "3", basemile "5"}.
					if (dictValue.getBooleanValue("ischecked") == true) {
						JSONObject selectedType = new JSONObject();
						selectedType.put("dictName",
								dictValue.getString("dictName"));
						selectedType.put("baseprice",
								priceInfo.getString("baseprice"));
						selectedType.put("unitprice",
								priceInfo.getString("unitprice"));
						selectedType.put("basemile",
								priceInfo.getString("basemile"));
						carTypes.add(selectedType);
					}
				}
				// With nothing checked, a toast asks for at least one vehicle and the screen stays
				// open.
				if(carTypes.size()!=0){
					app.setCarTypes(carTypes);
					// The result is set before finishing so the caller receives RESULT_OK.
					SearchCarActivity.this.setResult(RESULT_OK);
					AppActivityManager.getAppManager().finishActivity();
				}else{
					toast("请至少选择一辆车");
				}
			}
		});
	}

	private void init() {
		bitmapUtils = new BitmapUtils(getApplicationContext());
		sc_cancel = (TextView) findViewById(R.id.sc_cancel);
		sc_determine = (TextView) findViewById(R.id.sc_determine);
		lv = (ListView) findViewById(R.id.lv_search);
		adapter = new SearchCarAdapter();
		app = (MyApplication) this.getApplication();
		context = getApplicationContext();
	}

	class SearchCarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dictValues.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// 每次都重新创建条目视图
			if (true) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.search_car_item, null);
				viewHolder = new ViewHolder();
				// 车图片
				viewHolder.sc_img = (ImageView) convertView
						.findViewById(R.id.sc_img);
				// 详情
				viewHolder.sc_details = (TextView) convertView
						.findViewById(R.id.sc_details);
				// 起步价
				viewHolder.sc_startingPrice = (TextView) convertView
						.findViewById(R.id.sc_startingPrice);
				// 载重
				viewHolder.sc_load = (TextView) convertView
						.findViewById(R.id.sc_load);
				// 单价
				viewHolder.sc_unitPrice = (TextView) convertView
						.findViewById(R.id.sc_unitPrice);
				// 起步xx公里
				viewHolder.sc_start = (TextView) convertView
						.findViewById(R.id.sc_start);
				viewHolder.sc_label = (TextView) convertView
						.findViewById(R.id.sc_label);
				// 是否选中
				viewHolder.sc_check = (CheckBox) convertView
						.findViewById(R.id.sc_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Rows read dictValues directly by position, so row order follows the order of the
			// filtered dictionary.
			final JSONObject dictValue = (JSONObject) dictValues.get(position);
			viewHolder.sc_load.setText("货车：" + dictValue.getString("dictName"));
			viewHolder.sc_check.setChecked(dictValue
					.getBooleanValue("ischecked"));
			JSONObject priceInfo = JSON.parseObject(dictValue
					.getString("dictValue"));
			viewHolder.sc_startingPrice.setText("起步价："
					+ priceInfo.getString("baseprice"));
			viewHolder.sc_unitPrice.setText("单价："
					+ priceInfo.getString("unitprice") + "元");
			// basemile "5" displays as "5km起步".
			viewHolder.sc_start.setText(priceInfo.getString("basemile") + "km起步");
			viewHolder.sc_details.setText(priceInfo.getString("size"));
			bitmapUtils.display(viewHolder.sc_img,
					dictValue.getString("description"));
			// Flips the string flag between "true" and "false" and redraws; the redraw sets the
			// checkbox from that flag.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dictValue.getBooleanValue("ischecked") == true) {
						dictValue.put("ischecked", "false");
					} else {
						dictValue.put("ischecked", "true");
					}
					adapter.notifyDataSetChanged();
				}
			});
			// Checked rows get the autherized background; unchecked rows keep the layout's default
			// because each row is freshly inflated.
			if (viewHolder.sc_check.isChecked()) {
				viewHolder.sc_check.setBackgroundResource(R.drawable.autherized);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView sc_img;
			TextView sc_details;
			TextView sc_startingPrice;
			TextView sc_unitPrice;
			TextView sc_load;

			TextView sc_start;

			TextView sc_label;
			CheckBox sc_check;
		}
	}
}
