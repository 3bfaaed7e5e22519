/*
 * Shows one goods item's details and lets the user start redeeming it. On create it reads the
 * goods id from the launching intent, binds the views and posts that id to the server. The reply
 * fills the screen and stores points, name and image path in fields. The exchange button forwards
 * those fields to ExchangeActivity for a result, and a result carrying market=true closes this
 * screen as well.
 */
package com.torretro.dazhongwl.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.MyDateUtils;
import com.torretro.dazhongwl.utils.SetPicture;

public class CommodityActivity extends BaseActivity{
	
	private TextView tv_score,tv_date,tv_description,tv_name,tv_boundary,tv_notice;
	private Button exchangeButton;
	private String icon,name;
	private ImageView iv_icon;
	private WaitingDataFromRemote dataFromRemote;
	private String goodsId;
	/**
	 * Points cost taken from the reply; it stays 0 until the response arrives, and 0 is what the
	 * exchange button sends if pressed earlier.
	 */
	private int score;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "商品详情");
		setContentView(R.layout.commodity_details);
		// The goods id arrives under the extra key "MarketActivity", not "goodsId".
		goodsId = getIntent().getStringExtra("MarketActivity");
		tv_score = (TextView) findViewById(R.id.textview_score);
		exchangeButton = (Button) findViewById(R.id.button_exchange);
		tv_date = (TextView) findViewById(R.id.textview_date);
		tv_description = (TextView) findViewById(R.id.textview_description);
		iv_icon = (ImageView) findViewById(R.id.imageview_icon);
		tv_name = (TextView) findViewById(R.id.textview_name);
		tv_boundary = (TextView) findViewById(R.id.tv_boundary);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		
		getData();
		
		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityActivity.this,
						ExchangeActivity.class);
				// Points travel as a string under the key "CommodityActivity", which
				// ExchangeActivity reads back with getStringExtra.
				intent.putExtra("CommodityActivity", score+"");
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("path", icon);
				intent.putExtra("name", name);
				// Request code 100 is not checked on return; onActivityResult looks only at the
				// result code and the market flag.
				startActivityForResult(intent, 100);
			}
		});
	}
	
	//{"goodsId":"a1471425-a9e6-4877-8b73-a85691b4b161"}
	private void getData(){
		dataFromRemote = new WaitingDataFromRemote(CommodityActivity.this, new OnResponseResultListener() {
			@Override
			public void onResponseResult(String result) {
				JSONObject jsonObject = JSONObject.parseObject(result);
				int success = jsonObject.getIntValue("success");
				// A success value of 0 means success; getIntValue yields 0 when the key is absent,
				// so such a reply also takes this branch.
				if (success == 0) {
					tv_date.setText(MyDateUtils.getDay(jsonObject.getString("endDate")));
					score = jsonObject.getIntValue("points");
					tv_score.setText(score+"");
					tv_description.setText(jsonObject.getString("description"));
					name = jsonObject.getString("name");
					tv_name.setText(name);
					icon = jsonObject.getString("filePath");
					tv_boundary.setText(jsonObject.getString("city"));
					tv_notice.setText(jsonObject.getString("notice"));
					// The picture is loaded only for a non-empty path, leaving the layout's
					// default image otherwise.
					if (icon!=null&&!icon.equals("")) {
						SetPicture.setPicture(icon, iv_icon);
					}
				}else {
					Toast.makeText(getApplicationContext(), "服务器连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		JSONObject jo = new JSONObject();
		jo.put("goodsId", goodsId);
		dataFromRemote.execute("https://goods-server.example:12015/dzwl_hz/m/goods/selectBy",jo.toJSONString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An activity finishing without setResult reports RESULT_CANCELED and is skipped;
		// ExchangeActivity returns 101 with market=true after a successful order, so this screen
		// finishes too.
		if (resultCode!=RESULT_CANCELED&&data!=null) {
			if (data.getBooleanExtra("market", false)) {
				AppActivityManager.getAppManager().finishActivity(this);
			}
		}
	}
}
