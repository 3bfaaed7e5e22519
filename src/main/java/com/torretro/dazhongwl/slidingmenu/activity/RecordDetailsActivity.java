/*
 * Shows one finished order: the driver, the fare split, the stored rating, and map markers for the
 * start and end points, and lets the user grade the driver or open a complaint. onCreate runs
 * init, then initEvent, then initData, which sends an order-details request with the orderId from
 * the intent. The handler gets replies: code 1 carries the details JSON into setData and
 * initOverlay, and code 2 marks a submitted grade, after which the details are fetched again. The
 * location client started in init recenters the map on every fix until onDestroy stops it.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.torretro.dazhongwl.utils.SetPicture;

public class RecordDetailsActivity extends BaseActivity {

	private static final String LTAG = RecordDetailsActivity.class
			.getSimpleName();

	private ImageView actionBar_left_img;// actionBar 返回键
	private TextView actionBar_right_img;// actionBar 投诉按钮
	private TextView rd_name;// 司机姓名
	private TextView rd_licensePlate;// 车牌号
	private TextView rd_price;// 车费
	private TextView rd_deductible;// 代金卷抵扣
	private TextView rd_paid;// 实付
	private com.torretro.dazhongwl.utils.RoundImageView rd_img;// 司机头像
	private RatingBar rd_rating;// 评星
	private Button rd_submit;// 提交
	private MapView bmapview;// 百度地图
	private BaiduMap mBaiduMap;// 百度地图的overlay载体
	private SharedPreferences sp;
	/**
	 * Set once in initData and reused by both request bodies and the complaint intent.
	 */
	private String orderId = null;// 订单id
	/**
	 * Holds the most recent order-details object handed to the handler under code 1.
	 */
	private JSONObject data = null;// 请求返回的data

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去掉系统的标题
		getActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_details_activity);
		init();
		initEvent();
		initData();// 获取上个页面传递过来的数据
	}

	@Override
	protected void onResume() {
		// 在activity执行onResume时执行mMapView. onResume
		// ()，实现地图生命周期管理
		bmapview.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		bmapview.onPause();
		super.onPause();
	}

	/**
	 * Stopping the client first ends location callbacks before the map view they draw on is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		bmapview.onDestroy();
		super.onDestroy();
	}

	private void init() {
		// Default preferences supply the stored userPhone for every request body.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// 获得百度地图覆盖的载体
		bmapview = (MapView) findViewById(R.id.bmapview);
		mBaiduMap = bmapview.getMap();
		// 隐藏百度地图上的缩放按钮
		hideZoomControls();
		// 在进入页面时就定位
		fixedPosition();

		actionBar_left_img = (ImageView) findViewById(R.id.actionBar_left_img);

		rd_rating = (RatingBar) findViewById(R.id.rd_rating);

		actionBar_right_img = (TextView) findViewById(R.id.actionBar_right_img);
		rd_name = (TextView) findViewById(R.id.rd_name);
		rd_licensePlate = (TextView) findViewById(R.id.rd_licensePlate);
		rd_price = (TextView) findViewById(R.id.rd_price);
		rd_deductible = (TextView) findViewById(R.id.rd_deductible);
		rd_paid = (TextView) findViewById(R.id.rd_paid);
		rd_img = (com.torretro.dazhongwl.utils.RoundImageView) findViewById(R.id.rd_img);
		rd_submit = (Button) findViewById(R.id.rd_submit);
	}

	private void initEvent() {

		rd_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 提交到服务端评价
				showDialog();
			}
		});

		actionBar_left_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 结束当前页
				AppActivityManager.getAppManager().finishActivity();
			}
		});
		actionBar_right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到投诉页
				Intent intent = new Intent(RecordDetailsActivity.this,
						ComplainActivity.class);
				Bundle bundle = new Bundle();
				// The order id goes under the key "order", not the "orderId" key this activity
				// reads.
				bundle.putString("order", orderId);
				intent.putExtras(bundle);
				startActivity(intent, bundle);
			}
		});
	}

	/**
	 * 
	 * @return 提交评价时，请求网络数据的参数
	 */
	public String orderAppraiseParam() {
		JSONObject param = new JSONObject();
		// Sends the float rating; with a rating of 4 the body is
		// {"grade":4.0,"phone":...,"orderId":...}, and phone falls back to "" when userPhone is
		// not stored.
		param.put("grade", rd_rating.getRating());
		param.put("phone", sp.getString("userPhone", ""));
		param.put("orderId", orderId);

		return param.toJSONString();
	}

	/**
	 * 获取上一个页面传递过来的数据
	 */
	private void initData() {
		// Expects the caller to put "orderId" in the extras; an empty id only logs and leaves the
		// screen unfilled.
		orderId = getIntent().getExtras().getString("orderId");
		Log.v(LTAG, "订单id为：" + orderId);
		if (!TextUtils.isEmpty(orderId)) {
			setPostRequest();
		} else {
			Log.v(LTAG, "未获取到订单号");
		}

	}

	/**
	 * 将请求的到的订单详情数据显示出来
	 * 
	 * @param data
	 *            订单详情数据
	 */
	public void setData(JSONObject data) {
		try {
			rd_name.setText(data.getString("carUserName"));
			rd_licensePlate.setText(data.getString("carNumbers"));
			// fastjson's getIntValue yields 0 for a missing key, so an absent totalPrice shows
			// "车费0元".
			rd_price.setText("车费" + data.getIntValue("totalPrice") + "元");

			JSONArray array = data.getJSONArray("accounts");
			Log.v(LTAG, array.toJSONString());
			// Each account of type 0 fills the voucher line and any other type fills the paid
			// line; with several of one kind, the last one wins.
			for (int i = 0; i < array.size(); i++) {
				JSONObject account = array.getJSONObject(i);
				if (account.getIntValue("type") == 0) {
					rd_deductible.setText("代金卷抵扣"
							+ account.getIntValue("money") + "元");
				} else {
					rd_paid.setText("实付" + account.getIntValue("money") + "元");
				}
			}
			// 显示司机图像
			SetPicture.setPicture(data.getString("carUserheadPic"), rd_img);
			// A non-empty carUserGrade means the order is already graded: the submit button is
			// hidden and the stars show the stored grade.
			if (data.containsKey("carUserGrade")) {
				if (TextUtils.isEmpty(data.getString("carUserGrade"))) {
					Log.v(LTAG, "carUserGrade为null");
				} else {
					Log.v(LTAG, "carUserGrade不为null");
					rd_submit.setVisibility(View.GONE);
					rd_rating.setRating(data.getIntValue("carUserGrade"));
					// Returning true consumes every touch, so the bar shows the grade but can't be
					// changed.
					rd_rating.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							// 只能显示评分，用户不能修改。
							return true;
						}
					});
				}
			}
			// Markers are drawn only after every field above parsed; any exception skips them and
			// shows the parse-error toast.
			initOverlay(data);
		} catch (Exception e) {
			Log.v(LTAG, "解析错误");
			toast("数据解析错误");
		}
	}

	/**
	 * Asks for confirmation before posting the grade, with the rating cast to int for the message,
	 * so 4.0 reads "4星".
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RecordDetailsActivity.this).setTitle("提示").setCancelable(false);
		builder.setMessage("你是否提交"
				+ (int) rd_rating.getRating() + "星评价？");

		builder.setPositiveButton("确认提交",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 提交订单评价
						GetUrlPostData
								.getUrlData(
										RecordDetailsActivity.this,
										handler,
										"https://app-server.example:12015/dzwl_hz/m/order/orderGrade",
										orderAppraiseParam(), 2);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 将参数（订单id）放入到网络请求方式中。 RecordDetailsActivity中使用
	 */
	private void setPostRequest() {

		// Tagged 1, the value the handler treats as an order-details reply to pass to setData.
		GetUrlPostData.getUrlData(RecordDetailsActivity.this, handler,
				"https://app-server.example:12015/dzwl_hz/m/order/orderInfo",
				recordDetailsParam(), 1);
	}

	/**
	 * 订单详情接口的参数
	 */
	public String recordDetailsParam() {
		JSONObject param = new JSONObject();
		param.put("orderId", orderId);
		param.put("phone", sp.getString("userPhone", ""));
		return param.toJSONString();

	}

	/**
	 * 隐藏百度地图右下方的缩放按钮
	 */
	private void hideZoomControls() {
		// Looks through the MapView's direct children for the built-in ZoomControls and hides the
		// first one found.
		int count = bmapview.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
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
	 * @param data
	 *            请求到的数据
	 */
	public void initOverlay(JSONObject data) {

		// 获取起始位置放置Overlay
		addMarker(data.getString("startGps"), R.drawable.now_car_record_blue_bg);

		// 获取其它位置放置Overlay
		JSONArray array = JSON.parseArray(data.getString("endPlace"));
		for (int i = 0; i < array.size(); i++) {
			addMarker(((JSONObject) array.get(i)).getString("gps"),
					R.drawable.now_car_record_red_bg);
		}
	}

	/**
	 * 向map中添加Marker点
	 * 
	 * @param gps
	 *            Overlay的位置数据，格式为"经度,纬度"
	 * @param iconRes
	 *            Marker图标的资源id
	 */
	public void addMarker(String gps, int iconRes) {
		// add marker overlay
		// 分割获取到的数据,得到经纬度
		String[] lngLat = gps.split(",");
		LatLng latLng = new LatLng(Double.parseDouble(lngLat[1]),
				Double.parseDouble(lngLat[0]));

		BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(iconRes);
		OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA)
				.zIndex(9).draggable(true);
		mBaiduMap.addOverlay(ooA);

	}

	/**
	 * 进入页面时，自动将百度定位客户端定位到用户所在的位置
	 */
	public void fixedPosition() {

		Log.v(LTAG, "进入首页自动定位");

		// Enables the my-location layer that setMyLocationData in the listener draws on.
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for Baidu's bd09ll latitude/longitude, the coordinate type the map's LatLng values
		// use here.
		option.setCoorType("bd09ll"); // 设置坐标类型

		mLocClient.setLocOption(option);
		mLocClient.start();

		Log.v(LTAG, "定位成功");
	}

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Flipped on the first fix; both branches below recenter the map, so it follows every fix.
	 */
	boolean isFirstLoc = true;

	// 百度定位回调接口
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			try {
				if (location == null || bmapview == null)
					return;
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(0)
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);

				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				if (isFirstLoc) {
					isFirstLoc = false;
					// 设置地图中心点
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

				} else {
					// 之后位置变化时，地图中心跟随用户位置移动
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);

				}
			} catch (Exception e) {
				Log.v(LTAG, "定位失败");
			}

		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 获取请求返回的数据
			if (msg.what == 1) {
				data = (JSONObject) msg.obj;
				setData(data);
			} else if (msg.what == 2) {
				// 评价提交成功后重新请求订单详情
				setPostRequest();
				toast("提交评价成功");
			}
		}
	};

}
