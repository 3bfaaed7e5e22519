/*
 * Collects receiver name, phone and address to order one goods item with points. It shows the
 * name, points and picture passed in by the caller, and each tap of the confirm button builds a
 * new request. Only when all three fields are non-empty is the order posted, together with the
 * stored user phone and the goods id. A success reply sets result 101 with market=true and
 * finishes, which also makes the calling detail screen close.
 */
package com.torretro.dazhongwl.market;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.SetPicture;

public class ExchangeActivity extends BaseActivity {
	
	private Button button_ensure;
	private ImageView iv_icon;
	private TextView tv_name,tv_score;
	private EditText et_name,et_phone,et_address;
	private WaitingDataFromRemote dataFromRemote = null;
	private String path,name,goodsId,receiver,receiverPhone,receiverAddress,score;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "我要兑换");
		setContentView(R.layout.exchange);
		
		// Points arrive already as a string, so they are shown without conversion.
		score = getIntent().getStringExtra("CommodityActivity");
		goodsId = getIntent().getStringExtra("goodsId");
		path = getIntent().getStringExtra("path");
		name = getIntent().getStringExtra("name");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		iv_icon = (ImageView) findViewById(R.id.imageview_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_name = (EditText) findViewById(R.id.edittext_name);
		et_phone = (EditText) findViewById(R.id.edittext_phon);
		et_address = (EditText) findViewById(R.id.edittext_address);
		tv_score = (TextView) findViewById(R.id.textview_score);
		button_ensure = (Button) findViewById(R.id.button_ensure);
		
		// Any exception from filling the header is swallowed so the form still opens.
		try {
			tv_name.setText(name);
			tv_score.setText(score);
			SetPicture.setPicture(path, iv_icon);
		} catch (Exception e) {}
		
		button_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}

	private void getData(){
		dataFromRemote = new WaitingDataFromRemote(ExchangeActivity.this, new OnResponseResultListener() {
			@Override
			public void onResponseResult(String result) {
				JSONObject jsonObject = JSONObject.parseObject(result);
				int success = jsonObject.getIntValue("success");
				if (success == 0) {
					Log.i("===", "succe---"+result);
					toast("兑换成功");
					Intent intent = new Intent();
					intent.putExtra("market", true);
					// The result must be set before finishing so that CommodityActivity receives
					// code 101 and the market flag.
					setResult(101, intent);
					AppActivityManager.getAppManager().finishActivity(ExchangeActivity.this);
				}else {
					toast(jsonObject.getString("msg"));
				}
			}
		});
		
		// Appending an empty string turns each Editable into a String for the length checks.
		receiver = et_name.getText()+"";
		receiverPhone = et_phone.getText()+"";
		receiverAddress = et_address.getText()+"";
		
		boolean allFilled = true;
		// The non-short-circuit & evaluates all three checks; any empty field makes the result
		// false, e.g. true & true & false gives false.
		allFilled = allFilled&(receiver.length()!=0);
		allFilled = allFilled&(receiverPhone.length()!=0);
		allFilled = allFilled&(receiverAddress.length()!=0);
		if (allFilled) {
			JSONObject jo = new JSONObject();
			// The ordering user's phone comes from default SharedPreferences and is an empty
			// string when "userPhone" was never saved.
			jo.put("phone", sp.getString("userPhone", ""));
			jo.put("goodsId", goodsId);
			jo.put("receiver", receiver);
			jo.put("receiverPhone", receiverPhone);
			jo.put("receiverAddress", receiverAddress);
			Log.i("===", "json--"+jo.toJSONString());
			dataFromRemote.execute("https://goods-server.example:12015/dzwl_hz/m/goods/ordergoods",jo.toJSONString());
		}else {
			toast("信息不能为空");
		}
	}
}
