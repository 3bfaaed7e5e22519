/*
 * Shows the signed-in user's grade screen: name and head picture from default preferences,
 * per-grade bonus texts from the app-wide dictionary, and the current grade, points, progress and
 * medal from the launching intent. onCreate must run init, then initData, then getBundle, because
 * initData writes into the views and the app reference that init looks up, and showGrade reads the
 * gradeData list that initData builds.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.utils.RoundImageView;
import com.torretro.dazhongwl.utils.SetPicture;

public class UserGradeActivity extends BaseActivity {

	private TextView tv_name, tv_sum, tv_times, ug_common, ug_silver, ug_gold,
			ug_diamond;
	private Bundle bundle;
	private int level;
	private int pointsSum;
	private ProgressBar pb;
	private RoundImageView iv_head;
	private SharedPreferences sp;
	private ImageView grade_icon;
	/**
	 * Holds only the dictionary entries of the grade dictType; initData fills it and showGrade
	 * reads it. It stays empty when no entry has that type.
	 */
	private JSONArray gradeData;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, 0, "用户等级");
		setContentView(R.layout.user_grade);
		init();
		initData();
		getBundle();

	}
	
	private void initData() {
		JSONArray baseData = app.getDictValues();
		gradeData = new JSONArray();
		// Each entry whose dictType matches is kept in gradeData, whatever its dictId. Ids 1 to 4
		// also set the bonus text of one grade, and entries with any other id are only kept.
		for(int i = 0;i<baseData.size();i++) {
			JSONObject jsonObject = baseData.getJSONObject(i);
			if(jsonObject.getString("dictType").equals("货主积分等级")) {
				int dictId = jsonObject.getIntValue("dictId");
				switch (dictId) {
				case 1:
					ug_common.setText("普通用户成功打车无额外积分加成");
					break;
				case 2:
					ug_silver.setText("银牌用户成功打车专享"+jsonObject.getString("dictValue")+"倍积分");
					break;
				case 3:
					ug_gold.setText("金牌用户成功打车专享"+jsonObject.getString("dictValue")+"倍积分");
					break;
				case 4:
					ug_diamond.setText("钻石用户成功打车专享"+jsonObject.getString("dictValue")+"倍积分");
					break;
				default:
					break;
				}
				gradeData.add(jsonObject);
			}
		}
		Log.v("等级", gradeData.toJSONString());
	}

	public void init() {
		ug_common = (TextView) findViewById(R.id.ug_common);
		ug_silver = (TextView) findViewById(R.id.ug_silver);
		ug_gold = (TextView) findViewById(R.id.ug_gold);
		ug_diamond = (TextView) findViewById(R.id.ug_diamond);
		app = (MyApplication) getApplication();
		tv_name = (TextView) findViewById(R.id.textview_name);
		tv_sum = (TextView) findViewById(R.id.textview_pointsSum);
		tv_times = (TextView) findViewById(R.id.textview_times);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		iv_head = (RoundImageView) findViewById(R.id.imageview_head);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		grade_icon = (ImageView) findViewById(R.id.grade_icon);
		try {
			String uri = sp.getString("headPic", "");
			tv_name.setText(sp.getString("name", ""));
			// The picture is loaded only when a non-empty headPic is stored. Any exception from
			// reading preferences or loading the picture is swallowed, leaving the picture unset.
			Boolean flag = (uri != null) & (uri.equals("") ? false : true);
			if (flag) {
				SetPicture.setPicture(uri, iv_head);
			}
		} catch (Exception e) {
			;
		}
	}

	public void getBundle() {
		bundle = this.getIntent().getBundleExtra("key");

		if (bundle != null) {
			level = bundle.getInt("level");
			pointsSum = bundle.getInt("pointsSum");
			tv_sum.setText(pointsSum + "");
			// Levels 1 to 4 map to progress 0, 50, 100 and 150; for example, level 3 sets 100 and
			// the gold medal. A bundle without level reads 0, which like any other unknown level
			// leaves the bar and medal as laid out, but pointsSum is still shown.
			switch (level) {
			case 1:
				showGrade(1);
				pb.setProgress(0);
				break;
			case 2:
				showGrade(2);
				pb.setProgress(50);
				break;
			case 3:
				showGrade(3);
				pb.setProgress(100);
				break;
			case 4:
				showGrade(4);
				pb.setProgress(150);
				break;
			}
		}
	}
	
	public void showGrade(int level) {
		// Scans every gradeData entry for the one whose dictName fits the level and shows its
		// dictValue as the multiplier. If several match, the last one wins; with no match,
		// tv_times and the icon stay unchanged.
		for(int i = 0;i<gradeData.size();i++) {
			JSONObject jsonObject = gradeData.getJSONObject(i);
			switch (level) {
			case 1:
				if(jsonObject.getString("dictName").equals("普通")) {
					tv_times.setText(jsonObject.getString("dictValue"));
					grade_icon.setImageResource(R.drawable.sliding_medal);
				}
				break;
			case 2:
				if(jsonObject.getString("dictName").equals("白银")) {
					tv_times.setText(jsonObject.getString("dictValue"));
					grade_icon.setImageResource(R.drawable.sliver);
				}
				break;
			case 3:
				if(jsonObject.getString("dictName").equals("黄金")) {
					tv_times.setText(jsonObject.getString("dictValue"));
					grade_icon.setImageResource(R.drawable.gold);
				}
				break;
			case 4:
				if(jsonObject.getString("dictName").equals("钻石")) {
					tv_times.setText(jsonObject.getString("dictValue"));
					grade_icon.setImageResource(R.drawable.diamond);
				}
				break;
			default:
				break;
			}
		}
		
	}

}
