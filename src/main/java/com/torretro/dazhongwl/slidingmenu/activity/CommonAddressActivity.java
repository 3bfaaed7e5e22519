/*
 * Shows the static AccountInformationActivity.commonAddresses as one grouped list. onCreate sets
 * up the action bar and layout, then init attaches AddressAdapter only when the list has entries.
 * The adapter reads the static list on every call rather than copying it, so each redraw shows its
 * current contents.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;

//常用地址Activity
public class CommonAddressActivity extends BaseActivity {
	/**
	 * Shows the addresses held in AccountInformationActivity.commonAddresses. That list must be filled before
	 * this screen opens, because init reads its size.
	 */
	private ListView mListView;
	private AddressAdapter mAdapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, R.drawable.sliding_car_record,"常用地址");
		setContentView(R.layout.common_address);

		init();

	}

	public void init() {
		mListView = (ListView) findViewById(R.id.listview_common_address);
		// An empty list gets only a toast and no adapter, so the list view stays blank.
		if (AccountInformationActivity.commonAddresses.size() != 0) {
			mAdapter = new AddressAdapter();
			mListView.setAdapter(mAdapter);
		} else {
			toast("您还没有常用地址");
		}
	}

	class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return AccountInformationActivity.commonAddresses.size();
		}

		@Override
		public Object getItem(int position) {

			return AccountInformationActivity.commonAddresses.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, and the visibility branches
			// below reset all three sections on every draw.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.common_address_lv_item, null);
				holder = new ViewHolder();
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.textview_address);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.textview_name);
				holder.foot = (RelativeLayout) convertView
						.findViewById(R.id.lv_foot);
				holder.middle = (RelativeLayout) convertView
						.findViewById(R.id.lv_middle);
				holder.head = (RelativeLayout) convertView
						.findViewById(R.id.lv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Example with three addresses: row 0 shows head, row 1 middle, row 2 foot. With a
			// single address row 0 takes the first branch, so only head shows.
			if (position == 0) {
				holder.head.setVisibility(View.VISIBLE);
				holder.foot.setVisibility(View.GONE);
				holder.middle.setVisibility(View.GONE);
			} else if (position != 0
					&(position == AccountInformationActivity.commonAddresses.size() - 1)) {
				holder.head.setVisibility(View.GONE);
				holder.foot.setVisibility(View.VISIBLE);
				holder.middle.setVisibility(View.GONE);
			} else {
				holder.head.setVisibility(View.GONE);
				holder.foot.setVisibility(View.GONE);
				holder.middle.setVisibility(View.VISIBLE);
			}
			if (AccountInformationActivity.commonAddresses != null) {
				// Each row reads its address object by position, showing the receiver name and the
				// receiverAddress text.
				JSONObject json = AccountInformationActivity.commonAddresses
						.getJSONObject(position);
				Log.i("===", "json---" + json.getString("receiver"));
				// A missing field leaves its text empty.
				holder.tv_name
						.setText(json.getString("receiver"));
				holder.tv_address.setText(json
						.getString("receiverAddress"));
			} else {
				toast("没有常用地址");

			}

			return convertView;
		}

	}

	class ViewHolder {
		RelativeLayout foot, middle, head;
		TextView tv_name, tv_address;
	}
}
