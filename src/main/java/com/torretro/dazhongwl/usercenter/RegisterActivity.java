/*
 * Registers a new account by phone number in two network steps. Tapping the code button first
 * checks the number, then requests an SMS code; submitting sends the phone, code and password.
 * Replies arrive on one Handler, keyed by what-codes that match the last argument of each
 * GetUrlPostData call: 3 means the check passed, 4 that the code was sent, 2 that registration
 * succeeded. What 1 carries countdown ticks from a background TimeThread. The phone used for the
 * code request is kept in a field, so submission can require the same number, and on success it is
 * saved under "userPhone".
 */
package com.torretro.dazhongwl.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;

public class RegisterActivity extends BaseActivity {

	private static final String LTAG = RegisterActivity.class.getSimpleName();

	private TextView btnCode;
	private EditText rgCode, rgPassword, rgPhone;

	private String phone;

	/**
	 * Editor on the default shared preferences; it is written only after a successful
	 * registration.
	 */
	private SharedPreferences.Editor editor;// 存取

	/**
	 * Holds the parsed verification code, where 0 also means "not entered", so a typed code such
	 * as "0" or "000" is treated as missing.
	 */
	private int code = 0;
	private TextView rg_getFreightProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "注册");// 初始化标题
		setContentView(R.layout.register);
		// These must run after setContentView, and initEvent must run after initView because it
		// attaches listeners to the views found there.
		init();
		initView();
		initEvent();
	}

	private void init() {// 得到手机号码等相关信息
		editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		rg_getFreightProtocol = (TextView)findViewById(R.id.rg_getFreightProtocol);
	}

	private void initEvent() {// 添加监听事件
		btnCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.v(LTAG, "正在获取验证码按钮");
				String edPhone = rgPhone.getText().toString().trim();
				// The number is remembered even when it fails the check below, so a later submit
				// compares against whatever was last typed here.
				phone = edPhone;
				// Accepts exactly eleven ASCII digits, e.g. "13800000000"; surrounding spaces were
				// already trimmed.
				if (edPhone.length() == 11 && edPhone.matches("[0-9]+")) {
					Log.v(LTAG, "正在获取验证码");
					GetUrlPostData.getUrlData(RegisterActivity.this, handler,
							"https://api.service.example:12015/app_hz/nm/user/verphone",
							getPhoneParam(), 3);
				} else {
					toast("请输入正确的手机号码");
				}
			}
		});

		rg_getFreightProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this, UserRegistrationProtocol.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its loop ends instead of running out the full minute after the
		// screen closes.
		reRegister();
	}

	private void initView() { // 初始化控件
		rgCode = (EditText) findViewById(R.id.rgCode);
		rgPassword = (EditText) findViewById(R.id.rgPassword);
		rgPhone = (EditText) findViewById(R.id.rgPhone);
		btnCode = (TextView) findViewById(R.id.get_code);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 跟新text的显示
			if (msg.what == 1) {
				// A tick value of 0 marks the end of the countdown, so the button is re-enabled
				// for another request.
				if (msg.obj.toString().equals("0")) {
					btnCode.setEnabled(true);
					btnCode.setText("重新获取");
					btnCode.setBackgroundResource(R.drawable.btn_achieve_code);
				} else {
					btnCode.setText(msg.obj.toString());
				}
				// 跳转
			} else if (msg.what == 2) {
				// Saves the number the code was requested for; the password screens read it back
				// under the same key.
				editor.putString("userPhone", phone);
				editor.commit();
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				AppActivityManager.getAppManager().finishActivity();
			} else if (msg.what == 3) { // 手机号校验通过后获取验证码
				// The number check succeeded, so the code is now requested for the same stored
				// phone, and its reply comes back as what 4.
				GetUrlPostData.getUrlData(RegisterActivity.this, handler,
						"https://api.service.example:12015/app_hz/nm/sCode/get", getPhoneParam(), 4);
			} else if (msg.what == 4) { // 获取验证码
				// The button stays disabled until the countdown posts its 0 tick.
				btnCode.setEnabled(false);
				btnCode.setBackgroundResource(R.drawable.btn_achieve_code_select);
				toStartTimeThread();
				toast("获取验证码成功");
			}
		}
	};

	public void goRegister(View v) { // 开始注册
		Log.v(LTAG, "正在进行注册验证...");
		String edPhone = rgPhone.getText().toString().trim();
		String edCode = rgCode.getText().toString().trim();
		String edPassword = rgPassword.getText().toString().trim();
		if (edCode.equals("")) {
			code = 0;
		} else {
			code = Integer.parseInt(edCode);
		}
		if (TextUtils.isEmpty(edPhone)) {
			toast("请输入手机号码");
		} else if (TextUtils.isEmpty(phone)) {
			toast("请获取验证码");
		} else if (edPhone.length() == 11 && edPhone.matches("[0-9]+") && phone.equals(edPhone)) {
			if (code == 0) {
				toast("请输入验证码");
			} else if (edPassword.length() < 6) {
				toast("请输入6位以上的密码...");
			} else {
				Log.v(LTAG, "正在提交信息");
				GetUrlPostData.getUrlData(RegisterActivity.this, handler,
						"https://api.service.example:12015/app_hz/nm/user/register", registerParam(), 2);
			}
		} else {
			// Ends the running countdown but leaves the stored phone, so only a fresh code request
			// for the new number passes the check above.
			reRegister();
			toast("你已更换注册手机号码,请重新获取验证码...");
		}
	}

	// ******************************** 参数处理 ****************************//

	// 检查手机号是否已被注册
	public String getPhoneParam() {
		JSONObject param = new JSONObject();
		param.put("phone", phone);
		return param.toJSONString();
	}

	// 开始注册
	public String registerParam() {
		// Reads the fields again rather than using the remembered phone; goRegister has already
		// checked that the two match.
		String edPhone = rgPhone.getText().toString().trim();
		String edCode = rgCode.getText().toString().trim();
		String edPassword = rgPassword.getText().toString().trim();
		JSONObject param = new JSONObject();
		param.put("phone", edPhone);
		param.put("code", edCode);
		param.put("password", edPassword);
		return param.toJSONString();
	}

	// ********************************************************************//
	TimeThread threadTime;

	// 重新获取验证码线程开启
	public void toStartTimeThread() {
		threadTime = new TimeThread();
		// The button is disabled before this runs, which keeps a second tap from starting another
		// countdown.
		new Thread(threadTime).start();
	}

	// 停止获取验证码的线程
	public void reRegister() {
		if (threadTime != null) {
			threadTime.stopThread();
		}
	}

	// 获取验证码线程，倒计时
	class TimeThread implements Runnable {
		/**
		 * Declared volatile so a write from stopThread on the UI thread is seen by the loop on the
		 * worker thread.
		 */
		volatile int i = 60;

		@Override
		public void run() {
			// Posts 60, 59, … 0, one per second, so 61 ticks in all; the first arrives a second
			// after start.
			while (i >= 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = i;
				handler.sendMessage(msg);
				i--;
			}
		}

		public void stopThread() {
			// Forcing 0 makes the loop normally post one last 0 tick, which the handler treats as
			// the end of the countdown, and then exit.
			i = 0;
		}
	}
}
