/*
 * Shows the wallet summary: initData posts the stored "userPhone" value as "customerPhone", and a
 * response with "success" equal to 0 goes through the handler to setData. setData shows the coupon
 * count and the available points from "myBagOtherRet". couponsNum is shared state between setData
 * and the coupon row listener, which opens MyExcellentCostActivty only when the count is non-zero
 * and toasts otherwise. The balance and points rows open MybalanceActivity and MyIntegralActivity.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;

/**
 * 我的钱包
 * 
 *
 */
public class MyWalletActivity extends BaseActivity {
	private SharedPreferences sp;
	private static final String LTAG=MyWalletActivity.class.getSimpleName();
	private TextView balance,excellent_cost,integral;
	private RelativeLayout wallet_balance,wallet_excellent_cost,wallet_integral;
	private WaitingDataFromRemote dataFromRemote;
	/**
	 * Stays 0 until a response arrives, so tapping the coupon row before then shows the no-coupon
	 * toast.
	 */
	int  couponsNum=0;
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				setData((JSONObject)msg.obj);
			}
			
		};
	};
	/**
	 * couponsNum and its label are set before "myBagOtherRet" is read, so if that object is
	 * missing the caught exception leaves only the points label unchanged.
	 */
	public void setData(JSONObject data){
		try{
			couponsNum=data.getIntValue("couponsNum");
			excellent_cost.setText(couponsNum+"张");
			JSONObject myBagOtherRet=data.getJSONObject("myBagOtherRet");
			integral.setText(myBagOtherRet.getIntValue("pointsAvailable")+"积分");
		}catch(Exception e){
			Log.v(LTAG, "字段错误");
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "我的钱包");
		setContentView(R.layout.my_wallet_activity);
		init();
		initEvent();
		initData();
	}


	private void init() {
		// 初始化控件及页面
		sp=PreferenceManager.getDefaultSharedPreferences(this);
			excellent_cost=(TextView)findViewById(R.id.excellent_cost);
			integral=(TextView)findViewById(R.id.integral);
			
			wallet_excellent_cost=(RelativeLayout)findViewById(R.id.wallet_excellent_cost);
			wallet_integral=(RelativeLayout)findViewById(R.id.wallet_integral);
			wallet_balance=(RelativeLayout)findViewById(R.id.wallet_balance);
			
	}

	private void initEvent() {
		wallet_excellent_cost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Uses the count from the last setData call.
				if(couponsNum!=0){
					Intent intent =new Intent();
					Bundle bundle=new Bundle();
					// Passes an int extra "data" with value 1 to the coupon screen.
					bundle.putInt("data", 1);
					intent.putExtras(bundle);
					intent.setClass(MyWalletActivity.this, MyExcellentCostActivty.class);
					startActivity(intent);
				}else{
					toast("对不起你还没有优惠券");
				}
				
			}
		});
		wallet_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MyWalletActivity.this, MybalanceActivity.class));
			}
		});
		wallet_integral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent() ;
				intent.setClass(MyWalletActivity.this, MyIntegralActivity.class);
				startActivity(intent);
			}
		});
		
		
	}


	private void initData() {
		// The catch covers building the listener and starting the request; a failure is only
		// logged and the labels keep their layout text.
		try{
			dataFromRemote = new WaitingDataFromRemote(MyWalletActivity.this,new OnResponseResultListener() {
				@Override
				public void onResponseResult(String result) {
					Log.v(LTAG, result);
					JSONObject data = JSON.parseObject(result);
					int success = data.getIntValue("success");
					if (success == 0) {
						Log.v(LTAG, "请求成功");
						Message msg=new Message();
						msg.what=1;
						msg.obj=data;
						handler.sendMessage(msg);
					} else {
						toast((data.getString("msg")));
					}
				}
			});
			JSONObject object=new JSONObject();
			// This endpoint takes the phone under "customerPhone", while the points screen sends
			// it as "phone".
			object.put("customerPhone", sp.getString("userPhone", ""));
			dataFromRemote.execute(new String[] {"https://api.example:12015/dzwl_hz/m/bag/selectCount",object.toJSONString() });
		}catch(Exception e){
			Log.v(LTAG, "数据解析错误");
		}
		
	}
	

}
