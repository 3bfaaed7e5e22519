/*
 * Builds the sliding side menu. It shows the user's phone, level badge, name and avatar, and opens
 * a screen for each menu row. Profile data is requested from the backend when the view is created
 * and again on every resume. A success response is handed through a Handler to setData, which
 * updates the views and saves name, avatar and nickname to the default SharedPreferences. init
 * must run before initEvent and initData, because it sets sp, editor and the views they use.
 */
package com.torretro.dazhongwl.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.market.MarketActivity;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.slidingmenu.activity.AboutUsActivity;
import com.torretro.dazhongwl.slidingmenu.activity.AccountInformationActivity;
import com.torretro.dazhongwl.slidingmenu.activity.DaZhongNoticeActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MessageCenterActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MyWalletActivity;
import com.torretro.dazhongwl.slidingmenu.activity.NowCarRecordActivity;
import com.torretro.dazhongwl.utils.RoundImageView;
import com.torretro.dazhongwl.utils.SetPicture;

public class MenuFragment extends Fragment implements View.OnClickListener {

	private static final String LTAG = MenuFragment.class.getSimpleName();
	private SharedPreferences.Editor editor;
	private SharedPreferences sp;
	private RoundImageView user_icon;
	private ImageView user_grade_icon;
	private TextView user_grade_name;
	private TextView userPhone;
	/**
	 * Static copy of the last isValid value from the profile response; it stays 0 until a response
	 * arrives.
	 */
	public static int isValid;// 是否验证通过

	private RelativeLayout sm_user, sm_nowcar_record, sm_my_wallet, sm_mall,
			sm_notice, sm_about, sm_message;
	private String userInfoJson;
	private WaitingDataFromRemote dataFromRemote;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				setData((JSONObject) msg.obj);
			}
		};
	};

	/**
	 * 根据服务器数据设置用户信息
	 */
	public void setData(JSONObject data) {
		try {
			// Levels 1 to 4 choose the four badge drawables; any other value leaves the current
			// badge in place.
			int level = data.getIntValue("level");
			if (level == 1) {
				user_grade_icon.setImageResource(R.drawable.sliding_medal);
			} else if (level == 2) {
				user_grade_icon.setImageResource(R.drawable.sliver);
			} else if (level == 3) {
				user_grade_icon.setImageResource(R.drawable.gold);
			} else if (level == 4) {
				user_grade_icon.setImageResource(R.drawable.diamond);
			}
			isValid = data.getIntValue("isValid");
			// Replaces the static address list on AccountInformationActivity with the response's
			// "data" array, so that screen reads whatever the latest fetch returned.
			AccountInformationActivity.commonAddresses = data.getJSONArray("data");
			String name = data.getString("name");
			// The puts build up in editor and are saved together by commit at the end; an
			// exception part-way skips the commit, so none of them are saved.
			editor.putString("userName", name);
			if (!TextUtils.isEmpty(name)) {
				user_grade_name.setText(name);
			} else {
				user_grade_name.setText("普通会员");
			}

			String userHead = data.getString("headPic");
			editor.putString("userHead", userHead);
			SetPicture.setPicture(userHead, user_icon);
			
			String nickName = data.getString("nickName");
			//保存账号的昵称
			if(TextUtils.isEmpty(nickName)){
				// A missing or empty nickname is saved as a fixed default, so later readers of
				// userNickName always find a non-empty value.
				editor.putString("userNickName", "先生");
			}else{
				editor.putString("userNickName", nickName);
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器获取用户个人信息
	 */
	public void getPostData() {
		Log.v(LTAG, "========================");
		dataFromRemote = new WaitingDataFromRemote(
				new OnResponseResultListener() {

					@Override
					public void onResponseResult(String result) {
						// Parse errors are not caught here, and a non-zero success is ignored,
						// which leaves the views and userInfoJson as they were.
						JSONObject data = JSON.parseObject(result);
						int success = data.getIntValue("success");
						if (success == 0)// 请求成功
						{
							// Kept as the raw response so the sm_user click can forward it; it
							// stays null until the first successful fetch.
							userInfoJson = result;
							Message message = new Message();
							message.what = 1;
							message.obj = data;
							handler.sendMessage(message);
						}
					}
				});
		dataFromRemote.execute("https://backend.example:12015/dzwl_hz/nm/user/select", getUserParam());// 个人信息服务器请求
	}

	/**
	 * 服务器返回个人信息所需要上传的参数
	 */
	public String getUserParam() {
		JSONObject param = new JSONObject();
		// The phone comes from preferences and is an empty string when none is stored.
		param.put("phone", sp.getString("userPhone", ""));
		return param.toJSONString();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_menu, null);
		init(v);
		initEvent();
		initData();
		return v;
	}

	@Override
	public void onResume() {
		
		// Fetches the profile on every resume, so the menu shows changes made on other screens;
		// together with initData, the first display sends two requests.
		getPostData();
		super.onResume();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		sm_user.setOnClickListener(this);
		sm_nowcar_record.setOnClickListener(this);
		sm_my_wallet.setOnClickListener(this);
		sm_mall.setOnClickListener(this);
		sm_message.setOnClickListener(this);
		sm_notice.setOnClickListener(this);
		sm_about.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		userPhone.setText(sp.getString("userPhone", ""));
		getPostData();

	}

	/**
	 * 初始化控件
	 */
	private void init(View v) {
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = sp.edit();
		user_icon = (RoundImageView) v.findViewById(R.id.user_icon);
		user_grade_icon = (ImageView) v.findViewById(R.id.user_grade_icon);
		user_grade_name = (TextView) v.findViewById(R.id.user_grade_name);
		userPhone = (TextView) v.findViewById(R.id.user_phone);

		sm_user = (RelativeLayout) v.findViewById(R.id.sm_user);// 用户信息界面
		sm_nowcar_record = (RelativeLayout) v
				.findViewById(R.id.sm_nowcar_record);// 当前寻车记录
		sm_my_wallet = (RelativeLayout) v.findViewById(R.id.sm_my_wallet);// 我的钱包
		sm_message = (RelativeLayout) v.findViewById(R.id.sm_message);// 消息中心
		sm_notice = (RelativeLayout) v.findViewById(R.id.sm_notice);// 大众公告
		sm_about = (RelativeLayout) v.findViewById(R.id.sm_about);// 关于我们
		sm_mall = (RelativeLayout) v.findViewById(R.id.sm_mall);// 交易中心
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sm_user:// 用户信息界面
			// Passes the cached raw profile JSON as "data", which is null if no fetch has
			// succeeded yet.
			Intent intent = new Intent(getActivity(),
					AccountInformationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("data", userInfoJson);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.sm_nowcar_record:// 当前寻车记录
			startActivity(new Intent(getActivity(), NowCarRecordActivity.class));
			break;
		case R.id.sm_my_wallet:// 我的钱包
			startActivity(new Intent(getActivity(), MyWalletActivity.class));
			break;
		case R.id.sm_mall:// 交易中心
			startActivity(new Intent(getActivity(),MarketActivity.class));
			break;
		case R.id.sm_message:// 消息中心
			startActivity(new Intent(getActivity(), MessageCenterActivity.class));
			break;
		case R.id.sm_notice:// 大众公告
			startActivity(new Intent(getActivity(), DaZhongNoticeActivity.class));
			break;
		case R.id.sm_about:// 关于我们
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;

		default:
			break;
		}

	}

}
