/*
 * Shows the details of one redeemed goods item. On create it binds the views and posts the goods
 * id from the intent together with the stored user phone. A successful reply fills name, points,
 * pay date, description, rule text and, when a path is given, the picture; any other reply shows a
 * connection-error toast.
 */
package com.torretro.dazhongwl.market;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.SetPicture;

/**
 * 已兑换积分界面进入
 * 
 */
public class ExchangedDetailsActivity extends BaseActivity{

	private TextView tv_date,tv_score,tv_description,tv_rule,tv_name;
	private ImageView iv_icon;
	private WaitingDataFromRemote dataFromRemote;
	private SharedPreferences sp;
	/**
	 * Read from the "goodsId" extra that ExchangedActivity puts on the intent.
	 */
	private String goodsId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "商品详情");
		setContentView(R.layout.exchanged_commodity_details);
		goodsId = getIntent().getStringExtra("goodsId");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		iv_icon = (ImageView) findViewById(R.id.imageview_icon);
		tv_score = (TextView) findViewById(R.id.textview_score);
		tv_date = (TextView) findViewById(R.id.textview_date);
		tv_rule = (TextView) findViewById(R.id.textview_rule);
		tv_name = (TextView) findViewById(R.id.textview_name);
		tv_description = (TextView) findViewById(R.id.textview_description);
		
		getData();
	}
	
	private void getData(){
		dataFromRemote = new WaitingDataFromRemote(ExchangedDetailsActivity.this, new OnResponseResultListener() {
			@Override
			public void onResponseResult(String result) {
				JSONObject jsonObject = JSONObject.parseObject(result);
				int success = jsonObject.getIntValue("success");
				// Only a success value of 0, or a missing one since getIntValue then gives 0,
				// fills the screen.
				if (success == 0) {
					// payDate is shown exactly as the server sends it, with no date formatting.
					tv_date.setText(jsonObject.getString("payDate"));
					tv_score.setText(jsonObject.getString("points"));
					tv_description.setText(jsonObject.getString("description"));
					tv_name.setText(jsonObject.getString("name"));
					tv_rule.setText(jsonObject.getString("ruleDescription"));
					String filePath = jsonObject.getString("filePath");
					// No picture request is made for a null or empty path.
					if (filePath!=null&&!filePath.equals("")) {
						SetPicture.setPicture(filePath, iv_icon);
					}
				}else {
					Toast.makeText(getApplicationContext(), "服务器连接错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		JSONObject jo = new JSONObject();
		jo.put("goodsId", goodsId);
		// payUser is the phone saved under "userPhone", or an empty string if none was stored.
		jo.put("payUser", sp.getString("userPhone", ""));
		dataFromRemote.execute("https://goods-server.example:12015/dzwl_hz/m/goods/selectByGoods",jo.toJSONString());
	}
}
