/*
 * Shows a Baidu map with the user's position and markers for nearby cars, and opens the
 * car-ordering screen with the latest reverse-geocoded address. onCreateView wires the views,
 * hides the zoom buttons, starts location updates and sets the position icon; each location fix
 * recentres the map and fills the shared address array. The first drawn frame records the visible
 * bounds and requests cars in that rectangle. Each reply redraws the markers and, while resumed,
 * re-arms netFlag and a 9-second ticker whose message sends the next request, so netFlag and
 * threadTime together pace the refreshes. Slide callbacks swap the live map for a still snapshot
 * while a panel is open.
 */
package com.torretro.dazhongwl.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.home.activity.NowCarActivity;
import com.torretro.dazhongwl.listener.SlidListener;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.utils.ToolUtils;

import javax.microedition.khronos.opengles.GL10;

public class ContentFragment extends Fragment implements SlidListener,
		BaiduMap.OnMapDrawFrameCallback {
	private static final String LTAG = ContentFragment.class.getSimpleName();
	/**
	 * Both codes arrive as msg.what in the handler; GET_CARS is also handed to GetUrlPostData so
	 * that a reply comes back under it.
	 */
	private static final int TIME_REFRESH = 1;// 定时刷新网络，获得车辆分布
	private static final int GET_CARS = 2;

	MapView mMapView;
	/**
	 * Latest visible map rectangle, updated on every drawn frame; it stays null until the first
	 * frame, and while null onResume sends no request.
	 */
	LatLngBounds bounds;
	Marker mMarker;
	BaiduMapOptions mapOptions;
	BaiduMap mBaiduMap;
	ImageView mapSnapshot;
	BitmapDescriptor mCurrentMarker;

	private MyLocationConfiguration.LocationMode mCurrentMode = null;
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * The first fix zooms to level 17, and later fixes only pan so that the user's own zoom is
	 * kept.
	 */
	boolean isFirstLoc = true;
	// 0：地址 1:经纬度 2:用车类型【现在用车，预约】
	String[] address = new String[3];

	/**
	 * Set only when a reply arrives while resumed, and cleared on stop and before a ticker-driven
	 * request, so the touch and ticker paths send nothing until a reply has come back.
	 */
	private boolean netFlag = false;// 是否可调用网络
	/**
	 * Null means no ticker is running; toStartTimeThread and stoptimethread keep at most one in
	 * this field.
	 */
	TimeThread threadTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before the layout with the MapView is inflated in onCreateView, which the Baidu SDK
		// requires.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_content, container, false);
		// Must come first, because the later steps use mMapView and mBaiduMap.
		init(v);
		initEvent(v);
		hideZoomControls();
		fixedPosition();
		setPositionIcon();
		return v;
	}

	private void initEvent(View v) {
		v.findViewById(R.id.mapMarker).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mLocClient != null) {
					// The new fix arrives through MyLocationListenner, which recentres the map and
					// geocodes the address again.
					mLocClient.requestLocation();
				}
			}
		});
		v.findViewById(R.id.nowCar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// address[0] and address[1] stay null until a reverse geocode has succeeded, so
				// the next screen can receive empty slots.
				address[2] = "现在用车";
				Intent intent = new Intent(getActivity(), NowCarActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArray("address", address);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		v.findViewById(R.id.apppintment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						address[2] = "预约";
						Intent intent = new Intent(getActivity(),
								NowCarActivity.class);
						Bundle bundle = new Bundle();
						bundle.putStringArray("address", address);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// TIME_REFRESH messages carry no obj, so data is null on that path and is read only in
			// the other branches.
			JSONObject data = (JSONObject) msg.obj;
			// The ticker fires once, so it is stopped first; the next reply starts a fresh one.
			// netFlag is cleared before the request, so the loop body runs at most once.
			if (what == TIME_REFRESH) {
				stoptimethread();
				Log.v(LTAG, netFlag + "");
				while (netFlag) {
					netFlag = false;
					getCars(bounds, MainActivity.cars);
				}
				return;
			}
			// A reply, or an error reply, re-arms both the flag and the 9-second ticker while the
			// fragment is resumed, so the car list refreshes about every 9 seconds; onResume fetches
			// again after a stop.
			if (what == GET_CARS) {
				if (isResumed()) {
					netFlag = true;
					toStartTimeThread();
				}
				// Markers are redrawn even when paused; only the re-arming depends on isResumed.
				initOverCars(data);
			}
			else if (what == 6) {// 请求出错
	           if (isResumed()) {
	               netFlag = true;
	               toStartTimeThread();
	           }
	           // The error reply is expected to carry a "msg" field, which is shown as-is.
	           Toast.makeText(getActivity(),data.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		};
	};

	public void init(View v) {
		mapSnapshot = (ImageView) v.findViewById(R.id.image);
		mMapView = (MapView) v.findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
	}

	public void setPositionIcon() {
		// A scale of 0.5 halves both sides; for example a 96×96 icon becomes 48×48.
		Bitmap bitmap = small(getActivity(), R.drawable.home_my_marks, 0.5f);
		mCurrentMarker = BitmapDescriptorFactory.fromBitmap(bitmap);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				mCurrentMode, true, mCurrentMarker));
	}

	private void hideZoomControls() {
		View zoom = null;
		// Looks through the MapView's children for its built-in ZoomControls and hides the first
		// one found.
		int childCount = mMapView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	/** 定位地图自身 **/
	public void fixedPosition() {
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for Baidu's own latitude/longitude system, the one the map draws in, so
		// fixes need no conversion.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();
		Log.v(LTAG, "定位成功");
	}

	public void toStartTimeThread() {
		// A second call while a ticker exists is ignored, so repeated replies cannot start
		// parallel tickers.
		if (threadTime == null) {
			threadTime = new TimeThread();
			new Thread(threadTime).start();
		}
	}

	/**
	 * 结束线程
	 */
	public void stoptimethread() {
		if (threadTime != null) {
			// The old thread sees its flag cleared and exits after its current one-second sleep;
			// nulling the field lets a new ticker start at once.
			threadTime.stopThread();
			threadTime = null;
		}
	}

	/**
	 * 按比例缩放图片资源
	 */
	public Bitmap small(Context context, int img, float scale) {
		// Decodes the resource at full size and then scales both axes by the same factor with
		// filtering.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), img);
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
				matrix, true);
	}

	public void getAddress(LatLng ll) {
		// A new GeoCoder is made for each fix and destroyed in its own reverse-geocode callback.
		final GeoCoder gc = GeoCoder.newInstance();
		gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result.getAddress() != null) {
					address[0] = result.getAddress();
					// Stored longitude first, so a fix at latitude 39.9 and longitude 116.4
					// becomes "116.4,39.9".
					address[1] = result.getLocation().longitude + ","
							+ result.getLocation().latitude;
					Log.v(LTAG, result.getAddress());
				} else {
					Toast.makeText(getActivity(), "获取当前位置信息失败",
							Toast.LENGTH_SHORT).show();
				}
				gc.destroy();
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// Only reverse geocoding is requested here, so this forward-result callback just
				// logs.
				Log.v("==" + LTAG, result.getAddress());
			}
		});
		gc.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	/**
	 * 请求地图矩形范围内的车辆
	 */
	public void getCars(LatLngBounds bounds, String carType) {
		GetUrlPostData.getUrlData(handler, "https://fleet.example:12015/fleet/m/order/nearby",
				getCarsParam(bounds, carType), GET_CARS);
	}

	/**
	 * 组装查询附近车辆的请求参数
	 */
	public String getCarsParam(LatLngBounds bounds, String carType) {
		JSONObject param = new JSONObject();
		param.put("carType", carType);
		param.put("lat", bounds.getCenter().latitude);
		param.put("lon", bounds.getCenter().longitude);
		param.put("userType", null);
		// The radius is the distance between the southwest and northeast corners, the whole
		// diagonal of the view, so the search circle around the centre covers the entire
		// rectangle.
		param.put("radius", ToolUtils.GetDistance(bounds.southwest.latitude,
				bounds.southwest.longitude, bounds.northeast.latitude,
				bounds.northeast.longitude));
		return param.toJSONString();
	}

	// 获取车辆成功
	public void initOverCars(JSONObject data) {
		Log.v(LTAG, "获取矩形内车辆成功");
		try {
			// Removes the previous markers first, so each reply fully replaces the drawn set; if
			// the reply has no cars array, the exception is only printed and the map stays empty.
			mBaiduMap.clear();
			Bitmap bitmap = small(getActivity(), R.drawable.home_truck_dz, 0.8f);
			BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bitmap);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			JSONArray carList = data.getJSONArray("cars");
			if (carList.size() != 0) {
				for (int i = 0; i < carList.size(); i++) {
					JSONObject object = (JSONObject) carList.get(i);
					LatLng ll = new LatLng(object.getDoubleValue("lat"),
							object.getDoubleValue("lon"));
					OverlayOptions oo = new MarkerOptions().icon(bd).position(
							ll);
					mBaiduMap.addOverlay(oo);
					builder = builder.include(ll);
				}
			}
			// Fits every returned car into the view's current pixel size.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(
					builder.build(), mMapView.getWidth(), mMapView.getHeight());
			mBaiduMap.animateMapStatus(u);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		Log.v(LTAG, "===onResume===");
		// Registered on each resume so onMapDrawFrame keeps bounds current; onDestroy removes it.
		mBaiduMap.setOnMapDrawFrameCallback(this);
		mMapView.onResume();
		// Returning to the screen refetches at once instead of waiting for the ticker.
		if (bounds != null) {
			getCars(bounds, MainActivity.cars);
		}
		super.onResume();

	}

	@Override
	public void onPause() {
		Log.v(LTAG, "===onPause===");
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Blocks touch-driven requests after stopping; a reply that comes later does not re-arm,
		// because isResumed is then false.
		netFlag = false;
		if (threadTime != null) {
			stoptimethread();
		}
		Log.v(LTAG, "===onStop===" + netFlag);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.v(LTAG, "===onDestroy===");
		// Location updates are stopped before the map is destroyed, and nulling mMapView makes any
		// late fix return early.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mBaiduMap.setOnMapDrawFrameCallback(null);
		mMapView.onDestroy();
		mMapView = null;
		if (threadTime != null) {
			stoptimethread();
		}
		super.onDestroy();
	}

	/** 定位SDK监听函数 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Each fix starts a reverse geocode, so address tracks the most recent position.
			getAddress(ll);
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17);
				mBaiduMap.animateMapStatus(u);
			} else {
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	@Override
	public void startOpen() {
		// The snapshot arrives asynchronously; the live map is hidden only once the image is in
		// place, and endClose undoes the swap.
		mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				mapSnapshot.setImageBitmap(snapshot);
				mapSnapshot.setVisibility(View.VISIBLE);
				mMapView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void endOpen() {

	}

	@Override
	public void startClose() {

	}

	@Override
	public void endClose() {
		mMapView.setVisibility(View.VISIBLE);
		mapSnapshot.setVisibility(View.GONE);
		mapSnapshot.setImageBitmap(null);
	}

	@Override
	public void onMapDrawFrame(GL10 gl, MapStatus drawingMapStatus) {
		LatLngBounds mbounds = drawingMapStatus.bound;
		// Only the first frame starts a request; later frames just track the rectangle for the
		// touch and ticker paths.
		if (bounds == null) {
			bounds = mbounds;
			getCars(bounds, MainActivity.cars);

		} else {
			bounds = mbounds;
		}
		// Set again on every frame, replacing the previous listener with the same behaviour.
		mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent mv) {
				if (mv.getAction() == MotionEvent.ACTION_UP) {
					// On finger lift the pending tick is cancelled, and cars for the new rectangle
					// are requested only if the last reply has already arrived.
					stoptimethread();
					if (netFlag) {
						getCars(bounds, MainActivity.cars);
					}
				}
			}
		});
	}

	/**
	 * Counts seconds and posts TIME_REFRESH once, when the count reaches 9; after that it keeps
	 * sleeping without sending until stopThread clears the flag.
	 */
	class TimeThread implements Runnable {

		/**
		 * Volatile because stopThread writes it on the main thread while run reads it on the
		 * worker thread.
		 */
		volatile boolean flag = true;
		int seconds = 0;

		@Override
		public void run() {
			while (flag) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				seconds++;
				if (seconds == 9) {// 9s后过期刷新
					Message msg = new Message();
					msg.what = TIME_REFRESH;
					handler.sendMessage(msg);
				}
			}
		}

		/**
		 * 停止线程
		 */
		public void stopThread() {
			flag = false;
			seconds = 0;
		}

		/**
		 * 启动线程
		 */
		public void updateThread() {
			flag = true;
		}
	}
}
