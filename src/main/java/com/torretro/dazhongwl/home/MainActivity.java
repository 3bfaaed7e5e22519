/*
 * Sets up the home screen as a sliding-menu activity, with the content fragment above and
 * MenuFragment behind. On creation it starts JPush, builds a custom action bar and, if a push
 * registration id is stored, uploads it with the user's phone to the backend. As the menu opens,
 * both canvases are scaled, and every open/close event is passed to the content fragment through
 * SlidListener. The search button opens SearchCarActivity, whose result is turned into the static
 * cars string. A second back press within two seconds exits the app.
 */
package com.torretro.dazhongwl.home;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lidroid.xutils.BitmapUtils;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.home.activity.SearchCarActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.listener.SlidListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends SlidingFragmentActivity {

	private final static String LTAG = MainActivity.class.getSimpleName();
	private ImageView left;// 标题栏左图
	public ImageView right;// 标题栏右图
	private Fragment mContent;
	SlidingMenu sm;
	/**
	 * Read from MyApplication when the car search returns RESULT_OK; stays null until then.
	 */
	public List<JSONObject> carTypes = null;// 选择后的车型
	/**
	 * Static, so other classes can read it without a reference to this activity; for dictName
	 * values "x" and "y" it becomes "x;y".
	 */
	public static String cars = null;// 用于在布局中显示车型 ，如：普轿；豪轿
	SharedPreferences sp;

	private BitmapUtils bitmapUtils;

	private MyApplication app;// 全局变量使用

	public BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化极光推送
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// Must run before the click listeners at the end of onCreate, because it assigns left and
		// right; both ids passed here are nonzero, so both views get assigned.
		initActionBar(R.drawable.home_user, R.drawable.home_search_trunck,
				"大众运行");
		setContentView(R.layout.layout_main);
		initData();
		// The manager finishes its tracked activities before this one is added, so this activity
		// is not among those finished.
		AppActivityManager.getAppManager().finishAllActivity();
		AppActivityManager.getAppManager().addActivity(this);
		// When the main layout already contains menu_frame, the menu is shown inline and a dummy
		// view goes behind with sliding off; otherwise the separate menu_frame layout becomes the
		// sliding panel.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			// add a dummy view
			setBehindContentView(new View(this));
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// set the Above View Fragment

		if (savedInstanceState != null) {
			// Restores the fragment saved under "mContent" in onSaveInstanceState, so a recreated
			// activity keeps its content instead of building a new ContentFragment.
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}
		if (mContent == null) {
			mContent = new ContentFragment();
		}

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		// set the Behind View Fragment

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment()).commit();

		// customize the SlidingMenu
		sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);

		// 菜单背景设置
		sm.setBackgroundImage(R.drawable.home_bgimg);

		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Grows the menu from 0.75 when closed to 1.0 when fully open (0.875 at half
				// open), pivoting at negative half width so it appears to come in from the left.
				final float scale = (float) (0.75 + 0.25 * percentOpen);
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Shrinks the content from 1.0 to 0.75 as the menu opens, pivoting on the left
				// edge at mid-height; at percentOpen 0.4 the scale is 0.9.
				final float scale = (float) (1 - 0.25 * percentOpen);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});

		// Each of the four listeners casts mContent to SlidListener, so any fragment used as
		// content must implement it or the first menu movement throws ClassCastException.
		sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				System.out.println(">>>>close");
				((SlidListener) mContent).startClose();
			}
		});

		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				System.out.println(">>>>closed");
				((SlidListener) mContent).endClose();
			}
		});

		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				System.out.println(">>>>open");
				((SlidListener) mContent).startOpen();
			}
		});

		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				System.out.println(">>>>opened");
				((SlidListener) mContent).endOpen();
			}
		});
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle();
				
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(getApplicationContext(),
						SearchCarActivity.class);
				// Request code 1 is the value onActivityResult checks to recognise the car-search
				// return.
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * 初始化进行初始化一些数据
	 */
	private void initData() {

		// 图片缓存
		bitmapUtils = new BitmapUtils(this);
		app = (MyApplication) getApplication();// 使用全局变量
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The upload runs only when a JPush registration id is stored; it sends the stored phone,
		// that id as channelId, and deviceType "3".
		if(!TextUtils.isEmpty(sp.getString("regId", ""))){
			//注册极光ID
			WaitingDataFromRemote dataFromRemote = new WaitingDataFromRemote(new OnResponseResultListener() {
						
				@Override
				public void onResponseResult(String result) {
					try {
						JSONObject data = JSON.parseObject(result);
						int success = data.getIntValue("success");
						// A success value of 0 means the server accepted the id; any other value
						// shows the server's msg as a toast, and parse errors are only printed.
						if(success == 0){
							Log.v("JPush", "极光唯一标识码上传成功");
						}else {
							Toast.makeText(MainActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
						
				}
			});
			JSONObject parameter = new JSONObject();
			parameter.put("phone", sp.getString("userPhone", ""));
			parameter.put("channelId", sp.getString("regId", ""));
			parameter.put("deviceType", "3");
			dataFromRemote.execute("https://backend.example:12015/dzwl_hz/m/push/sub_channel_id",parameter.toString());
		}
		
		// 设置标签
		Set<String> carTypeTag = new HashSet<String>();
		carTypeTag.add("2");
		// The callback only logs the status code; a failed tag call is not retried.
		JPushInterface.setTags(this, carTypeTag, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.i("JPush_Tag", "Jpush status: " + code);
			}
		});		
	}

	/**
	 * 进行搜索车型，之后在首页的listview中添加相应的车型行
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1 && resultCode == RESULT_OK) {// 说明是从筛选页面返回
			carTypes = app.getCarTypes();
			Log.v("搜索寻车:", carTypes.size() + "");
			cars = "";
			// Joins every dictName with ";" and no trailing separator: three types A, B, C give
			// "A;B;C", and an empty list leaves cars as "".
			for (int i = 0; i < carTypes.size(); i++) {
				if (i < carTypes.size() - 1) {
					cars = cars + carTypes.get(i).getString("dictName") + ";";
				} else {
					cars = cars + carTypes.get(i).getString("dictName");
				}
			}
			Log.v("车型：", cars);

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current content fragment under the key that onCreate reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * 初始化标题栏
	 */
	@SuppressWarnings("deprecation")
	protected void initActionBar(int leftImg, int rightImg, String centerTitle) {
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		View customView = this.getLayoutInflater().inflate(
				R.layout.action_bar, null);
		actionBar.setCustomView(customView);
		// A zero resource id skips that image, leaving the field null.
		if (leftImg != 0) {
			left = (ImageView) customView.findViewById(R.id.actionBar_left_img);
			left.setImageResource(leftImg);
		}
		if (rightImg != 0) {
			right = (ImageView) customView
					.findViewById(R.id.actionBar_right_img);
			right.setImageResource(rightImg);
		}
		if (centerTitle != null) {
			TextView title = (TextView) customView
					.findViewById(R.id.actionbar_title);
			title.setText(centerTitle);
		}
	}
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	long exitTime;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu open, back only closes it. Otherwise, for a press at t, a second press at
		// t+1500 ms exits the app, while one at t+2500 ms shows the toast again and restarts the
		// window.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(sm.isMenuShowing()){
				toggle();
			}else {
				if((System.currentTimeMillis()-exitTime) > 2000){
					Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				}else{
					AppActivityManager.getAppManager().AppExit(getApplicationContext());
				}
			}
			// Returning true consumes the back key, so the default finish does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
