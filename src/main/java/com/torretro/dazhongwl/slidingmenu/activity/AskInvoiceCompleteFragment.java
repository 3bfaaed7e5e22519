/*
 * Lists the orders returned by a remote query and reloads them on every resume. getData posts a
 * JSON request carrying isInvoice 1, the phone stored under "userPhone", and fixed paging values.
 * Its callback stores the "data" array in orders when success is 0 and shows a toast otherwise.
 * InvoiceAdapter reads orders to fill each row with rating, time, price and start and end
 * addresses. Tapping a row opens PostedInvoiceActivity with that order's orderId.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.MyDateUtils;

public class AskInvoiceCompleteFragment extends Fragment {
	private ListView mListView;
	private SharedPreferences sp;
	/**
	 * Stays null until the first successful response, and InvoiceAdapter reads it directly, so the
	 * adapter is only attached after this has been assigned.
	 */
	private JSONArray orders=null;
	private WaitingDataFromRemote dataFromRemote;
	private InvoiceAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned here, before onResume calls getData, which reads the phone number from it.
		sp=PreferenceManager.getDefaultSharedPreferences(getActivity());
		View view = inflater.inflate(R.layout.viewpager_askinvoice, null);
		mListView = (ListView) view.findViewById(R.id.listiview);
		mAdapter = new InvoiceAdapter();

		return view;
	}
	@Override
	public void onResume() {
		
			// Runs on every resume, so returning from PostedInvoiceActivity fetches the list
			// again.
			getData();
		
		super.onResume();
	}

	public void listener()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("===", "click--item");
			}
			
		});
	}
	public void getData() {
		// A new instance is made on each call, and execute is then called on it once at the end of
		// this method.
		dataFromRemote = new WaitingDataFromRemote(getActivity(),new OnResponseResultListener() {

			@Override
			public void onResponseResult(String result) {
				Log.i("===", "result---"+result);
				JSONObject json = JSONObject.parseObject(result);
				int success = json.getIntValue("success");
				if (success == 0) {
					
						// On the first response the adapter is attached only if the array is
						// non-empty. For example, a first result of 0 orders leaves no adapter; if
						// a later resume returns 3 orders, the else branch finds no adapter,
						// attaches it, and refreshes it.
						if(orders==null)
						{
							orders=json.getJSONArray("data");
							if(orders.size()!=0)
							{
								mListView.setAdapter(mAdapter);
								
							}
						}else
						{
							orders = json.getJSONArray("data");
							if(mListView.getAdapter()==null)
							{
								mListView.setAdapter(mAdapter);
							}
							mAdapter.notifyDataSetChanged();
						}
				}else {
					Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

		JSONObject json = new JSONObject();
		json.put("isInvoice", 1);
		// 拿手机号码到服务器端
		json.put("customerPhone", sp.getString("userPhone", ""));
		
		
		// The paging values are fixed strings, so every call requests the same window of results.
		json.put("begin", "1");
		json.put("num", "10");
		dataFromRemote.execute("https://backend.example:12015/service/m/order/orderStatus", json.toJSONString());
	}


	class InvoiceAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			
			// Always inflates a fresh row instead of reusing convertView
			if (true) {
				
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.askinvoice_item, null);
				holder=new ViewHolder();


				holder.ratingBar=(RatingBar) convertView.findViewById(R.id.ncr_rating);
				holder.tv_money=(TextView) convertView.findViewById(R.id.ncr_money);
				holder.tv_startPlace=(TextView) convertView.findViewById(R.id.ncr_startPlace);
				holder.tv_endPlace=(TextView) convertView.findViewById(R.id.ncr_endPlace);
				holder.time=(TextView) convertView.findViewById(R.id.ncr_callDate);
				convertView.setTag(holder);
			}else
			{
				holder=(ViewHolder) convertView.getTag();
			}
			// Declared final so the row click listener below can capture this order and read its
			// orderId.
			final JSONObject json=(JSONObject)orders.get(position);
			
			// TextUtils.isEmpty is also true when the key is missing (null). Each row is freshly
			// inflated, so a bar hidden on one row never carries over to another.
			if(TextUtils.isEmpty(json.getString("carUserGrade")))
			{
				holder.ratingBar.setVisibility(View.GONE);
			}else
			{
				holder.ratingBar.setRating(json.getIntValue("carUserGrade"));
			}
			
			holder.time.setText(MyDateUtils.getSecond(json.getString("callDate")));
			// Appending "" turns the int into text, so setText(CharSequence) is called rather than
			// the setText(int) overload, which treats its argument as a resource id.
			holder.tv_money.setText(json.getIntValue("totalPrice")+"");
			// startPlace and endPlace arrive as JSON-encoded strings inside the order, so each is
			// parsed a second time.
			JSONObject startPlace = JSON.parseObject(json.getString("startPlace"));
			holder.tv_startPlace.setText(startPlace.getString("address"));
			JSONArray endPlace = JSON.parseArray(json.getString("endPlace"));
			// Only the first end place is shown; if the array is empty or its first element is
			// null, the end text keeps its value from the layout.
			if (endPlace.size()!=0 && endPlace.get(0)!=null) {
			JSONObject jsonObject = (JSONObject) endPlace.get(0);
			holder.tv_endPlace.setText(jsonObject.getString("address"));
			}
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),PostedInvoiceActivity.class);
					intent.putExtra("orderId", json.getString("orderId"));
					startActivity(intent);
				}
				
			});
			return convertView;
		}
		
	}
	class ViewHolder
	{
		RatingBar ratingBar;
		TextView tv_money;
		TextView tv_startPlace;
		TextView tv_endPlace;
		TextView time;
		TextView state;
				
	}
}
