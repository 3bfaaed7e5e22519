/*
 * Lets the user enter a contact name and phone number for one entry of the list held by
 * MyApplication, chosen by the "position" intent extra. init reads that extra and the two input
 * fields, and initData fetches the shared list. cp_submit then checks both fields, writes them
 * into the entry's "person" map, stores the list back and closes the screen.
 */
package com.torretro.dazhongwl.home.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.manager.AppActivityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactPersonActivity extends BaseActivity {
	private MyApplication app;
	private EditText cp_linkmen;
	private EditText cp_phone;
	private List<Map<String, HashMap<String, String>>> list;
	int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActionBar(R.drawable.left_arrow, 0, "联系人");
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contact_person_activity);
		init();
		initData();
	}
	private void initData() {
		list = app.getList();
		
	}
	private void init() {
		position = this.getIntent().getExtras().getInt("position");
		app = (MyApplication) this.getApplication();
		cp_linkmen = (EditText) this.findViewById(R.id.cp_linkmen);
		cp_phone = (EditText) this.findViewById(R.id.cp_phone);
	}
	public void cp_submit(View v){
		String name =cp_linkmen.getText().toString().trim();
		String phone = cp_phone.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			toast("联系人不能为空");
		}else if(phone.length()!=11||!phone.matches("[0-9]+")){
			toast("请输入正确的手机号码");
		}else{
			// Requires the entry at position to already hold a "person" map; name and phone are
			// put into that existing map.
			list.get(position).get("person").put("name", name);
			list.get(position).get("person").put("phone", phone);
			app.setList(list);
			AppActivityManager.getAppManager().finishActivity();
		}
		
	}
}
