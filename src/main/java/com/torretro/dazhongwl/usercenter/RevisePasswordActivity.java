/*
 * Changes the password of the phone number stored under "userPhone". The screen shows that number,
 * checks the three password fields and posts the phone, the new password and a hashed old
 * password. A reply with what 1 reports success, opens the login screen and closes the other
 * activities through the activity manager, so the user must sign in again.
 */
package com.torretro.dazhongwl.usercenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.utils.PasswordUtil;

public class RevisePasswordActivity extends BaseActivity{

	private Button rp_submit;
	private TextView rpPhone; 
	private EditText rp_old_Password,rp_Password,rp_new_Password;
	/**
	 * Default shared preferences; the phone that is shown and sent is read from here once, in
	 * initData.
	 */
	private SharedPreferences sp;
	
	private String phone;
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(R.drawable.left_arrow, 0, "修改密码");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.revise_password_activity);
		init();
		initEvent();
		// initData needs sp and rpPhone, which init sets, so these calls must keep this order.
		initData();
	}

	public String getPasswordParam() {
		JSONObject param = new JSONObject();
		param.put("phone", phone);
		param.put("password", newPassword);
		// Only the old password goes through PasswordUtil.Md5Enerate; the new one is sent as
		// typed.
		param.put("oldPassword", PasswordUtil.Md5Enerate(oldPassword, true));
		return param.toJSONString();
	}

	public void getPostData() {
		GetUrlPostData.getUrlData(RevisePasswordActivity.this, handler,
				"https://api.service.example:12015/app_hz/nm/user/password", getPasswordParam(), 1);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only what 1 is handled; any other code is ignored here.
			switch (msg.what) {
			case 1:
				toast("密码修改成功");
				Intent intent = new Intent(RevisePasswordActivity.this, LoginActivity.class);
				startActivity(intent);
				AppActivityManager.getAppManager().finishAllActivity();
				break;
			}
		}
	};
	
	private void initData() {
		// Returns empty when no number was saved, and in that case an empty phone is sent.
		phone = sp.getString("userPhone", "");
		rpPhone.setText(phone);
	}
	
	
	private void initEvent() {
		rp_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				oldPassword = rp_old_Password.getText().toString().trim();
				newPassword = rp_Password.getText().toString().trim();
				confirmPassword = rp_new_Password.getText().toString().trim();
				if (TextUtils.isEmpty(oldPassword)) {
					toast("输入旧密码");
				} else if (TextUtils.isEmpty(newPassword)) {
					toast("输入新密码");
				} else if (TextUtils.isEmpty(confirmPassword)) {
					toast("输入新密码");
				} else if (newPassword.equals(confirmPassword)) {
					getPostData();
				} else {
					toast("两次密码不同");
				}
			}
		});
	}

	private void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		rpPhone = (TextView) findViewById(R.id.rpPhone);
		rp_old_Password = (EditText) findViewById(R.id.rp_old_Password);
		rp_Password = (EditText) findViewById(R.id.rp_password);
		rp_new_Password = (EditText) findViewById(R.id.rp_new_password);
		rp_submit = (Button) findViewById(R.id.rp_submit);
	}
}
