/*
 * Shows the user's orders in a pull-to-refresh list that loads ten at a time. The list reloads on
 * resume, on either pull gesture, and on each push broadcast that arrives while the screen is in
 * the foreground. Every load goes through OrderListTask, which reads pullStatus to pick the start
 * index and posts the request. The handler then reads pullStatus again to decide whether the
 * returned data replaces orderList or extends it, so pullStatus must be set before each
 * OrderListTask call. The adapter draws each order from orderList and sends a tap to a different
 * screen according to the order's status.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.home.activity.SingleCarActivity;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.utils.MyDateUtils;
import com.torretro.dazhongwl.utils.PullStatus;

public class NowCarRecordActivity extends BaseActivity {
	private static final String LTAG = NowCarRecordActivity.class.getSimpleName();
	/**
	 * Application context assigned in initData; the adapter's inflater and two of the click
	 * intents use it, so it must be set before the first reply creates the adapter.
	 */
	private Context context;
	/**
	 * Default preferences; only "userPhone" is read, in OrderlistParam.
	 */
	private SharedPreferences sp;
	// 左标题栏返回imageView
	private ImageView actionBar_left_img;
	/**
	 * Opens AskInvoiceActivity when clicked; see initEvent.
	 */
	private TextView actionBar_right_img;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView ncr_lv;
	/**
	 * Orders currently shown. NORMAL and DOWN replies replace it and UP replies append to it. It
	 * stays null until the first reply, and getCount reads it directly.
	 */
	private JSONArray orderList = null;
	private OrderListAdapter adapter;
	/**
	 * Kind of load in flight. onResume, the two pull listeners and the broadcast receiver set it,
	 * and the handler reads it again when the reply arrives.
	 */
	private PullStatus pullStatus = PullStatus.NORMAL;
	/**
	 * Pages fetched beyond the first; NORMAL and DOWN loads reset it to 0.
	 */
	private int curpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.now_car_record_activity);
		// init must find the views before initEvent can attach listeners to them.
		init();
		initEvent();
		initData();
	}

	@Override
	protected void onResume() {
		// Reset to NORMAL so each return to this screen fetches the first page and the handler
		// replaces the list instead of appending.
		pullStatus = PullStatus.NORMAL;
		OrderListTask();
		super.onResume();
		// The receiver is registered only while resumed and is removed in onPause, so pushes
		// received in the background do not trigger reloads.
		registerBoradcastReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterBoradcastReceiver();
	}

	private void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		actionBar_left_img = (ImageView) findViewById(R.id.actionBar_left_img);
		actionBar_right_img = (TextView) findViewById(R.id.actionBar_right_img);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.ncr_lv);

		// BOTH enables pull-down to refresh and pull-up for the next page; the labels below are
		// set per end, with (true, false) for the header and (false, true) for the footer.
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新中");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("释放立即刷新");

		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载下一页");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放立即加载");

		// 得到实际的ListView
		ncr_lv = mPullToRefreshListView.getRefreshableView();

		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// DOWN makes OrderListTask restart at index 1 and the handler replace the list.
				pullStatus = PullStatus.DOWN;
				String label = DateUtils.formatDateTime(NowCarRecordActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
				OrderListTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// UP makes OrderListTask advance one page and the handler append the result.
				pullStatus = PullStatus.UP;
				String label = DateUtils.formatDateTime(NowCarRecordActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
				OrderListTask();
			}

		});

	}

	private void initEvent() {
		actionBar_left_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back closes the screen through the app's activity manager rather than calling
				// finish().
				AppActivityManager.getAppManager().finishActivity();
			}
		});
		actionBar_right_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(NowCarRecordActivity.this, AskInvoiceActivity.class));
			}

		});
	}

	private void initData() {
		context = getApplicationContext();
	}

	// 注册广播
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 取消注册广播
	public void unregisterBoradcastReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	// 广播接受者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println(">>>>>onReceive>>." + action);

			// Only this action is in the filter, so every broadcast received here passes the
			// check.
			if (action.equals("com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION")) {
				try {
					// Set before parsing so the reload below replaces the list. A missing "extras"
					// value or a missing "type" throws and lands in the catch, which skips the
					// reload.
					pullStatus = PullStatus.NORMAL;
					JSONObject message = JSON.parseObject(intent.getExtras().getString("extras"));
					String type = message.getString("type");
					String orderId = message.getString("orderId");

					if (message.getString("type").equals("canceledOrder")) {
						toast("您的订单：" + orderId + "强制取消");

					} else if (type.equals("ok")) {
						toast("您的订单：" + orderId + "已被抢单");

					} else if (type.equals("sendNum")) {
						toast("您的订单：" + orderId + "已通知" + message.getString("num") + "货车");

					} else if (type.equals("noCarService")) {
						toast("您的订单：" + orderId + "无车供应");

					} else if (type.equals("finishedOrder")) {
						toast("您的订单：" + orderId + "强制完成");

					} else if (type.equals("needPay")) {
						toast("你的订单" + orderId + "车主已选择APP支付");

					} else if (type.equals("orderEnd")) {
						toast("您的订单：" + orderId + "已完成");

					} else if (type.equals("no_car")) {
						toast("您的订单：" + orderId + "无车");

					} else if (type.equals("startTaximeter")) {
						toast("您的订单：" + orderId + "开始计价");
					}

					Log.v(LTAG, "===========");
					// Runs after the toast for every type, including types that none of the
					// branches above name.
					OrderListTask();
				} catch (Exception e) {
					Log.v(LTAG, "解析数据失败");
				}
			}
		}
	};

	/**
	 * Builds the request body from the saved phone (an empty string if none is saved), the start
	 * index and the page size; for example, begin 11 and pageSize 10 give
	 * {"phone":…,"begin":11,"num":10}.
	 */
	public String OrderlistParam(int begin, int pageSize) {
		JSONObject json = new JSONObject();
		json.put("phone", sp.getString("userPhone", ""));
		json.put("begin", begin);
		json.put("num", pageSize);
		return json.toJSONString();
	}

	public void getOrderList(int begin, int pageSize) {
		// The final argument 1 matches the only case the handler processes.
		GetUrlPostData.getUrlData(NowCarRecordActivity.this, handler, "https://api.example:12015/app/m/order/orders",
				OrderlistParam(begin, pageSize), 1);
	}

	/**
	 * Turns pullStatus into a 1-based start index and a page size of 10. NORMAL and DOWN ask from 1
	 * and reset curpage. Each UP first increments curpage, so it asks from 11, then 21, and so on.
	 */
	public void OrderListTask() {
		if (pullStatus == PullStatus.NORMAL) {

			curpage = 0;
			getOrderList(1, 10);
		} else if (pullStatus == PullStatus.UP) {

			curpage++;
			getOrderList(curpage * 10 + 1, 10);

		} else if (pullStatus == PullStatus.DOWN) {

			curpage = 0;
			getOrderList(1, 10);
		}

	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and can
	 * touch the views. The reply object must carry a "data" array.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				JSONArray orderLists = ((JSONObject) msg.obj).getJSONArray("data");

				// Only the NORMAL path creates the adapter; the UP and DOWN paths call
				// notifyDataSetChanged on an adapter made by an earlier NORMAL reply.
				if (pullStatus == PullStatus.NORMAL) {

					orderList = orderLists;
					if (adapter == null) {
						adapter = new OrderListAdapter();

					} else {
						adapter.notifyDataSetChanged();
						Log.v(LTAG, "订单列表更新");
					}
					ncr_lv.setAdapter(adapter);
				} else if (pullStatus == PullStatus.UP) {

					// Appends into the same array the adapter reads, so the next page appears
					// below the rows already shown.
					orderList.addAll(orderLists);
					adapter.notifyDataSetChanged();

				} else if (pullStatus == PullStatus.DOWN) {

					// Swapping the reference is enough, because the adapter reads the orderList
					// field on every call.
					orderList = orderLists;
					adapter.notifyDataSetChanged();
				}
				// Hides the pull header or footer once any reply has been applied.
				mPullToRefreshListView.onRefreshComplete();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the outer orderList field by position in getView; getItem and getItemId return fixed
	 * placeholders.
	 */
	private class OrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderList.size();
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
			ViewHolder viewHolder = null;
			// 每次都重新生成条目视图，不复用旧视图
			if (true) {

				// Inflated with the application context and no parent, so each row gets its own
				// fresh view and holder.
				convertView = LayoutInflater.from(context).inflate(R.layout.now_car_record_lv_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ncr_money = (TextView) convertView.findViewById(R.id.ncr_money);
				viewHolder.ncr_callDate = (TextView) convertView.findViewById(R.id.ncr_callDate);
				viewHolder.ncr_state = (TextView) convertView.findViewById(R.id.ncr_state);
				viewHolder.ncr_startPlace = (TextView) convertView.findViewById(R.id.ncr_startPlace);
				viewHolder.ncr_rmb = (TextView) convertView.findViewById(R.id.ncr_rmb);
				viewHolder.ncr_amount = (TextView) convertView.findViewById(R.id.ncr_amount);
				viewHolder.ncr_endPlace = (TextView) convertView.findViewById(R.id.ncr_endPlace);
				viewHolder.ncr_rating = (RatingBar) convertView.findViewById(R.id.ncr_rating);
				viewHolder.ncr_type = (TextView) convertView.findViewById(R.id.ncr_type);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final JSONObject order = (JSONObject) orderList.get(position);
			String totalPrice = order.getIntValue("totalPrice") + "";

			// A zero price shows the orderId in the amount field. For example, a totalPrice of 35
			// shows "35" together with "金额：" and "元".
			if (order.getIntValue("totalPrice") == 0) {
				viewHolder.ncr_amount.setText(order.getString("orderId"));
			} else {
				viewHolder.ncr_money.setText(totalPrice);
				viewHolder.ncr_amount.setText("金额：");
				viewHolder.ncr_rmb.setText("元");
			}
			viewHolder.ncr_callDate.setText(MyDateUtils.getSecond(order.getString("callDate")));
			int orderType = order.getIntValue("orderType");
			// Order type 2 shows the type badge and replaces the call date with bookDate in red.
			if (orderType == 2) {
				viewHolder.ncr_type.setVisibility(View.VISIBLE);
				viewHolder.ncr_callDate.setTextColor(Color.RED);
				viewHolder.ncr_callDate.setText(MyDateUtils.getSecond(order.getString("bookDate")));
			}

			// 取出评分
			if (TextUtils.isEmpty(order.getString("carUserGrade")))
				viewHolder.ncr_rating.setVisibility(View.GONE);
			else
				viewHolder.ncr_rating.setRating(order.getIntValue("carUserGrade"));
			// 取出出发地
			JSONObject startPlace = JSON.parseObject(order.getString("startPlace"));
			// startPlace is itself a JSON string inside the order, so it is parsed again before
			// its address is read.
			viewHolder.ncr_startPlace.setText(startPlace.getString("address"));
			// 禁止用户操作
			viewHolder.ncr_rating.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Consuming every touch keeps the rating bar display-only.
					return true;
				}
			});

			// 取出订单状态
			final int status = order.getIntValue("status");
			// Status groups are 0/7 created, 1/9/11/12 in progress, 2 finished, 3–6/10/13
			// cancelled and 8 awaiting payment; any other value shows the unknown label.
			switch (status) {

			case 0:
			case 7:
				viewHolder.ncr_state.setText("已创建");
				viewHolder.ncr_state.setBackgroundColor(Color.rgb(75, 205, 250));
				break;

			case 1:
			case 11:
			case 9:
			case 12:
				viewHolder.ncr_state.setText("进行中");
				viewHolder.ncr_state.setBackgroundColor(Color.rgb(75, 203, 250));
				break;

			case 2:
				viewHolder.ncr_state.setText("已完成");
				viewHolder.ncr_state.setBackgroundColor(Color.rgb(112, 199, 121));
				break;

			case 3:
			case 4:
			case 5:
			case 6:
			case 10:
			case 13:
				viewHolder.ncr_state.setText("已取消");
				viewHolder.ncr_state.setBackgroundColor(Color.rgb(203, 203, 203));
				break;

			case 8:
				viewHolder.ncr_state.setText("待支付");
				viewHolder.ncr_state.setBackgroundColor(Color.rgb(243, 95, 95));
				break;

			default:
				viewHolder.ncr_state.setText("未知中");
				viewHolder.ncr_state.setBackgroundColor(Color.rgb(243, 95, 95));
				break;

			}
			// 取出目的地
			JSONArray endPlace = JSON.parseArray(order.getString("endPlace"));
			// Only the first destination's address is shown; an empty array leaves the text view
			// as inflated.
			if (endPlace.size() != 0 && endPlace.get(0) != null) {
				viewHolder.ncr_endPlace.setText(((JSONObject) endPlace.get(0)).getString("address"));
			}

			// Routing follows the status groups of the label, except that status 8 opens the same
			// screen as the in-progress orders and unlisted statuses do nothing.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (status == 0 || status == 7) {
						AppActivityManager.getAppManager().finishActivity();
						// callDate must be a millisecond timestamp string. For example, a
						// difference of 95,000 ms gives an elapsed time of 95 seconds.
						Long callTime = Long.parseLong(order.getString("callDate"));
						int time = (int) ((System.currentTimeMillis() - callTime) / 1000);
						JSONArray jsonArray = new JSONArray();
						jsonArray.add(order.getString("orderId"));
						Intent intent = new Intent(NowCarRecordActivity.this, SingleCarActivity.class);
						Bundle mBundle = new Bundle();
						// SingleCarActivity receives a two-element array under "order": a JSON
						// array holding only this orderId, and the elapsed seconds as text.
						String[] orderInfo = { jsonArray.toJSONString(), time + "" };
						mBundle.putStringArray("order", orderInfo);
						intent.putExtras(mBundle);
						NowCarRecordActivity.this.startActivity(intent);

					} else if (status == 1 || status == 11 || status == 9 || status == 12 || status == 8) {
						Intent intent = new Intent(context, NowCarPlayActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("orderId", order.getString("orderId"));
						intent.putExtras(mBundle);
						NowCarRecordActivity.this.startActivity(intent);

					} else if (status == 2) {
						Intent intent = new Intent(context, RecordDetailsActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("orderId", order.getString("orderId"));
						intent.putExtras(mBundle);
						NowCarRecordActivity.this.startActivity(intent);

					} else if (status == 3 || status == 4 || status == 5 || status == 6 || status == 10
							|| status == 13) {

						// A cancelled order only shows a toast and opens no screen.
						toast("该订单已被取消");

					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds one row's looked-up views and is stored as that row's tag.
	 */
	class ViewHolder {
		TextView ncr_state;
		TextView ncr_money;
		TextView ncr_callDate;
		TextView ncr_startPlace;
		TextView ncr_endPlace;
		TextView ncr_amount;
		TextView ncr_rmb;
		RatingBar ncr_rating;
		TextView ncr_type;
	}
}
