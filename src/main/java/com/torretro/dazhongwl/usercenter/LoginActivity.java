/*
 * Login screen: goLogin validates the typed phone and password and posts them with the password
 * hashed. On a reply with what 1, the handler stores the credentials and opens MainActivity.
 * getLoginParam must run before that reply, since it fills passwordMd5, the value the handler
 * saves.
 */
package com.torretro.dazhongwl.usercenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.home.MainActivity;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.utils.Constant;
import com.torretro.dazhongwl.utils.PasswordUtil;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity {

	private static final String LTAG = LoginActivity.class.getSimpleName();
	private EditText login_phone, login_pass;//手机号，密码
	private String phone;
	private String passwordMd5;
	private TextView updatePassword;//忘记密码
	private String password;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "登录");
		setContentView(R.layout.login);
		initView();
		initEvent();
	}

	private void initEvent() {
		updatePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,UpdatePasswordActivity.class);
				Bundle bundle = new Bundle();
				// UpdatePasswordActivity receives key 0 in its extras when it is opened from this
				// screen.
				bundle.putInt("key",0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * 获取手机号和密码
	 */
	private void initData() {
		phone = login_phone.getText().toString().trim();
		password = login_pass.getText().toString().trim();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		updatePassword = (TextView) findViewById(R.id.updatePassword);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_pass = (EditText) findViewById(R.id.login_pass);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Persists the login flag, phone and hashed password so the launch screen can log
				// in again without typing. commit writes synchronously before MainActivity starts.
				editor.putBoolean("isLogin",true);
				editor.putString("userPhone", phone);
				editor.putString("userPassword", passwordMd5);
				editor.commit();
				Constant.password = passwordMd5;
				Constant.phone = phone;
				Log.v(LTAG, "登录成功");
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				break;
			}
		};
	};

	/**
	 * 获取登陆需要的参数，密码需要做加密处理
	 */
	public String getLoginParam() {
		// Stores the hash in passwordMd5 as a side effect; only the hash, never the typed
		// password, goes into the request.
		passwordMd5 = PasswordUtil.Md5Enerate(password, true);
		JSONObject param = new JSONObject();
		param.put("phone", phone);
		param.put("password", passwordMd5);
		return param.toJSONString();
	}

	/**
	 * 去登陆
	 */
	public void goLogin(View view) {
		initData();
		Log.v(LTAG, "正在登录..." + phone);
		// Requires exactly 11 digits after trimming: 12345678901 passes, but 1234567890 or
		// 123-4567-890 is refused. The password only has to be non-empty.
		if (phone.length() == 11 && phone.matches("[0-9]+")) {
			if(password.equals("")) {
				toast("请输入密码...");
			}else {
				// Uses what 1, the only case the handler acts on, so any other reply code is
				// ignored here.
				GetUrlPostData.getUrlData(this, handler, "https://api.backend.example:12015/app/nm/login", getLoginParam(), 1);
			}
		} else {
			toast("请输入正确的手机号码.");
		}
	}

}
