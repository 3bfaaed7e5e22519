/*
 * Fetches the orders of the customer whose phone is stored under userPhone each time the fragment
 * resumes, lists them, and in selection mode turns the checked rows into one invoice request.
 * getData's callback replaces the shared orders array and rebuilds checked, and InvoiceAdapter
 * draws every row from those two fields. The invoice toggle, cancel, ensure and Back handlers flip
 * the static AskInvoiceActivity.browseMode, which the adapter reads on each redraw. Ensure walks
 * checked in step with orders, sums totalPrice, and passes the order ids and the sum to
 * InvoiceInformationActivity.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the customer's orders and lets the user pick several of them for one invoice request.
 * AskInvoiceActivity.browseMode is true in browse mode, where checkboxes are hidden and a row tap
 * opens details. It is false in selection mode.
 */
public class AskInvoiceUnCompleteFragment extends Fragment {

	private ListView mListView;
	private InvoiceAdapter mAdapter;
	private WaitingDataFromRemote dataFromRemote;
	/**
	 * Null until the first successful response. After that it holds the latest data array, and the
	 * adapter and ensure both index it by row position.
	 */
	private JSONArray orders = null;
	private SharedPreferences sp;
	private Button button_cancel, button_ensure;
	private CheckBox checkbox;
	/**
	 * Filled only inside ensure and emptied again before the next screen starts, so each request
	 * carries just that click's selection.
	 */
	private JSONArray selectedOrderIds;
	private LinearLayout mLinearLayout;
	
