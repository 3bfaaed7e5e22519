/*
 * Resets a password through an SMS code, and the same screen serves as account activation, with
 * the title chosen by the int extra "key". The phone field is prefilled from "userPhone". Tapping
 * the code button requests a code for the typed number, and on the handler's what 2 it starts a
 * one-minute TimeThread countdown, shown on the button through what 1 ticks. Submitting checks
 * that the field still matches the number the code was sent to. It then posts the phone, code and
 * new password through WaitingDataFromRemote, whose listener reads the JSON reply.
 */
package com.torretro.dazhongwl.usercenter;

import android.annotation.SuppressLint;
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
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.GetUrlPostData;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;

public class UpdatePasswordActivity extends BaseActivity {

    private static final String LTAG = UpdatePasswordActivity.class.getSimpleName();

    private EditText up_phone, up_code, up_password, affirm_password;
    private TextView get_code;

    private String phone, upCode, password, affirmPassword;
    /**
     * 0 means no code was entered, so a code that parses to 0 is rejected as missing.
     */
    private int code;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null, so the launching Intent has to carry extras; a key of 0
        // shows the retrieve-password title and any other value the activation title.
        int key = getIntent().getExtras().getInt("key");

        if (key == 0) {
            initActionBar(R.drawable.left_arrow, 0, "找回密码");
        } else {
            initActionBar(R.drawable.left_arrow, 0, "账号激活");
        }

        setContentView(R.layout.update_password);
        initView();
        initEvent();
        // initView must come first, since it sets sp and the views that initData reads.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reRegister();
    }

    private void initData() {
        String savedPhone = sp.getString("userPhone", "");
        Log.v(LTAG, savedPhone + "================");
        // Both branches fill the field, but only a saved non-empty number becomes phone, so with a
        // saved number submission is not stopped by the get-code check.
        if (TextUtils.isEmpty(savedPhone)) {
            up_phone.setText(savedPhone);
        } else {
            up_phone.setText(savedPhone);
            phone = savedPhone;
        }
        // Puts the cursor after the prefilled number.
        up_phone.setSelection(up_phone.length());
    }

    private void initEvent() {
        get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.v(LTAG, "正在获取验证码按钮");
                String edPhone = up_phone.getText().toString().trim();
                // Stored before validation, so an invalid entry replaces the saved number and a
                // later submit falls to the changed-number branch.
                phone = edPhone;
                if (edPhone.length() == 11 && edPhone.matches("[0-9]+")) {
                    Log.v(LTAG, "正在获取验证码");
                    GetUrlPostData.getUrlData(UpdatePasswordActivity.this, handler,
                            "https://api.service.example:12015/app_hz/nm/sCode/get",
                            getPhoneParam(), 2);
                } else {
                    toast("请输入正确的手机号码");
                }
            }
        });
    }

    // 获取验证码的手机号参数
    public String getPhoneParam() {
        JSONObject param = new JSONObject();
        param.put("phone", phone);

        return param.toJSONString();
    }

    private WaitingDataFromRemote dataFromRemote = null;


    private void initView() {
        sp = PreferenceManager.getDefaultSharedPreferences(UpdatePasswordActivity.this);
        up_phone = (EditText) findViewById(R.id.up_phone);
        up_code = (EditText) findViewById(R.id.up_code);
        up_password = (EditText) findViewById(R.id.up_password);
        affirm_password = (EditText) findViewById(R.id.affirm_password);
        get_code = (TextView) findViewById(R.id.get_code);
    }

    private void readInput() {
        upCode = up_code.getText().toString().trim();
        password = up_password.getText().toString().trim();
        affirmPassword = affirm_password.getText().toString().trim();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The countdown posts 0 last, which restores the button for another request.
                if (msg.obj.toString().equals("0")) {
                    get_code.setEnabled(true);
                    get_code.setText("重新获取");
                    get_code.setBackgroundResource(R.drawable.btn_achieve_code);
                } else {
                    get_code.setText(msg.obj.toString());
                }
            } else if (msg.what == 2) {
                // The code was sent, so the button stays disabled until the 0 tick.
                get_code.setEnabled(false);
                get_code.setBackgroundResource(R.drawable.btn_achieve_code_select);
                toStartTimeThread();
                toast("获取验证码成功");
            }
        }
    };

    public void goRegister(View v) { // 提交修改密码
        Log.v(LTAG, "正在进行修改密码...");
        String typedPhone = up_phone.getText().toString().trim();
        readInput();
        if (upCode.equals("")) {
            code = 0;
        } else {
            code = Integer.parseInt(upCode);
        }
        Log.v(LTAG, typedPhone + "," + phone);
        if (TextUtils.isEmpty(typedPhone)) {
            toast("请输入手机号码");
        } else if (TextUtils.isEmpty(phone)) {
            toast("请获取验证码");
        } else if (typedPhone.length() == 11 && typedPhone.matches("[0-9]+") && phone.equals(typedPhone)) {
            if (code == 0) {
                toast("请输入验证码");
            } else if (password.length() < 6) {
                toast("请输入6位以上的密码...");
            } else if (!password.equals(affirmPassword)) {
                toast("两次输入的密码不同");
            } else {
                Log.v(LTAG, "正在提交信息");
                dataFromRemote = new WaitingDataFromRemote(this, new OnResponseResultListener() {
                    @Override
                    public void onResponseResult(String json) {
                        Log.v(LTAG, json);
                        JSONObject object = JSONObject.parseObject(json);
                        // A success of 0 means accepted and 1 a rejection whose text comes in
                        // "msg"; any other value is shown as a connection error.
                        int success = object.getIntValue("success");
                        if (success == 0) { // 发送成功
                            // Stops the countdown before the screen is closed.
                            reRegister();
                            AppActivityManager.getAppManager().finishActivity();
                            Log.v(LTAG, "提交修改信息成功");
                        } else if (success == 1) { // 发送失败
                            toast(object.getString("msg"));
                        } else {
                            toast("服务器链接错误");
                        }
                    }
                });
                // Sends the phone, the code text as typed and the new password without hashing.
                JSONObject param = new JSONObject();
                param.put("phone", phone);
                param.put("code", upCode);
                param.put("password", password);
                dataFromRemote.execute("https://api.service.example:12015/app_hz/nm/user/forget",
                        param.toJSONString());
            }
        } else {
            reRegister();
            toast("你已更换注册手机号码,请重新获取验证码...");
        }
    }

    TimeThread threadTime;

    // 重新获取验证码线程开启
    public void toStartTimeThread() {
        threadTime = new TimeThread();
        new Thread(threadTime).start();
    }

    // 停止获取验证码的线程
    public void reRegister() {
        // Stopping clears neither threadTime nor phone.
        if (threadTime != null) {
            threadTime.stopThread();
        }
    }

    // 获取验证码线程，倒计时
    class TimeThread implements Runnable {
        /**
         * Declared volatile so a write from stopThread on the UI thread is seen by the worker
         * loop.
         */
        volatile int i = 60;

        @Override
        public void run() {
            // Sleeps one second before each tick, so the values 60 down to 0 take about 61
            // seconds.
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
            // Setting 0 makes the loop normally send a final 0 tick and exit, which re-enables the
            // button.
            i = 0;
        }
    }
}
