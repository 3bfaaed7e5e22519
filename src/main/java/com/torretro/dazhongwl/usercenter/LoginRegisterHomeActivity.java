/*
 * Launch screen that loads system dictionary data, then either logs in automatically with stored
 * credentials or shows the login and register entry. onCreate requests the data as BASE_DATA. The
 * handler copies protocol texts and the notice link into Constant and hands the whole list to
 * MyApplication. When isLogin is stored as true, it then posts the saved phone and hashed password
 * as LOGIN. baseDataLoaded keeps the entry hidden until the dictionary has arrived.
 */
package com.torretro.dazhongwl.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.jpush.android.api.InstrumentedActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.home.MainActivity;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.utils.Constant;

/**
 * 登陆注册前界面
 */
public class LoginRegisterHomeActivity extends InstrumentedActivity {
	private static final String LTAG = LoginRegisterHomeActivity.class.getSimpleName();
	private MyApplication app;
	private final static int ERROR = 0;//网络错误
	private final static int LOGIN = 1;//登陆
	private final static int BASE_DATA = 2;//基础数据		 
	private final static int NO_NETWORK = 6;// 没有网络
	private boolean baseDataLoaded = false;//基础数据是否已加载，加载后才显示登陆注册入口
	SharedPreferences sp;
	private LinearLayout lr_login;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Overriding dispatchMessage rather than handleMessage handles every message here
		// directly, including ones that carry a callback.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				// Clears the stored login flag so the next launch does not try auto-login again,
				// then sends the user to LoginActivity.
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isLogin", false);
				editor.commit();
				if(baseDataLoaded) {
					lr_login.setVisibility(View.VISIBLE);
				}
				Intent intent = new Intent(LoginRegisterHomeActivity.this,LoginActivity.class);
				startActivity(intent);
				break;
			case LOGIN:
				// Restores the stored phone and already-hashed password into Constant, the same
				// fields LoginActivity sets on a manual login.
				Constant.phone = sp.getString("userPhone", "");
				Constant.password = sp.getString("userPassword", "");
				startActivity(new Intent(LoginRegisterHomeActivity.this,MainActivity.class));
				break;
			case NO_NETWORK:
				if(baseDataLoaded) {
					lr_login.setVisibility(View.VISIBLE);
				}
				break;
			case BASE_DATA:
				baseDataLoaded = true;
				JSONObject baseData = (JSONObject) msg.obj;
				// Only protocol entries with one of four known dictName values, plus the notice
				// entry, are copied into Constant. All entries still reach MyApplication, where
				// UserGradeActivity reads the grade ones.
				JSONArray dictValues = baseData.getJSONArray("data");
				for(int i = 0;i < dictValues.size();i++) {
					JSONObject dictEntry = dictValues.getJSONObject(i);
					if(dictEntry.getString("dictType").equals("协议")) {
						if(dictEntry.getString("dictName").equals("对外隐私政策")) {
							Constant.foreign_policy = dictEntry.getString("dictValue");
						}else if(dictEntry.getString("dictName").equals("车辆驾驶员守则")) {
							Constant.driver_code = dictEntry.getString("dictValue");
						}else if(dictEntry.getString("dictName").equals("软件平台服务使用说明")) {
							Constant.software_instructions = dictEntry.getString("dictValue");
						}else if(dictEntry.getString("dictName").equals("软件许可及服务协议")) {
							Constant.licensing_services = dictEntry.getString("dictValue");
						}
					}else if(dictEntry.getString("dictType").equals("大众公告明细")) {
						Constant.notice_url = dictEntry.getString("dictValue");
					}
				}
				app.setDictValues(dictValues);
				// Auto-login runs only when an earlier successful login left isLogin true.
				if(sp.getBoolean("isLogin", false)) {
					GetUrlPostData.getUrlData(handler, "https://api.backend.example:12015/app/nm/login", loginParam(), LOGIN);
				}else{
					if(baseDataLoaded) {
						lr_login.setVisibility(View.VISIBLE);
					}
				}
			default:
				break;
			}
		};
	};
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置该activity全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		AppActivityManager.getAppManager().addActivity(this);
		setContentView(R.layout.login_register_home);
		app = (MyApplication) getApplication();
		lr_login = (LinearLayout) findViewById(R.id.lr_login);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initEvent();
		// Sends no parameters; the BASE_DATA case casts msg.obj to a JSONObject and expects a data
		// array inside it.
		GetUrlPostData.getUrlData(this,handler, "https://api.backend.example:12015/app/nm/sys/data", "" ,BASE_DATA);
	}
	
	public String loginParam() {
		JSONObject param = new JSONObject();
		param.put("phone", sp.getString("userPhone", ""));
		// Sends the stored hash as is, since LoginActivity already hashed it before saving;
		// hashing it again here would send a different value.
		param.put("password", sp.getString("userPassword", ""));
		return param.toJSONString();
	}

	/**
	 * 登陆注册事件
	 */
	private void initEvent() {
		// 登陆事件
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转登陆界面
				Intent intent = new Intent(LoginRegisterHomeActivity.this,LoginActivity.class);
				startActivity(intent);
				
			}
		});
		// 注册事件
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转注册界面
				Intent intent = new Intent(LoginRegisterHomeActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
	}


}