	/**
	 * Selection state, read by row position. It must hold at least one entry per row of orders
	 * before rows are drawn or ensure is clicked.
	 */
	List<Boolean> checked = new ArrayList<Boolean>();
	/**
	 * Sum of totalPrice over the selected orders, reset to zero at the start of each ensure click.
	 */
	private int actualPrice = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.viewpager_askinvoice, null);
		selectedOrderIds = new JSONArray();
		mListView = (ListView) view.findViewById(R.id.listiview);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		button_cancel = (Button) view.findViewById(R.id.button_cancel);
		button_ensure = (Button) view.findViewById(R.id.button_ensure);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mAdapter = new InvoiceAdapter();

		// Focus in touch mode lets the list receive key events, so backlistener sees Back while
		// the list is shown.
		mListView.setFocusable(true);
		mListView.setFocusableInTouchMode(true);
		mListView.setOnKeyListener(backlistener);
		clickListener();
		return view;
	}

	public void clickListener() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.askinvoice_item, null);
		checkbox = (CheckBox) view.findViewById(R.id.checkbox);
		AskInvoiceActivity.browseMode = true;
		checkbox.setVisibility(View.GONE);

		// toggles the selection mode for requesting an invoice
		((AskInvoiceActivity) getActivity()).getTv_invoice().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// orders stays null until the first successful response, so a tap
						// before then only shows a toast.
						if (orders != null) {
							// Selection mode is entered only from browse mode when at least one
							// order exists. Every other tap, including one on an empty list,
							// switches back to browse mode and hides the button bar.
							if ((orders.size() != 0) & AskInvoiceActivity.browseMode) {
								AskInvoiceActivity.browseMode = false;
								mLinearLayout.setVisibility(View.VISIBLE);
							} else {
								AskInvoiceActivity.browseMode = true;
								mLinearLayout.setVisibility(View.GONE);
							}
							// Redraws every row so checkbox visibility follows the new mode.
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(), "你还没有订单信息",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves checked untouched, so ticks made earlier reappear if selection
				// mode is entered again before the next reload.
				AskInvoiceActivity.browseMode = true;
				checkbox.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		});
		button_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AskInvoiceActivity.browseMode = true;
				checkbox.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);
				actualPrice = 0;
				// Example: rows 0 and 2 are ticked with totalPrice 30 and 45, so both orderIds are
				// added and actualPrice ends at 75.
				for (int i = 0; i < checked.size(); i++) {
					if (checked.get(i)) {
						// Selected positions map by index into orders.
						JSONObject json = (JSONObject) orders.get(i);
						selectedOrderIds.add(json.getString("orderId"));
						actualPrice += json.getIntValue("totalPrice");
					}
				}

				// With nothing ticked only a toast shows; browseMode has already been set back to
				// true above.
				if (selectedOrderIds.size() != 0) {
					Log.i("============", selectedOrderIds.toString());
					Intent intent = new Intent(getActivity(), InvoiceInformationActivity.class);
					Bundle bundle = new Bundle();
					// The extra is JSON array text of the selected ids, such as two ids in one
					// ["…","…"] string.
					bundle.putString("orderId", selectedOrderIds.toJSONString());
					bundle.putInt("actualPrice", actualPrice);
					intent.putExtras(bundle);
					// onResume calls getData when this screen comes back, and that rebuilds
					// checked from the fresh orders.
					checked.clear();
					selectedOrderIds.clear();
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "你还没有选择订单",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		// Reloading on every resume means returning from the invoice or detail screen refreshes
		// orders and clears all ticks.
		getData();
		super.onResume();
	}

	public void getData() {

		dataFromRemote = new WaitingDataFromRemote(getActivity(),
				new OnResponseResultListener() {
					@Override
					public void onResponseResult(String result) {
						JSONObject json = JSONObject.parseObject(result);
						// Only success 0 updates orders and checked; any other value shows a toast
						// and keeps the previous data.
						int success = json.getIntValue("success");
						if (success == 0) {
							// The first response sets the adapter on the list only when it holds
							// orders. Later responses replace orders, set the adapter if it is not
							// yet set, and notify.
							if (orders == null) {
								orders = json.getJSONArray("data");
								if (orders.size() != 0) {
									mListView.setAdapter(mAdapter);
								} else {
									Toast.makeText(getActivity(), "你还没有订单信息",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								orders = json.getJSONArray("data");
								if (mListView.getAdapter() == null) {
									mListView.setAdapter(mAdapter);
								}
								mAdapter.notifyDataSetChanged();
							}
							// Resets checked to one unselected entry per order in this response.
							checked.clear();
							for (int i = 0; i < orders.size(); i++) {
								checked.add(false);
							}
						} else {
							Toast.makeText(getActivity(), "服务器错误",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		JSONObject json = new JSONObject();
		// All values are sent as JSON fields. begin and num go as the strings "1" and "10", and
		// the phone defaults to "" when none is stored.
		json.put("isInvoice", 0);
		json.put("customerPhone", sp.getString("userPhone", ""));
		json.put("begin", "1");
		json.put("num", "10");

		// The first array element is the endpoint and the second is the request body; the response
		// arrives in onResponseResult above.
		dataFromRemote
				.execute(new String[] {
						"https://api.example:12015/dzwl_hz/m/order/orderStatus",
						json.toJSONString() });

	}

	/**
	 * Reads orders directly, so it is set on the list only after orders holds a response.
	 */
	class InvoiceAdapter extends BaseAdapter {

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// rows are always inflated anew rather than recycled
			if (true) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.askinvoice_item, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkbox);
				holder.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ncr_rating);
				holder.tv_money = (TextView) convertView
						.findViewById(R.id.ncr_money);
				holder.tv_callDate = (TextView) convertView
						.findViewById(R.id.ncr_callDate);
				holder.tv_startPlace = (TextView) convertView
						.findViewById(R.id.ncr_startPlace);
				holder.tv_endPlace = (TextView) convertView
						.findViewById(R.id.ncr_endPlace);
				holder.checkBox.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Toggles only the stored flag without a redraw, because the tapped box already shows
			// its new state.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checked.get(position)) {
						checked.set(position, false);
					} else {
						checked.set(position, true);
					}
				}
			});
			final JSONObject json = (JSONObject) orders.get(position);
			// A missing or empty carUserGrade hides the rating bar; otherwise its integer value
			// becomes the star rating.
			if (TextUtils.isEmpty(json.getString("carUserGrade"))) {
				holder.ratingBar.setVisibility(View.GONE);
			} else {
				holder.ratingBar
						.setRating(json.getIntValue("carUserGrade"));
			}
			holder.tv_callDate.setText(MyDateUtils.getSecond(json
					.getString("callDate")));
			holder.tv_money.setText(json
					.getIntValue("totalPrice") + "");

			// startPlace arrives as JSON text inside the order and is parsed on each draw to read
			// its address.
			JSONObject startPlace = JSON.parseObject(json
					.getString("startPlace"));
			holder.tv_startPlace.setText(startPlace.getString("address"));

			JSONArray endPlace = JSON.parseArray(json
					.getString("endPlace"));
			// Only the first destination's address is shown. An empty array leaves the text as the
			// layout set it.
			if (endPlace.size() != 0 && endPlace.get(0) != null) {
				JSONObject jsonObject = (JSONObject) endPlace.get(0);
				holder.tv_endPlace.setText(jsonObject
						.getString("address"));

			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In browse mode a row tap opens details for that orderId. In selection mode
					// it toggles the row's flag and redraws so the checkbox matches.
					if (AskInvoiceActivity.browseMode) {
						Intent intent = new Intent(getActivity(),
								RecordDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderId", json
								.getString("orderId"));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Log.v("====", "选择");
						if (checked.get(position)) {
							checked.set(position, false);
						} else {
							checked.set(position, true);
						}
						mAdapter.notifyDataSetChanged();
					}

				}
			});

			// In selection mode each draw restores the box from checked, since rows are rebuilt
			// rather than reused.
			if (AskInvoiceActivity.browseMode) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setChecked(checked.get(position));
				holder.checkBox.setVisibility(View.VISIBLE);
			}
	
			return convertView;
		}
	}

	class ViewHolder {
		TextView time, state, tv_money, tv_startPlace, tv_endPlace,
				tv_callDate;
		RatingBar ratingBar;
		CheckBox checkBox;
	}

	/**
	 * In selection mode, Back returns to browse mode and is consumed. Any other key down,
	 * including Back in browse mode, leaves the mode as it is and is passed on.
	 */
	View.OnKeyListener backlistener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK & !AskInvoiceActivity.browseMode) {
					AskInvoiceActivity.browseMode = true;
					checkbox.setVisibility(View.GONE);
					mLinearLayout.setVisibility(View.GONE);
					return true;
				}
			}
			return false;

		}
	};
}
