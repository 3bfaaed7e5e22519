/*
 * Lets the user pick an address for one entry of the shared list in MyApplication, either from a
 * Baidu map or from a keyword search. Each location fix moves the map and reverse-geocodes the
 * point, and the resulting POIs fill ra_lv through AddressAdapter. When a touch on the map ends,
 * the current map center is reverse-geocoded. Typing in the search box hides the map area and runs
 * a city POI search. All three result paths replace the shared poiInfos field that the adapter
 * reads. Tapping a row writes that POI's address and coordinates into the entry at entryIndex and
 * closes the screen.
 */
package com.torretro.dazhongwl.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapDrawFrameCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.manager.AppActivityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("ShowToast")
public class ReceivAddressActivity extends BaseActivity implements
		OnMapDrawFrameCallback, OnGetPoiSearchResultListener {
	private static final String LTAG = ReceivAddressActivity.class
			.getSimpleName();
	private AutoCompleteTextView search;
	private Context context;
	MapView bmapview;
	private ListView ra_lv;
	private PoiSearch mPoiSearch = null;
	private ArrayAdapter<String> sugAdapter = null;
	LocationClient mLocClient;
	/**
	 * One listener instance is registered with every LocationClient that fixedPosition creates, so
	 * fixes keep reaching the same handler after a re-locate.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	BaiduMap mbaidumap;
	/**
	 * The first fix zooms the map to level 17; later fixes only pan, so a zoom the user chose is
	 * kept.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	BitmapDescriptor mCurrentMarker;
	private MyApplication app;
	private List<Map<String, HashMap<String, String>>> list;
	Map<String, String> person = new HashMap<String, String>();
	Map<String, String> address = new HashMap<String, String>();
	/**
	 * Index into list taken from the "position" extra; a row click writes into
	 * list.get(entryIndex).
	 */
	int entryIndex;
	private AddressAdapter adapter;
	/**
	 * Null until the first result arrives; the adapter reports zero rows while it is null.
	 */
	private List<PoiInfo> poiInfos;
	/**
	 * Refreshed on every drawn frame and read when a map touch ends.
	 */
	LatLng centerLatLng = null;

	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.receiv_address_gcoding);
	private RelativeLayout dis_bmapview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		initActionBar(R.drawable.left_arrow, 0, "选择地址");
		// The Baidu map SDK has to be initialized before setContentView inflates the layout that
		// contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiv_address_activity);
		// init must run before initData, which reads app, and before hideZoomControls and setPositionIcon,
		// which use the map views init looks up.
		init();
		initData();
		// initEvent uses search, dis_bmapview and mPoiSearch, which init set up.
		initEvent();
		hideZoomControls();
		// Starts location; fixes are handled by myListener, which needs the adapter that initData
		// created.
		fixedPosition();
		setPositionIcon();
	}

	private void initEvent() {
		// 重新定位
		findViewById(R.id.ra_mapMarker).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						fixedPosition();
					}
				});
		// 文本框变化时监听,变化时显示隐藏地图
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Clearing the text shows the map again. Any other text hides it and starts a new
				// search in the fixed city "上海" on every change.
				if (cs.length() <= 0) {
					dis_bmapview.setVisibility(View.VISIBLE);
				} else {
					dis_bmapview.setVisibility(View.GONE);
					// Results arrive asynchronously in onGetPoiResult.
					mPoiSearch
							.searchInCity(new PoiCitySearchOption()
									.city("上海").keyword(
											cs.toString()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		list = app.getList();
		adapter = new AddressAdapter();
		// getExtras() must be non-null; if the "position" key is missing, getInt returns 0.
		entryIndex = this.getIntent().getExtras().getInt("position");
	}

	private void init() {
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		search = (AutoCompleteTextView) this.findViewById(R.id.search);
		search.setAdapter(sugAdapter);
		app = (MyApplication) getApplication();
		context = getApplicationContext();
		bmapview = (MapView) findViewById(R.id.bmapview);
		mbaidumap = bmapview.getMap();
		dis_bmapview = (RelativeLayout) findViewById(R.id.dis_bmapview);
		// 地址列表
		ra_lv = (ListView) findViewById(R.id.ra_lv);
	}

	// 取消放大缩小按钮
	private void hideZoomControls() {
		// Finds the first direct child of the MapView that is a ZoomControls and hides it; this
		// requires such a child to exist.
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

	// 自定义定位图标
	public void setPositionIcon() {
		Bitmap bitmap = small(ReceivAddressActivity.this,
				R.drawable.receiv_address_my_marks, 0.5f);
		mCurrentMarker = BitmapDescriptorFactory.fromBitmap(bitmap);
		// The 0.5-scaled bitmap replaces the default icon of the my-location layer enabled in
		// fixedPosition.
		mbaidumap.setMyLocationConfigeration(new MyLocationConfiguration(null,
				true, mCurrentMarker));
	}

	// 百度地图自定位
	public void fixedPosition() {
		Log.v(LTAG, "进入首页自动定位");
		// The my-location layer must be on for setMyLocationData in the listener to draw the
		// marker.
		mbaidumap.setMyLocationEnabled(true);
		// Every call, including the re-locate button, stops the last LocationClient, then builds and
		// starts a new one that reports to the same listener.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// Coordinates are requested as bd09ll so they match the Baidu map's own coordinates.
		mLocClient.setLocOption(option);
		mLocClient.start();
		Log.v(LTAG, "定位成功");
	}

	public void getAddress(LatLng ll) {
		// Each call uses a one-shot GeoCoder that is destroyed inside its own callback once the
		// reverse-geocode result arrives.
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null) {
					Log.v(LTAG, result.getAddress());
					// When no POI list comes back, a toast is shown and the rows already listed
					// stay.
					if (result.getPoiList() == null) {
						toast("抱歉，未找到结果");
					} else {
						poiInfos = result.getPoiList();
						adapter.notifyDataSetChanged();
					}

				}
				// Runs for null results too, so every GeoCoder created here is destroyed after its
				// single callback.
				geoCoder.destroy();
			}

		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
	}

	class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return poiInfos == null ? 0 : poiInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "InlinedApi", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// 每次都重新创建条目视图
			if (true) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.receiv_address_lv_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ra_address = (TextView) convertView
						.findViewById(R.id.ra_address);
				viewHolder.ra_name = (TextView) convertView
						.findViewById(R.id.ra_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the first row's name is red; because every row is freshly inflated, the color
			// cannot carry over to other rows.
			if (position == 0) {
				viewHolder.ra_name.setTextColor(Color.RED);
			}
			final PoiInfo poiInfo = poiInfos.get(position);
			viewHolder.ra_name.setText(poiInfo.name);
			viewHolder.ra_address.setText(poiInfo.address);
			// Choosing a row writes into the existing "address" map of the entry at entryIndex,
			// then closes the screen.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requires the entry to already hold an "address" map.
					list.get(entryIndex).get("address").put(
							"address", poiInfo.address);
					// Stored as "longitude,latitude": longitude 121.5 and latitude 31.2 give
					// "121.5,31.2".
					list.get(entryIndex).get("address")
							.put("latitudeLongitude",
									poiInfo.location.longitude + ","
											+ poiInfo.location.latitude);
					// The same list object is stored back, now holding the edited address map.
					app.setList(list);
					AppActivityManager.getAppManager().finishActivity();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView ra_name;
			TextView ra_address;
		}
	}

	/**
	 * 定位监听
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不再处理新接收的位置
			if (location == null || bmapview == null)
				return;
			// Accuracy is fixed at 0 and direction at 100, so the marker's heading does not follow
			// the device.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(0)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mbaidumap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Every fix starts its own reverse geocode. Its result replaces poiInfos and sets the
			// adapter on ra_lv, which is where the list first gets the adapter. A null POI list
			// shows as zero rows.
			final GeoCoder geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					if (result != null) {
						Log.v(LTAG, result.getAddress());
						poiInfos = result.getPoiList();
						ra_lv.setAdapter(adapter);
					}
					geoCoder.destroy();
				}

				@Override
				public void onGetGeoCodeResult(GeoCodeResult result) {
				}

			});
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
			// The first fix centers the map at zoom level 17; later fixes only move the center.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						17.0f);
				mbaidumap.animateMapStatus(u);
			} else {
				MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLng(ll);
				mbaidumap.animateMapStatus(u2);
			}
		}
	}

	/*
	 * 
	 * Activity 生命周期重写
	 */
	@Override
	public void onResume() {
		// Registers onMapDrawFrame so that centerLatLng tracks the map as it is drawn.
		mbaidumap.setOnMapDrawFrameCallback(this);
		Log.v(LTAG, "===onResume===");
		bmapview.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.v(LTAG, "===onPause===");
		bmapview.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.v(LTAG, "===onDestroy===");
		// 退出时销毁定位
		mLocClient.stop();
		mPoiSearch.destroy();
		bmapview.onDestroy();
		// Nulling the view makes onReceiveLocation ignore fixes that arrive after destruction.
		bmapview = null;
		super.onDestroy();
	}

	@Override
	public void onMapDrawFrame(GL10 gl, MapStatus mapStatus) {
		// Runs on every frame. Both branches assign the same value, so centerLatLng is always the
		// latest drawn center.
		LatLngBounds mbounds = mapStatus.bound;
		if (centerLatLng == null) {
			centerLatLng = mbounds.getCenter();
		} else {
			centerLatLng = mbounds.getCenter();
		}
		// Installed again on every frame, replacing the previous listener. When the finger lifts,
		// the center from the last drawn frame is reverse-geocoded through getAddress.
		mbaidumap.setOnMapTouchListener(new OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					getAddress(centerLatLng);
				}
			}

		});
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Shows either a not-found toast or "name: address" for the detail result.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ReceivAddressActivity.this, "抱歉，未找到结果",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(
					ReceivAddressActivity.this,
					result.getName() + ": " + result.getAddress(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// Search hits replace the POI rows. A null result toasts and keeps the previous rows. The
		// rows appear only once the location callback has set the adapter on ra_lv.
		if (result.getAllPoi() != null) {
			poiInfos = result.getAllPoi();
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
		}
	}
}
