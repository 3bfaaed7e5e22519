/*
 * Shows the passenger's current ride order on a Baidu map and lets them call the car owner, cancel
 * the order or go on to payment. On create it binds the views, starts location tracking and, when
 * an orderId extra is present, posts the order id and the stored user phone to the order-info
 * endpoint. The reply comes back to the handler as message 1, which fills the views through
 * setData and marks the start and destination points on the map. While the screen is resumed, a
 * receiver re-fetches the order on each push message, so the screen follows status changes. The
 * status set by setData decides what the submit button does.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.utils.RoundImageView;
import com.torretro.dazhongwl.utils.SetPicture;

/**
 * 
 * 
 *类说明：查看订单详情，及支付
 */
public class NowCarPlayActivity extends BaseActivity {

	private static final String LTAG = NowCarPlayActivity.class.getSimpleName();
	private MapView bmapview;
	private BaiduMap mBaiduMap;
	LocationClient mLocClient;
	private RoundImageView ncp_img;// 头像
	private TextView ncp_name, // 名字
			ncp_licensePlate, // 车牌号
			ncp_state; // 状态
	private Button ncp_submit;// 下一步按钮（取消订单，支付）
	private String orderId = null;// 订单
	private SharedPreferences sp;// 用户
	private ImageView ncp_tall;// 打电话
	/**
	 * Starts at -1, so until the first reply the submit button takes its else branch and only
	 * toasts the state text; only 1 and 8 give the button a real action.
	 */
	private int status = -1;
	/**
	 * Last order object delivered by the handler.
	 */
	private JSONObject data = null;
	private String phone;// 车主手机号
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared on the first location fix; both branches of the listener recenter the map the same
	 * way.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Read as an int from the order reply and passed to the payment screen as a string.
	 */
	private int totalPrice;// 消费总金额
	

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				data = ((JSONObject) msg.obj);
				Log.v(LTAG, "更新" + data.toJSONString());
				setData(data);
			} else if (msg.what == 2) {
				// 取消订单返回
				AppActivityManager.getAppManager().finishActivity(
						NowCarPlayActivity.this);
			}
		}
	};


	/**
	 * Any push message whose extras hold JSON with a type field makes the screen re-fetch the
	 * order; the three known types only add a toast first. A parse failure or a missing type
	 * throws inside the try, so it is only logged and no re-fetch happens.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println(">>>>>onReceive>>." + action);
			boolean isMessage = action
					.equals("com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION");
			try {
				if (isMessage) {
					String msg = intent.getExtras().getString("extras");
					// 自定义消息为json格式
					JSONObject jsonObj = JSON.parseObject(msg);
					Log.v(LTAG, msg);
					String typeData = jsonObj.getString("type");
					if (typeData.equals("orderEnd")) {
						toast("你的订单已完成");
					} else if (typeData.equals("startTaximeter")) {
						toast("车主已计价，在途中。。");
					} else if (typeData.equals("needPay")) {
						toast("车主已选择APP支付，请去支付。");
					}
					// Runs for every type, including unknown ones, since the order status is
					// re-read from the server anyway.
					setPostRequest();
				}
			} catch (Exception e) {
				Log.v(LTAG, "解析数据失败");
			}
		}
	};

	 /**
	  * Called from onResume and paired with the unregister in onPause, so each registration has
	  * exactly one matching unregister; push messages sent while paused are not seen here.
	  */
	 public void registerBoradcastReceiver(){
		 IntentFilter myIntentFilter = new IntentFilter();   
	     myIntentFilter.addAction("com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION");   
		 //注册广播        
		 registerReceiver(mBroadcastReceiver, myIntentFilter);
	 }
	 public void unregisterBoradcastReceiver(){
		 unregisterReceiver(mBroadcastReceiver);
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "用车支付");
		setContentView(R.layout.now_car_play_activity);
		// init must come first because initEvent attaches listeners to views found there and
		// initData needs the preferences loaded there.
		init();// 初始化
		initEvent();
		initData();// 取传递的值

	}

	@Override
	protected void onResume() {
		bmapview.onResume();
		super.onResume();
		registerBoradcastReceiver();
	}

	@Override
	protected void onPause() {
		bmapview.onPause();
		super.onPause();
		unregisterBoradcastReceiver();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		bmapview.onDestroy();
		super.onDestroy();
	}

	/**
	 * 
	 * 
	 * @Description: 初始化自定义属性
	 */
	private void init() {
		// The map view and map must exist before hideZoomControls and fixedPosition run below.
		bmapview = (MapView) findViewById(R.id.bmapview);
		mBaiduMap = bmapview.getMap();

		sp = PreferenceManager.getDefaultSharedPreferences(NowCarPlayActivity.this);
		// 设置缩放图标消失
		hideZoomControls();
		// 定位
		fixedPosition();
		ncp_tall = (ImageView) findViewById(R.id.ncp_tall);
		ncp_state = (TextView) findViewById(R.id.ncp_state);
		ncp_submit = (Button) findViewById(R.id.ncp_submit);

		ncp_img = (RoundImageView) findViewById(R.id.ncp_img);
		ncp_name = (TextView) findViewById(R.id.ncp_name);
		ncp_licensePlate = (TextView) findViewById(R.id.ncp_licensePlate);

	}

	/**
	 * @Description: 取传递过来的值
	 */

	private void initData() {
		// 接收intent过来的bundle值
		orderId = getIntent().getExtras().getString("orderId");
		Log.v(LTAG, "订单id为：" +orderId);
		
		// 获取订单信息
		if(!TextUtils.isEmpty(orderId)){
			// Without an order id no request is sent and the screen stays in its default state.
			setPostRequest();
		}else{
			Log.v(LTAG, "未获取到订单号");
		}
		
		
		
	}

	/**
	 * 
	 * 
	 * @Description: 事件
	 */
	private void initEvent() {
		ncp_tall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// phone is filled by setData from the order reply and handed to the dialer as a
				// tel: URI.
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});

		ncp_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NowCarPlayActivity.this,ConfirmPaymentActivity.class);
				Bundle bundle = new Bundle();
				// Status 8 means the owner asked for app payment: the payment screen gets a
				// two-item array, e.g. orderId "123" and totalPrice 2500 become {"123", "2500"}.
				if (status == 8) {
					bundle.putStringArray("data", new String[] { orderId,totalPrice+""});
					intent.putExtras(bundle);
					// 移除该activity，并跳转
					AppActivityManager.getAppManager().finishActivity(
							NowCarPlayActivity.this);
					startActivity(intent);
				} else if (status == 1) {
					// 取消订单
					showDialog();
				}else{
					// Every other status, including the initial -1, just repeats the current state
					// label as a toast.
					toast(ncp_state.getText().toString());
				}
			}
		});
	}

	/**
	 * 
	 * 
	 * @Description: 设置获取的属性值
	 * @param data
	 */
	public void setData(JSONObject data) {
		// getIntValue yields 0 when the key is absent, so a reply without a price gives a total of
		// 0.
		totalPrice = data.getIntValue("totalPrice");
		ncp_licensePlate.setText(data.getString("carNumbers"));
		ncp_name.setText(data.getString("carUserName"));
		phone = data.getString("carUserPhone");
		if (data.containsKey("carUserheadPic")) {
			SetPicture.setPicture(data.getString("carUserheadPic"), ncp_img);
		}
		// Known statuses: 1 not yet priced (cancel allowed), 8 pay now, 11 priced, 9 arrived but
		// unpaid, 2 calls the manager's no-argument finishActivity; other values leave the labels
		// unchanged.
		status = data.getIntValue("status");
		Log.v(LTAG+"status", status+"");
		if (status == 1) {
			ncp_state.setText("车主未计价");
			ncp_submit.setText("取消订单");
		}else if (status == 8) {
			// Red is applied only here and is not reset by the other branches.
			ncp_state.setTextColor(Color.RED);
			ncp_state.setText("请去支付");
			ncp_submit.setText("立即支付");
		} else if (status == 11) {
			// 已计费状态
			ncp_state.setText("车主已计价");
			ncp_submit.setText("已计价");
		} else if (status == 9) {
			// 到达目的地
			ncp_state.setText("车主到达目的，未支付");
			ncp_submit.setText("计价完成");
		}else if (status == 2) {
			AppActivityManager.getAppManager().finishActivity();
		}

		// 地图上添加位置点
		initOverlay(data);

	}

	/**
	 * 
	 * 
	 * @Description: 调用post获取服务器数据
	 */
	private void setPostRequest() {
		// The reply is delivered to the handler with code 1, which calls setData.
		GetUrlPostData.getUrlData(this, handler, "https://api.example:12015/dzwl_hz/m/order/orderInfo",
				recordDetailsParam(), 1);
	}

	/**
	 * 
	 * 
	 * @Description: 获取打车详情的参数
	 * @return
	 */
	public String recordDetailsParam() {
		// 创建JSON
		JSONObject Json = new JSONObject();
		// Body example: {"orderId":"123","phone":"..."}; the phone comes from the userPhone
		// preference, or an empty string if none is stored.
		Json.put("orderId", orderId);
		Json.put("phone", sp.getString("userPhone", ""));

		return Json.toJSONString();
	}

	/**
	 * 
	 * 
	 * @Description: 取消订单
	 * @param type
	 */
	public void cancelOrder(int type) {
		// The reply is delivered with code 2, on which the handler closes this screen.
		GetUrlPostData.getUrlData(this, handler, "https://api.example:12015/dzwl_hz/m/order/cancel",
				cancelOrderParam(type), 2);
	}

	/**
	 * 
	 * 
	 * @Description: 获取取消订单参数
	 * @param type
	 * @return
	 */
	public String cancelOrderParam(int type) {

		// orderIds is sent as an array even for one order, e.g.
		// {"orderIds":["123"],"phone":"...","type":1}.
		JSONArray array = new JSONArray();
		array.add(orderId);
		JSONObject cancelOrderParam = new JSONObject();
		cancelOrderParam.put("orderIds", array);
		cancelOrderParam.put("phone", sp.getString("userPhone", ""));
		cancelOrderParam.put("type", type);
		return cancelOrderParam.toJSONString();

	}

	/**
	 * 
	 * 
	 * @Description: 百度地图上缩放按钮消失
	 */
	private void hideZoomControls() {
		// Scans only the map view's direct children and hides the first ZoomControls found.
		int childCount = bmapview.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = bmapview.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 
	 * @Description: 点添加(出发点和目的地)
	 * @param indexData
	 */
	public void initOverlay(JSONObject indexData) {
		// The start point gets the blue icon; endPlace is itself a JSON string that parses into an
		// array of objects, each with a gps field drawn with the red icon.
		addMarker(indexData.getString("startGps"), R.drawable.now_car_record_blue_bg);
		JSONArray endPlace = JSON.parseArray(indexData.getString("endPlace"));
		for (int i = 0; i < endPlace.size(); i++) {
			addMarker(((JSONObject) endPlace.get(i)).getString("gps"),R.drawable.now_car_record_red_bg);
		}
	}

	/**
	 * 
	 * 
	 * @Description: 点打标记
	 * @param gps
	 * @param iconRes
	 */
	public void addMarker(String gps, int iconRes) {
		// gps is "lng,lat", so "120.15,30.28" becomes LatLng(30.28, 120.15), as LatLng takes
		// latitude first.
		String[] lngLat = gps.split(",");
		LatLng latLng = new LatLng(Double.parseDouble(lngLat[1]),Double.parseDouble(lngLat[0]));
		BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(iconRes);
		OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA)
				.zIndex(9).draggable(true);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(ooA);
	}

	/**
	 * Not cancelable, so only the two buttons close it; confirming sends a cancel request with
	 * type 1.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage("您的订单已经被接单，如果取消将影响您的信用评价，进一步将影响您的使用限制。");
		builder.setPositiveButton("确认取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 移除订单
				cancelOrder(1);
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void fixedPosition() {
		Log.v(LTAG, "进入首页自动定位");
		// Enables the my-location layer so the data set in the listener is drawn.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll coordinates match the Baidu map, so each fix can be passed to it unchanged.
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocClient.setLocOption(option);
		mLocClient.start();
		// Logged right after start; the actual fix arrives later through the listener.
		Log.v(LTAG, "定位成功");
	}
	
	/**
	 * 
	 * @ClassName: MyLocationListenner 
	 * @Description: 查看我的位置
	 *
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			try {
				if (location == null || bmapview == null)
					return;
				// Accuracy and direction are fixed values, not device readings; only the
				// coordinates come from the fix.
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(0)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				// Each fix, first or later, recenters the map on the new position.
				if (isFirstLoc) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				} else {
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
			} catch (Exception e) {
				// Any exception while drawing the fix is logged and that fix is dropped.
				Log.v(LTAG, "定位失败");
			}
		}

	}
}
