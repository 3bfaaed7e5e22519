/*
 * Collects a truck order on one screen: a shipping row followed by receiving rows, a truck type, a
 * truck count, a remark and a time, then posts it as JSON. onCreate reads the "address" extra and
 * runs init, initData and initEvent in that order, so the views and the adapter exist before rows
 * are filled and listeners attached. The rows live in list, which is handed to MyApplication and
 * read back from it whenever the contact or address screens return; OrderAdapter draws them, and
 * its delete button routes through handler. On submit, onClick validates the input, sums
 * straight-line distances between consecutive rows, prices the trip from the chosen type's rates
 * and hands the order to WaitingDataFromRemote, whose reply arrives in responseResult.
 */
package com.torretro.dazhongwl.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SwipeLayout.DoubleClickListener;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.slidingmenu.activity.CommonAddressActivity;
import com.torretro.dazhongwl.slidingmenu.activity.NowCarRecordActivity;
import com.torretro.dazhongwl.utils.MyDateUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NowCarActivity extends BaseActivity implements OnClickListener {

	private static final String LTAG = NowCarActivity.class.getSimpleName();
	private LinearLayout nc_common_address;
	private RelativeLayout nc_car_time;
	private TextView car_time;
	private ImageView nc_add;
	/**
	 * Three preset count toggles kept mutually exclusive by onClick, which unchecks all of them
	 * and then checks the tapped one.
	 */
	private CheckBox[] nc_num = new CheckBox[3];
	private EditText nc_editNum;
	private EditText nc_remark;
	private LinearLayout nc_searchCar;
	private Button nc_submit;
	private MyListView lv_orderInformation;
	/**
	 * Each row holds an "address" map and a "person" map; index 0 is the shipping row and every
	 * later index is a receiving row.
	 */
	private List<Map<String, HashMap<String, String>>> list;

	/**
	 * Filled from MyApplication when the type search screen returns OK; null means no type is
	 * chosen, and submit refuses to continue.
	 */
	public List<JSONObject> carTypes = null;

	private OrderAdapter adapter;
	TimePopupWindow pwTime;
	OptionsPopupWindow pwOptions;
	private MyApplication app;

	/**
	 * Launch extra: [0] is the address text, [1] a "lng,lat" string and [2] the initial text for
	 * the time label.
	 */
	String[] address;
	private SharedPreferences sp;
	private Context context;

	/** 车的类型 **/
	String carType = "";

	/** 订单类型 **/
	int orderType = 0;
	/** 车的数量 **/
	String carNumber = null;
	private TextView nc_dictName;
	private TextView nc_unitprice;

	/** 收货地址是否填写完整 **/
	String deliveryAddress = null;

	/**
	 * Appends a placeholder row whose texts are the receiving prompts; checkAddressComplete treats
	 * a row still showing these prompts as unfilled.
	 */
	public void addInfo() {
		HashMap<String, String> address = new HashMap<String, String>();
		address.put("address", "添加收货信息");
		// This key begins with a space, so it is a separate entry from "latitudeLongitude"; a new
		// row has no "latitudeLongitude" value until another screen writes one.
		address.put(" latitudeLongitude", "");
		HashMap<String, String> person = new HashMap<String, String>();
		person.put("name", "添加收货人信息");
		person.put("phone", "");

		Map<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();
		map.put("address", address);
		map.put("person", person);
		list.add(map);

	}

	/**
	 * Removes by list index only; the caller refreshes the adapter afterwards.
	 */
	public void removeInfo(int position) {
		Log.v(LTAG, "删除" + position);
		list.remove(position);
	}

	public void add() {
		// Eleven rows means one shipping row plus ten receiving rows, so at eleven the tap only
		// shows the limit toast.
		if (list.size() == 11) {
			toast("收货信息只可以10条哦");
		} else {
			addInfo();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the reply to the order post: success 0 means accepted, and the orderId of each entry
	 * in "data" is collected.
	 */
	private OnResponseResultListener responseResult = new OnResponseResultListener() {

		@Override
		public void onResponseResult(String result) {
			try {
				JSONObject jsonObject = JSON.parseObject(result);
				Log.v(LTAG, result);
				int success = jsonObject.getIntValue("success");

				JSONArray orderArry = new JSONArray();

				if (success == 0) {
					JSONArray data = jsonObject.getJSONArray("data");
					for (int i = 0; i < data.size(); i++) {
						JSONObject object = data.getJSONObject(i);
						orderArry.add(object.getString("orderId"));
					}

					// An immediate order goes on to a details screen; a booked order just closes
					// this screen.
					if (car_time.getText().toString().equals("现在用车")) {
						Log.v(LTAG, orderArry.size() + "");
						// Two or more ids open the order record list; a single id opens
						// SingleCarActivity with the ids as JSON text and "0".
						if (orderArry.size() >= 2) {
							AppActivityManager.getAppManager().finishActivity(
									NowCarActivity.this);
							Intent intent = new Intent(NowCarActivity.this,
									NowCarRecordActivity.class);
							startActivity(intent);
						} else {
							AppActivityManager.getAppManager().finishActivity(
									NowCarActivity.this);
							Intent intent = new Intent(NowCarActivity.this,
									SingleCarActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArray("order",
									new String[] { orderArry.toJSONString(),"0" });
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						AppActivityManager.getAppManager().finishActivity(
								NowCarActivity.this);
					}
				} else {
					// On rejection the chosen type is cleared, so the user must pick a truck type
					// again before resubmitting.
					carType = "";
					carTypes = null;
					toast(jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				toast("数据解析错误");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "用车");
		setContentView(R.layout.now_car_activity);
		// getExtras() is dereferenced directly, so the launching screen must always attach a
		// Bundle.
		address = this.getIntent().getExtras().getStringArray("address");
		init();
		initData();
		initEvent();

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open time picker and only leaves the screen when none is showing.
		if (pwTime != null && pwTime.isShowing()) {
			pwTime.dismiss();
		} else {
			AppActivityManager.getAppManager().finishActivity();
		}
	}

	/**
	 * Request code 3 is the truck type search, 1 the contact screen and 2 the address screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3) {

			if (resultCode == Activity.RESULT_OK) {

				carTypes = app.getCarTypes();
				// Builds a semicolon-joined list of names; for types A and B the result is "A;B".
				carType = "";

				Log.v(LTAG, carTypes.size() + "============");
				for (int i = 0; i < carTypes.size(); i++) {
					if (i < carTypes.size() - 1) {
						carType = carType +carTypes.get(i).getString("dictName")
								+ ";";
					} else {
						carType = carType +carTypes.get(i).getString("dictName");

					}
					// Prices come only from the last type in the list, so with several types the
					// last one sets every rate.
					if (i == carTypes.size() - 1) {
						nc_unitprice.setText("￥"
								+ carTypes.get(i).getString("baseprice"));
						unitPrice = carTypes.get(i).getDoubleValue("unitprice");
						startPrice = carTypes.get(i).getDoubleValue("baseprice");
						startKm = carTypes.get(i).getDoubleValue("basemile");
						Log.v(LTAG, unitPrice + "," + unitPrice + "," + startKm);
					}
				}
				nc_dictName.setText("货车：" + carType);
			}
		} else if (requestCode == 1 || requestCode == 2) {
			// The other screens edit the list stored in MyApplication, so the field is re-read
			// before the adapter redraws.
			list = app.getList();
		}

		// Runs for every request code and result, cancelled ones included.
		adapter.notifyDataSetChanged();

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 监听事件
	 * */
	private void initEvent() {
		// The label reads "预约" only when address[2] set it; only then is the picker wired up and
		// orderType 2 used, otherwise orderType stays 0.
		if (car_time.getText().equals("预约")) {
			initTimePicker();
			findViewById(R.id.right_arrow1).setVisibility(View.VISIBLE);
			orderType = 2;
		}

		nc_add.setOnClickListener(this);
		nc_editNum.setOnClickListener(this);
		nc_searchCar.setOnClickListener(this);
		nc_submit.setOnClickListener(this);
		nc_common_address.setOnClickListener(this);
		for (int i = 0; i < nc_num.length; i++) {
			nc_num[i].setOnClickListener(this);
		}
	}

	private void initData() {
		// Starts with two rows, one shipping and one receiving, both added through add().
		list = new ArrayList<Map<String, HashMap<String, String>>>();
		add();
		add();
		// A launch address pre-fills the shipping row and sets the time label text.
		if (address != null) {
			list.get(0).get("address").put("address", address[0]);
			list.get(0).get("address").put("latitudeLongitude", address[1]);
			car_time.setText(address[2]);
		} else {
			list.get(0).get("address").put("address", "添加发货信息");
		}
		// Both starting rows take the saved user name and phone from the default preferences.
		if (TextUtils.isEmpty(sp.getString("userName", ""))) {
			list.get(0).get("person").put("name", "");
			list.get(1).get("person").put("name", "");
		} else {
			list.get(0).get("person").put("name", sp.getString("userName", ""));
			list.get(1).get("person").put("name", sp.getString("userName", ""));
		}
		list.get(0).get("person").put("phone", sp.getString("userPhone", ""));
		list.get(1).get("person").put("phone", sp.getString("userPhone", ""));
		// After the round trip, list refers to whatever MyApplication returns, the same store the
		// other screens update.
		app.setList(list);
		list = app.getList();
		// The header and footer were added in init, before the adapter is attached here.
		lv_orderInformation.setAdapter(adapter);
	}

	private void init() {
		app = (MyApplication) getApplication();
		adapter = new OrderAdapter();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		context = this.getApplicationContext();
		nc_car_time = (RelativeLayout) findViewById(R.id.nc_car_time);
		car_time = (TextView) findViewById(R.id.car_time);
		nc_add = (ImageView) findViewById(R.id.nc_add);
		nc_editNum = (EditText) findViewById(R.id.nc_editNum);
		nc_remark = (EditText) findViewById(R.id.nc_remark);
		nc_searchCar = (LinearLayout) findViewById(R.id.nc_searchCar);
		nc_num[0] = (CheckBox) findViewById(R.id.nc_one);
		// The first toggle starts checked so a count exists even if the user never taps one.
		nc_num[0].setChecked(true);
		nc_num[1] = (CheckBox) findViewById(R.id.nc_two);
		nc_num[2] = (CheckBox) findViewById(R.id.nc_three);

		refreshNumberStyles();
		nc_submit = (Button) findViewById(R.id.nc_submit);
		nc_dictName = (TextView) findViewById(R.id.nc_dictName);
		nc_unitprice = (TextView) findViewById(R.id.nc_unitprice);
		lv_orderInformation = (MyListView) findViewById(R.id.lv_orderInformation);
		// The header carries the common-address entry whose view is kept in nc_common_address.
		addHeaderFooter();

	}

	private void addHeaderFooter() {
		View view = this.getLayoutInflater().inflate(R.layout.now_car_lv_head,
				null);
		nc_common_address = (LinearLayout) view
				.findViewById(R.id.nc_common_address);
		lv_orderInformation.addHeaderView(view);

		view = this.getLayoutInflater().inflate(R.layout.now_car_lv_footer,
				null);
		lv_orderInformation.addFooterView(view);
	}

	/**
	 * Matches each toggle's background and text colour to its checked state; it must run after
	 * every check change or the look drifts from the state.
	 */
	private void refreshNumberStyles() {
		if (nc_num[0].isChecked()) {
			nc_num[0].setBackgroundResource(R.drawable.now_car_number_left_select);
			nc_num[0].setTextColor(Color.WHITE);
		} else {
			nc_num[0]
					.setBackgroundResource(R.drawable.now_car_number_left_nor);
			nc_num[0].setTextColor(Color.BLACK);
		}

		if (nc_num[1].isChecked()) {
			nc_num[1].setTextColor(Color.WHITE);
			nc_num[1]
					.setBackgroundResource(R.drawable.now_car_number_center_select);
		} else {
			nc_num[1]
					.setBackgroundResource(R.drawable.now_car_number_center_nor);
			nc_num[1].setTextColor(Color.BLACK);
		}

		if (nc_num[2].isChecked()) {
			nc_num[2].setTextColor(Color.WHITE);
			nc_num[2]
					.setBackgroundResource(R.drawable.now_car_number_right_select);
		} else {
			nc_num[2]
					.setBackgroundResource(R.drawable.now_car_number_right_nor);
			nc_num[2].setTextColor(Color.BLACK);

		}
	}

	/**
	 * Also empties carNumber, so getCarNum has to run again before the count is read.
	 */
	private void uncheckAllNumbers() {

		for (int i = 0; i < nc_num.length; i++) {
			nc_num[i].setChecked(false);
			carNumber = "";
		}
	}

	/**
	 * 格式化时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}

	/**
	 * 弹出时间选择器
	 */
	public void initTimePicker() {
		// A picked date replaces the label text; tapping the time row opens the picker at the
		// current time.
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.ALL);
		pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				car_time.setText(getTime(date));

			}
		});
		nc_car_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwTime.showAtLocation(car_time, Gravity.BOTTOM, 0, 0,
						new Date());
			}
		});
		pwOptions = new OptionsPopupWindow(this);

	}

	/**
	 * 检测用车数量
	 */
	public void getCarNum() {

		// Typed text wins over the toggles; with "5" typed while toggle "2" is checked, carNumber
		// becomes "5".
		if (TextUtils.isEmpty(nc_editNum.getText().toString().trim())) {
			for (int i = 0; i < nc_num.length; i++) {
				if (nc_num[i].isChecked()) {
					carNumber = nc_num[i].getText().toString().trim();
				}
			}
		} else {
			// With no text typed and no toggle checked, carNumber keeps its last value, which is
			// "" after uncheckAllNumbers.
			carNumber = nc_editNum.getText().toString().trim();
		}
	}

	/**
	 * Walks the rows in order and stops at the first failure; an empty list leaves deliveryAddress
	 * unchanged.
	 */
	public void checkAddressComplete() {
		for (int j = 0; j < list.size(); j++) {
			// The shipping row must carry coordinates; with coordinates present it still goes
			// through the prompt check below, which its "添加发货信息" text passes.
			if (j == 0
					&& TextUtils.isEmpty(list.get(j).get("address")
							.get("latitudeLongitude"))) {
				deliveryAddress = null;
				return;

			} else if (!list.get(j).get("address").get("address")
					.equals("添加收货信息")
					&& !list.get(j).get("person").get("name")
							.equals("添加收货人信息")) {
				deliveryAddress = "";
			} else {
				deliveryAddress = null;
				return;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String getCurrTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date());
	}

	/*
	 * 将"经度,纬度"字符串转换为坐标
	 */

	public LatLng getLatlng(String latLng) {
		Log.v(LTAG, latLng);
		// Text without a comma makes src[1] throw ArrayIndexOutOfBoundsException.
		String[] src = latLng.split(",");
		return new LatLng(Double.parseDouble(src[1]),
				Double.parseDouble(src[0]));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/** 寻找用车 **/
		case R.id.nc_searchCar:
			Intent intent = new Intent(context, SearchCarActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("code", 3);
			intent.putExtras(bundle);
			// Code 3 matches the branch in onActivityResult that loads the chosen types.
			startActivityForResult(intent, 3);
			break;

		case R.id.nc_one:
			uncheckAllNumbers();
			nc_num[0].setChecked(true);
			refreshNumberStyles();
			break;
		case R.id.nc_two:
			uncheckAllNumbers();
			nc_num[1].setChecked(true);
			refreshNumberStyles();
			break;
		case R.id.nc_three:
			uncheckAllNumbers();
			nc_num[2].setChecked(true);
			refreshNumberStyles();
			break;
		// Focusing the count field clears every toggle, so the typed value is the one getCarNum
		// picks up.
		case R.id.nc_editNum:
			uncheckAllNumbers();
			refreshNumberStyles();
			break;
		case R.id.nc_add:
			add();
			Log.v(LTAG, "添加收货人信息");
			break;
		case R.id.nc_common_address:
			startActivity(new Intent(context, CommonAddressActivity.class));
			break;
		/** 提交按钮 **/
		case R.id.nc_submit:
			WaitingDataFromRemote dataFromRemote = new WaitingDataFromRemote(
					NowCarActivity.this, responseResult);

			/** 检查用车数量 **/
			getCarNum();

			/** 检查地址信息是否完整 **/
			checkAddressComplete();

			// Checks run in a fixed order (type, count, addresses, remark length, time) and only
			// the first failure is shown.
			if (carTypes == null) {
				toast("请选择车型");
			} else if (TextUtils.isEmpty(carNumber)
					|| Integer.parseInt(carNumber) > 10) {
				toast("请选择车的数量");
			} else {
				if (deliveryAddress == null) {
					toast("地址信息填写不完整");
					Log.v(LTAG, carNumber);
				} else if (nc_remark.getText().toString().length() > 20) {
					toast("你输入的内容过长，请控制在20字以内");
				} else {

					// The booking placeholder must be replaced by a picked time before submitting.
					if (car_time.getText().toString().equals("预约")) {
						toast("请选择预约用车时间");
					} else {
						JSONArray array = new JSONArray();
						// Starting at 1 skips the shipping row, which is sent separately as
						// startPlace.
						for (int i = 1; i < list.size(); i++) {
							JSONObject endPlace = new JSONObject();
							endPlace.put("address", list.get(i).get("address")
									.get("address"));
							endPlace.put("gps",
									list.get(i).get("address")
											.get("latitudeLongitude"));
							endPlace.put("consignee", list.get(i).get("person")
									.get("name"));
							endPlace.put("phone", list.get(i).get("person")
									.get("phone"));
							array.add(endPlace);
						}

						/** 计算多个目的地间的预估公里 **/

						double expectedKm = 0;
						// DistanceUtil returns metres, and each pass adds the leg from row k-1 to
						// row k, so the route follows list order; legs of 3000 m and 4500 m give
						// 7500 m.
						for (int k = 1; k < list.size(); k++) {
							for (int j = k - 1; j < k; j++) {
								expectedKm = expectedKm
										+ DistanceUtil.getDistance(getLatlng(list
												.get(j).get("address")
												.get("latitudeLongitude")),
												getLatlng(list.get(k)
														.get("address")
														.get("latitudeLongitude")));
							}
						}
						

						// Rounds to a whole number using DecimalFormat's default half-even mode.
						DecimalFormat df = new DecimalFormat("######0");

						Log.v("=============",expectedKm/1000+"");
						double expectedPrice = 0;
						// Up to startKm the base price applies; beyond it each extra km costs
						// unitPrice, so with startKm 5, startPrice 30 and unitPrice 2, 7.5 km
						// gives 30 + 2.5 × 2 = 35.
						if (expectedKm / 1000 <= startKm) {
							expectedPrice = startPrice;

						} else if (expectedKm / 1000 > startKm) {
							Log.v(LTAG, unitPrice + "");
							expectedPrice = startPrice
									+ (expectedKm / 1000 - startKm)
									* unitPrice;
						}
						Log.v(LTAG,expectedKm/1000+","+expectedPrice);
							
						/** 发货地址 **/
						JSONObject startPlace = new JSONObject();

						startPlace.put("address", list.get(0).get("address")
								.get("address"));
						startPlace.put("gps",
								list.get(0).get("address")
										.get("latitudeLongitude"));
						startPlace.put("consignee",
								list.get(0).get("person").get("name"));
						startPlace
								.put("phone", list.get(0).get("person").get(
										"phone"));

						JSONObject object = new JSONObject();
						object.put("orderType", orderType);
						object.put("carType", carType);
						object.put("carNumber", carNumber);
						object.put("startPlace", startPlace);
						object.put("startGps", list.get(0).get("address")
								.get("latitudeLongitude"));
						object.put("endPlace", array);
						// Kilometres and price go out as whole numbers; 7.5 km is sent as "8".
						object.put("expectedKm", df.format(expectedKm / 1000));
						object.put("expectedPrice", df.format(expectedPrice));
						object.put("customerPhone",
								sp.getString("userPhone", ""));
						object.put("customerName", sp.getString("userName", ""));
						object.put("callDate", getCurrTime());
						object.put("callbackPhone", "");
						object.put("bakstr2", nc_remark.getText().toString());
						object.put("orderSource", "0");

						String time = car_time.getText().toString().trim();
						if (time.equals("现在用车")) {
							// An immediate order sends a null bookDate.
							object.put("bookDate", null);
							dataFromRemote
									.execute(
											"https://api.example:12015/dzwl_hz/m/order/add",
											object.toJSONString());
						} else {
							Long bookTimeMs = MyDateUtils.getMS(time);
							Long nowMs = System.currentTimeMillis();
							Long intervalTime = bookTimeMs - nowMs;
							Log.v("预约时间", bookTimeMs + "," + nowMs + "," + intervalTime
									+ "");

							// A booking must be 30 minutes (1,800,000 ms) to 72 hours (259,200,000
							// ms) ahead; a time 20 minutes away is refused with the toast.
							if (intervalTime < 30L * 60L * 1000L
									|| intervalTime > 72L * 60L * 60L * 1000L) {
								toast("预约时间为半小时后三天内");
							} else {
								object.put("bookDate", time);
								dataFromRemote
										.execute(
												"https://api.example:12015/dzwl_hz/m/order/add",
												object.toJSONString());
							}
						}

					}
				}
			}
			break;
		}

	}

		/**
		 * Uses two view types: row 0 gets the top layout and every other row the body layout.
		 */
		private class OrderAdapter extends BaseSwipeAdapter {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getItemViewType(int position) {
				return position == 0 ? 0 : 1;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public long getItemId(int position) {
				Log.v(LTAG,"id:"+ position);
				return position ;
			}

			/**
			 * Holds the view most recently built by generateView.
			 */
			View v;

			@Override
			public int getSwipeLayoutResourceId(int position) {
				return R.id.swipe;
			}

			/**
			 * Each view is inflated fresh; opening a swipe plays an animation on the trash icon.
			 */
			@Override
			public View generateView(int position, ViewGroup parent) {
				int type = getItemViewType(position);

				if (type == 0) {
					v = LayoutInflater.from(context).inflate(
							R.layout.now_car_lv_body_top, null);
				} else {
					v = LayoutInflater.from(context).inflate(
							R.layout.now_car_lv_body, null);
				}

				final SwipeLayout swipeLayout = (SwipeLayout) v
						.findViewById(getSwipeLayoutResourceId(position));
				swipeLayout
						.addSwipeListener(new SimpleSwipeListener() {
							@Override
							public void onOpen(SwipeLayout layout) {
								YoYo.with(Techniques.Tada)
										.duration(500)
										.delay(100)
										.playOn(layout.findViewById(R.id.trash));
							}
						});
				swipeLayout.setOnDoubleClickListener(new DoubleClickListener() {
							@Override
							public void onDoubleClick(
									SwipeLayout layout, boolean surface) {
								Toast.makeText(context, "DoubleClick",
										Toast.LENGTH_SHORT).show();
							}
						});
				return v;
			}

			/**
			 * Binds one row; the listeners capture position, so they act on the row index at bind
			 * time.
			 */
			@Override
			public void fillValues(final int position, View convertView) {
				convertView.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Delete is refused only for index 1, the first receiving row;
								// other indexes go to handler as message 5.
								if (position == 1) {
									toast("收货地址至少保留一项");
								} else {
									Message msg = new Message();
									msg.what = 5;
									msg.obj = position;
									handler.sendMessage(msg);
								}
							}
						});

				convertView.findViewById(R.id.lv_person).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Log.v(LTAG, "添加发货人信息");
						Intent intent = new Intent(context,
								ContactPersonActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						// Code 1 returns to onActivityResult, which re-reads the list; position
						// tells the contact screen which row to fill.
						startActivityForResult(intent, 1);
					}
				});

				TextView lv_deliveryInforma = (TextView) convertView
						.findViewById(R.id.lv_deliveryInforma);
				lv_deliveryInforma.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(context,
										ReceivAddressActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								// Code 2 follows the same path for the row's address.
								startActivityForResult(intent, 2);
								Log.v(LTAG, "添加发货的信息");
							}
						});

				TextView lv_man = (TextView) convertView
						.findViewById(R.id.lv_man);

				TextView lv_phone = (TextView) convertView
						.findViewById(R.id.lv_phone);

				Map<String, HashMap<String, String>> map = list.get(position);
				HashMap<String, String> address = map.get("address");
				HashMap<String, String> person = map.get("person");

				lv_man.setText(person.get("name"));
				lv_phone.setText(person.get("phone"));
				lv_deliveryInforma.setText(address.get("address"));

			}

	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 5) {
				removeInfo((Integer) msg.obj);
				adapter.notifyDatasetChanged();
			}
		}
	};

	/**
	 * Set from the last chosen type in onActivityResult; they stay 0 until then, but submit is
	 * blocked while carTypes is null.
	 */
	double unitPrice = 0;
	double startPrice = 0;
	double startKm = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
