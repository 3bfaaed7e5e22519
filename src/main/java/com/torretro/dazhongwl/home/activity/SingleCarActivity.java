/*
 * Runs the waiting screen shown after a truck order is placed. It shows a Baidu map centred on the
 * user's position, with nearby trucks drawn as markers, a line counting notified trucks and a
 * seconds counter. Order ids and the starting seconds come in the launch intent, and push
 * broadcasts update the count, report that a truck accepted, or report that none did. A background
 * runnable ticks the counter once a second and posts to the main-thread handler, which also closes
 * the screen, stores a resent order and shows the cancel-confirm dialog, each keyed by message
 * code. Map draw frames and touch releases drive requests for the trucks inside the visible area.
 */
package com.torretro.dazhongwl.home.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.jpush.MyReceiver;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.slidingmenu.activity.NowCarRecordActivity;
import com.torretro.dazhongwl.utils.MyDateUtils;
import com.torretro.dazhongwl.utils.ToolUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * 订车页面
 * 
 */
public class SingleCarActivity extends BaseActivity implements
        BaiduMap.OnMapDrawFrameCallback {

    private MapView bmapview;
    private RelativeLayout sc_display;
    public ImageView sc_cancel;
    private Button sc_cancelOrder;
    public ImageView sc_img; // 订车正常的图片
    public TextView sc_carNum; // 显示车辆数目
    private TextView sc_outTime; // 显示时间

    private static final String LTAG = SingleCarActivity.class.getSimpleName();
    /**
     * Time in milliseconds of the last back press that showed the hint; starting at 0 makes the
     * first press always show it.
     */
    private long exitTime = 0;
    private BaiduMap mBaiduMap;
    LocationClient mLocClient;
    private WaitingDataFromRemote dataFromRemote;
    private SharedPreferences sp;
    /**
     * Latest visible map rectangle, overwritten on every draw frame; it stays null until the first
     * frame, and that null is what triggers the first truck request.
     */
    LatLngBounds bounds; // 获取地图边界矩形
    /**
     * Ids of the current order as a JSON array; the first element is matched against push messages
     * and the whole array is sent when cancelling.
     */
    private JSONArray orderArry; // 保存订单号集合
    /**
     * Non-null only while a counter is running; starting and stopping both go through this
     * reference.
     */
    TimeThread threadTime;
    /**
     * First id of orderArry, kept as a string for resending; replaced together with orderArry when
     * a resend reply arrives.
     */
    private String orderId;

    /**
     * Seconds shown in the timer; the timer thread increments it and the resend button resets it
     * on the main thread, hence volatile.
     */
    private volatile int elapsedSeconds = 0;
    /**
     * Dialog offering resend, call and close; built once in init and shown when the counter
     * reaches 600 or a no_car push arrives.
     */
    private Dialog resendDialog;
    private Button sc_resend, sc_exit, sc_tallphone;
    private View resendDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActionBar(0, "订单列表", "速通运行");
        // 初始化百度地图SDK
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialized just above because this layout holds the MapView and is
        // inflated here.
        setContentView(R.layout.single_car_activity);
        // init must run first: initEvent uses the dialog buttons it looks up, and initData writes
        // into text views it finds.
        init();
        initEvent();
        initData();

        // Started after initData so counting continues from the seconds passed in rather than from
        // zero.
        toStartTimeThread();
    }

    /**
     * 接收信息广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Handles order pushes only while the screen is in front, since registration happens in
        // onResume and ends in onPause. Payloads for other orders are ignored by comparing with
        // the first id in orderArry. Any failure, such as absent extras, unparseable JSON or an
        // absent type, lands in the catch and is only logged.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            System.out.println(">>>>>onReceive>>." + action);

            if (action.equals("com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION")) {
                // Any broadcast with this action brings the info panel back, even if the user hid
                // it with sc_cancel.
                if (sc_display.getVisibility() != View.VISIBLE) {
                    sc_display.setVisibility(View.VISIBLE);
                }
                try {
                    message = intent.getExtras().getString("extras");
                    Log.v(LTAG, message);
                    JSONObject data = JSON.parseObject(message);
                        if (orderArry.get(0).equals(data.getString("orderId"))) {
                            // Three types are handled: sendNum updates the count, ok means a truck
                            // accepted, no_car means none did; other types change nothing.
                            if (data.getString("type").equals("sendNum")) {
                                // 显示通知车辆数
                                if (data.containsKey("num")) {
                                    sc_carNum.setText("已通知" + data.getString("num")
                                        + "辆货车");
                                } else {
                                    sc_carNum.setText("已通知0辆货车");
                                }
                            } else if (data.getString("type").equals("ok")) {
                                // 有车接单了
                                stoptimethread();
                                if (resendDialog.isShowing())
                                    resendDialog.dismiss();
                                sc_carNum.setText("你的订单已被接单");
                                sc_img
                                        .setImageResource(R.drawable.single_car_pop_check);
                                // 延迟退出
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs 2000 ms later, giving the user time to see the
                                        // accepted state before the screen finishes and the order
                                        // list opens.
                                        AppActivityManager.getAppManager()
                                                .finishActivity(
                                                        SingleCarActivity.this);
                                        Intent intent = new Intent(
                                                SingleCarActivity.this,
                                                NowCarRecordActivity.class);
                                        startActivity(intent);
                                    }
                                }, 2000);

                            } else if (data.getString("type").equals("no_car")) {
                                // A no_car push stops counting and offers the resend dialog,
                                // showing it only if it is not already visible.
                                stoptimethread();
                                sc_carNum.setText("无人接单");
                                if (!resendDialog.isShowing())
                                    resendDialog.show();
                                toast("订单无人接单");
                            }
                        }
                } catch (Exception e) {
                    Log.v(LTAG, "接收广播数据失败");
                }
            }

        }
    };

    /**
     * 注册广播接收者
     */
    public void registerBoradcastReceiver() {
        // Listens for the single push action that mBroadcastReceiver checks; called from onResume.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter
                .addAction("com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 取消广播接收者
     */
    public void unregisterBoradcastReceiver() {
        // Called from onPause, so each onResume registration is paired with one removal.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: two presses within 2000 ms close the screen through handler code 4.
        // Example: a press at t=5000 shows the hint and stores 5000; a press at t=6500 sends code
        // 4, while one at t=7500 would show the hint again. Other keys get default handling.
        boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        "再按一次返回首页", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
            }
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;

    }

    /**
     * 初始化组件
     */
    private void init() {
        // Order matters: mBaiduMap must be set before fixedPosition, which starts location
        // updates.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        bmapview = (MapView) this.findViewById(R.id.bmapview);
        mBaiduMap = bmapview.getMap();

        sc_display = (RelativeLayout) findViewById(R.id.sc_display);
        sc_cancelOrder = (Button) findViewById(R.id.sc_cancelOrder);
        fixedPosition();// 第一次定位
        sc_cancel = (ImageView) findViewById(R.id.sc_cancel);
        sc_img = (ImageView) findViewById(R.id.sc_img);
        sc_carNum = (TextView) findViewById(R.id.sc_carNum);
        sc_outTime = (TextView) findViewById(R.id.sc_outTime);

        // dialog事件
        resendDialogView = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        // The resend dialog's buttons live in a separately inflated view, which createResendDialog
        // then sets as the dialog content.
        sc_resend = (Button) resendDialogView.findViewById(R.id.sc_resend);
        sc_exit = (Button) resendDialogView.findViewById(R.id.sc_exit);
        sc_tallphone = (Button) resendDialogView.findViewById(R.id.sc_tallphone);

        createResendDialog();
    }

    /**
     * 初始化监听事件
     */
    private void initEvent() {
        // The action-bar right text closes this screen via code 4 and opens the order record list.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 4;
                handler.sendMessage(msg);
                Intent intent = new Intent(SingleCarActivity.this,
                        NowCarRecordActivity.class);
                startActivity(intent);
            }
        });

        sc_resend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Resending resets the notified count and the seconds to 0 before the request; the
                // counter restarts only when the handler receives the reply as code 3.
                resendDialog.dismiss();
                sc_carNum.setText("已通知0辆货车");
                // 重新发送该订单
                elapsedSeconds = 0;
                sc_outTime.setText("用时" + elapsedSeconds + "秒");
                Log.v(LTAG + "重新发送此订单id:", orderId);
                // Code 3 routes the reply to the handler branch that restarts the timer and stores
                // the new order id.
                GetUrlPostData.getUrlData(SingleCarActivity.this, handler,
                        "https://server.example:12015/dzwl_hz/m/order/repeat", RepeatOrderParam(), 3);

            }
        });

        sc_tallphone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ACTION_CALL dials at once without the dialer step and needs the call permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:12345"));
                startActivity(intent);
            }
        });

        sc_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resendDialog.dismiss();
            }
        });

        // 取消订单
        sc_cancelOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 0 cancels directly; the confirm dialog sends type 1 instead.
                cancelOrder(0);
            }
        });

        // 隐藏显示区域
        sc_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the panel's space in the layout; the next push broadcast makes
                // it visible again.
                sc_display.setVisibility(View.INVISIBLE);
                Log.v(LTAG, "隐藏");
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Expects an "order" string array in the extras: element 0 is a JSON array of order ids,
        // element 1 the seconds already elapsed as a decimal string. Absent extras throw here, and
        // a non-numeric time makes Integer.parseInt throw NumberFormatException.
        Bundle bundle = getIntent().getExtras();
        String[] order = bundle.getStringArray("order");
        orderArry = JSON.parseArray(order[0]);
        orderId = orderArry.getString(0);
        String time = order[1];
        sc_carNum.setText("已通知0辆货车");

        // Restores a notified count from pushes MyReceiver already holds for this order; when
        // several entries match, the last one in the list wins.
        if (MyReceiver.data.size() != 0) {
            for (int i = 0; i < MyReceiver.data.size(); i++) {
                JSONObject object = MyReceiver.data.get(i);
                if (object.getString("orderId").equals(orderId)) {
                    sc_carNum.setText("已通知" + object.getString("num") + "辆货车");
                }
            }
        }

        // Capped at 600, so the first tick then reaches 601 and the handler stops the counter and
        // shows the resend dialog. Example: "45" shows 用时45秒, "125" is formatted by
        // MyDateUtils.getSecond(125000), "900" becomes 600.
        elapsedSeconds = Integer.parseInt(time);
        if (elapsedSeconds >= 600)
            elapsedSeconds = 600;
        if (elapsedSeconds < 60)
            sc_outTime.setText("用时" + elapsedSeconds + "秒");
        else
            sc_outTime.setText("用时" + MyDateUtils.getSecond(elapsedSeconds * 1000));

    }

    /**
     * 如下方法需要与MapView生命周期保持一致
     */
    @Override
    protected void onResume() {
        // Set on every resume so draw frames keep reaching onMapDrawFrame; the map view's
        // onResume, onPause and onDestroy follow the activity's.
        mBaiduMap.setOnMapDrawFrameCallback(SingleCarActivity.this);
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

        // With bmapview null, MyLocationListenner returns early, so a fix that still arrives after
        // destruction is dropped.
        bmapview.onDestroy();
        bmapview = null;
        // Ends the counting loop so the background thread stops ticking once the screen is gone.
        stoptimethread();
        super.onDestroy();
    }

    public void showDialog() {
        // Built fresh on each call and not cancelable, so the user must pick one of the two
        // buttons; shown when the handler receives code 5.
        AlertDialog.Builder builder = new AlertDialog.Builder(SingleCarActivity.this)
                .setTitle("提示").setCancelable(false)
                .setMessage("您的订单已经被接单，如果取消将影响您的信用评价，进一步将影响您的使用限制。");
        builder.setPositiveButton("确认取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirmed cancellation sends type 1, unlike the direct cancel button's
                        // 0.
                        cancelOrder(1);
                    }
                });

        builder.setNegativeButton("订单列表",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppActivityManager.getAppManager().finishActivity(
                                SingleCarActivity.this);
                        Intent intent = new Intent(SingleCarActivity.this,
                                NowCarRecordActivity.class);
                        startActivity(intent);

                    }
                });
        builder.create().show();
    }

    /**
     * dialog弹出
     */
    private void createResendDialog() {
        resendDialog = new Dialog(SingleCarActivity.this,
                R.style.transparentFrameWindowStyle);

        resendDialog.setContentView(resendDialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = resendDialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = 0;
        // The y offset equals the screen height and the width matches the parent; the changed
        // attributes take effect through onWindowAttributesChanged below.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示宽度
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 设置显示高度
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        resendDialog.onWindowAttributesChanged(wl);
        // 点击外围不消失
        resendDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Raw extras string of the last push broadcast, used only for logging.
     */
    private String message;

    /**
     * 构造订单取消参数
     * 
     * @param type
     *            取消类型
     * @return
     */
    public String cancelOrderParam(int type) {
        // orderIds carries the whole id array, not just orderId; the phone comes from default
        // preferences under userPhone, empty when unset.
        JSONObject object = new JSONObject();
        object.put("orderIds", orderArry);

        object.put("phone", sp.getString("userPhone", ""));
        object.put("type", type);
        return object.toJSONString();
    }

    /**
     * 构造重新发送订单的参数
     * 
     * @return
     */
    public String RepeatOrderParam() {
        JSONObject object = new JSONObject();
        // Only orderId is sent, so after a resend reply the next resend uses the new id the
        // handler stored.
        object.put("id", orderId);
        return object.toJSONString();
    }

    /**
     * 取消订单
     */
    public void cancelOrder(int type) {
        // The code argument 4 is the same value the handler treats as finishing the screen.
        GetUrlPostData.getUrlData(this, handler, "https://server.example:12015/dzwl_hz/m/order/cancel",
                cancelOrderParam(type), 4);

    }

    /***
     * 定位到我的位置
     */
    public void fixedPosition() {
        // Fixes arrive asynchronously at myListener after start; that listener is a field
        // initialized at construction, so it exists when init calls this.
        Log.v(LTAG, "进入首页自动定位");
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll requests Baidu's latitude and longitude coordinates, the system the map itself
        // uses.
        option.setCoorType("bd09ll"); // 设置坐标类型
        mLocClient.setLocOption(option);
        mLocClient.start();
        Log.v(LTAG, "定位成功");
    }

    /***
     * 定位SDK监听函数 定位监听
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Cleared after the first fix so only that fix zooms; later fixes only pan.
     */
    boolean isFirstLoc = true;// 是否首次定位

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // Skips fixes once onDestroy has set bmapview to null.
            if (location == null || bmapview == null)
                return;
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(0)
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Accuracy is fixed at 0 and direction at 100 degrees, so the marker shows the
            // position but not a real heading.
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // First fix centres and zooms to level 14; later fixes keep the current zoom and only
            // move the centre.
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLngZoom(ll, 14);
                mBaiduMap.animateMapStatus(u);

            } else {
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }

        }

    }

    /**
     * 构造获取车辆参数
     * 
     * @return
     */
    public String carsParam(LatLngBounds bounds, String carType) {
        // Maps the rectangle to a box: southwest gives the minimum latitude and longitude,
        // northeast the maximum.
        JSONObject object = new JSONObject();
        object.put("minLat", bounds.southwest.latitude);
        object.put("minLon", bounds.southwest.longitude);
        object.put("maxLat", bounds.northeast.latitude);
        object.put("maxLon", bounds.northeast.longitude);
        object.put("carType", carType);
        object.put("userType", null);
        return object.toJSONString();

    }

    /**
     * 获取矩形内车辆
     */
    public void getCars(LatLngBounds bounds, String carType) {
        // 请求获取车辆位置信息信息接口
        dataFromRemote = new WaitingDataFromRemote(
                new OnResponseResultListener() {
                    @Override
                    public void onResponseResult(String res) {
                        Log.v(LTAG, res);
                        try {
                            JSONObject data = JSON.parseObject(res);
                            // success 0 means the reply holds cars; any other value shows the
                            // server's msg as a toast.
                            int success = data.getIntValue("success");
                            if (success == 0) {
                                Log.v(LTAG, "获取矩形内车辆成功");
                                // Clearing first means each successful reply replaces all earlier
                                // markers on the map.
                                mBaiduMap.clear();
                                // 构建Marker图标
                                Bitmap bitmap = small(SingleCarActivity.this,
                                        R.drawable.home_truck_dz, 0.8f);

                                // One descriptor, built from the icon scaled by 0.8f through
                                // small, is shared by every marker.
                                BitmapDescriptor bd = BitmapDescriptorFactory
                                        .fromBitmap(bitmap);
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                // 显示全部车辆位置信息
                                JSONArray carList = data.getJSONArray("cars");

                                if (carList.size() != 0) {
                                    for (int i = 0; i < carList.size(); i++) {
                                        JSONObject object = (JSONObject) carList
                                                .get(i);
                                        // 用于控制所有点都能显示在视图上
                                        LatLng ll = new LatLng(object
                                                .getDoubleValue("lat"), object
                                                .getDoubleValue("lon"));
                                        // 将Marker图标添加到地图上
                                        OverlayOptions oo = new MarkerOptions()
                                                .icon(bd).position(ll);
                                        mBaiduMap.addOverlay(oo);
                                        // Each car extends the bounds builder, so the camera move
                                        // below fits all of them inside the map view's current
                                        // width and height.
                                        builder.include(ll);
                                    }
                                }
                                MapStatusUpdate u = MapStatusUpdateFactory
                                        .newLatLngBounds(builder.build(), bmapview.getWidth(),
                                                bmapview.getHeight());
                                mBaiduMap.animateMapStatus(u);
                            } else {
                                Toast.makeText(SingleCarActivity.this,
                                        data.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Log.v(LTAG, "获取车辆错误");
                        }
                    }
                });
        // The area is sent as its centre plus a radius from ToolUtils.GetDistance between the
        // southwest and northeast corners; both callers here pass a null carType.
        JSONObject object = new JSONObject();
        object.put("carType", carType);
        object.put("lat", bounds.getCenter().latitude);
        object.put("lon", bounds.getCenter().longitude);
        object.put("userType", null);
        object.put("radius", ToolUtils.GetDistance(bounds.southwest.latitude,
                bounds.southwest.longitude, bounds.northeast.latitude,
                bounds.northeast.longitude));
        dataFromRemote
                .execute("https://server.example:12015/dzwl_hz/m/order/nearby", object.toJSONString());
    }

    @Override
    public void onMapDrawFrame(GL10 arg0, MapStatus mapStatus) {
        // bounds发生改变
        LatLngBounds mbounds = mapStatus.bound;
        // The first frame has no earlier rectangle, so it triggers the initial truck request for
        // what is on screen.
        if (bounds == null) {
            bounds = mbounds;
            getCars(bounds, null);
        }

        // Updated on every frame so the touch listener below always requests the rectangle
        // currently drawn.
        bounds = mbounds;
        // Replaced on each frame; a request is made when a touch lifts, after a drag or tap ends.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent me) {
                // 触摸事件弹起时候获取
                if (me.getAction() == MotionEvent.ACTION_UP) {
                    getCars(bounds, null);
                }
            }
        });

    }

    /**
     * 获取通知车辆成功后的时间计时
     */
    public void toStartTimeThread() {
        Log.v(LTAG, "开启线程");
        // The null check keeps one counter running; calls while one runs do nothing.
        if (threadTime == null) {
            threadTime = new TimeThread();
            new Thread(threadTime).start();
        }
    }

    public void stoptimethread() {
        Log.v(LTAG, "关闭线程");
        // Clearing the reference lets a later toStartTimeThread create a fresh runnable and
        // thread.
        if (threadTime != null) {
            threadTime.stopThread();
            threadTime = null;
        }
    }

    class TimeThread implements Runnable {
        volatile boolean flag = true;// 线程控制初始为true

        @Override
        public void run() {
            // flag is checked only at the top, so after stopThread the pass in progress still
            // finishes its sleep, increment and post before the loop ends.
            while (flag) {
                try {
                    // Sleeping before incrementing makes the first tick arrive one second after
                    // start.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                elapsedSeconds++;
                Message msg = new Message();
                msg.what = 1;
                // The boxed value is read back as an Integer in the handler's code 1 branch.
                msg.obj = elapsedSeconds;
                handler.sendMessage(msg);
            }

        }

        public void adapterThread() {
            Log.v(LTAG, "继续线程");
            flag = true;
        }

        public void stopThread() {
            flag = false;
        }

    }

    /**
     * Created on the main thread, so messages from the timer thread and network helpers are
     * handled there and may touch views. Codes: 1 timer tick, 2 ignored, 3 resend reply, 4 close
     * the screen, 5 cancel-confirm dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                int num = (Integer) msg.obj;
                // Example: 45 shows 用时45秒, 59 is still seconds only, 60 to 599 go through
                // MyDateUtils.getSecond in milliseconds; 600 or more stops counting and opens the
                // resend dialog if it is closed.
                if (num < 600) {
                    if (num < 60) {
                        sc_outTime.setText("用时" + num + "秒");
                    } else {
                        sc_outTime.setText("用时" + MyDateUtils.getSecond(num * 1000));
                    }
                } else {
                    stoptimethread();
                    if (!resendDialog.isShowing())
                        resendDialog.show();
                }
            } else if (msg.what == 2) {
                // 不做处理
            } else if (msg.what == 3) {
                // The timer restarts before parsing, so it runs even if the reply cannot be read.
                toStartTimeThread();
                try {
                    // Expects a JSONObject with an id; the old ids are replaced by a one-element
                    // array holding it, so later cancels and push matching use the new order. On
                    // failure the previous ids stay.
                    JSONObject reData = (JSONObject) msg.obj;
                    JSONArray resOrder = new JSONArray();
                    resOrder.add(reData.getString("id"));
                    orderArry = resOrder;
                    orderId = orderArry.getString(0);
                } catch (Exception e) {
                    Log.v(LTAG, "重新提交订单数据错误");
                }

            } else if (msg.what ==4) {
            	// Hides the panel before finishing through AppActivityManager.
            	if(sc_display.getVisibility() ==View.VISIBLE){
            		sc_display.setVisibility(View.GONE);
            	}
            	AppActivityManager.getAppManager().finishActivity(SingleCarActivity.this);
            } else if(msg.what==5){
            	// 弹出是否取消提示
            	showDialog();
            }
        };
    };
}
