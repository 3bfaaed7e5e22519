/*
 * Shows the signed-in user's name, head picture and a two-way sex choice, all read from default
 * shared preferences, and lets the user switch into an edit mode to change the name and sex. Edit
 * mode starts when person receives the edit view. It swaps the read-only views for an EditText and
 * a second pair of sex icons, and submit or back leaves it again, with viewMode tracking which
 * mode is active. The static isMale flag is the state that showSex, the sex choice listeners and
 * submit all read or write. Submit posts the new values through updateUser, which writes them to
 * preferences only after the server reports success.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.home.MenuFragment;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.RoundImageView;
import com.torretro.dazhongwl.utils.SetPicture;

public class PersonInformationActivity extends BaseActivity {
	private TextView tv_name, tv_submit, tv_sir, tv_lady;
	private RoundImageView iv_head;
	private ImageView iv_edit, iv_lady1, iv_sir1;
	private ImageView iv_lady, iv_sir;
	/**
	 * True means read-only display and false means edit mode, which changes what onBackPressed
	 * does.
	 */
	private boolean viewMode = true;
	private RelativeLayout lady, sir, sirChoice, ladyChoice;
	private EditText et_name;
	/**
	 * Static, so its value is shared by every instance and outlives this activity; it holds the
	 * sex currently shown or picked, which is not necessarily the saved one.
	 */
	public static boolean isMale = true;
	private SharedPreferences sp;
	private String name, nickName;
	private int isValid;
	private WaitingDataFromRemote dataFromRemote;
	private LinearLayout sexChooser, sexDisplay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can't be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_information);
		init();
		initSubmitListener();
	}

	public void init() {
		tv_name = (TextView) findViewById(R.id.textview_name);
		tv_submit = (TextView) findViewById(R.id.textview_submit);
		iv_edit = (ImageView) findViewById(R.id.imageview_edit);
		et_name = (EditText) findViewById(R.id.edittext_name);
		sir = (RelativeLayout) findViewById(R.id.sir);
		lady = (RelativeLayout) findViewById(R.id.lady);
		iv_sir = (ImageView) findViewById(R.id.iv_sir);
		iv_lady = (ImageView) findViewById(R.id.iv_lady);
		tv_sir = (TextView) findViewById(R.id.tv_sir);
		tv_lady = (TextView) findViewById(R.id.tv_lady);
		iv_head = (RoundImageView) findViewById(R.id.imageview_head);
		sexChooser = (LinearLayout) findViewById(R.id.linear_sex1);
		sexDisplay = (LinearLayout) findViewById(R.id.linear_sex2);
		sirChoice = (RelativeLayout) findViewById(R.id.sir1);
		ladyChoice = (RelativeLayout) findViewById(R.id.lady1);
		iv_sir1 = (ImageView) findViewById(R.id.iv_sir1);
		iv_lady1 = (ImageView) findViewById(R.id.iv_lady1);
		

       sp = PreferenceManager.getDefaultSharedPreferences(this);
        name = sp.getString("name", "");
        nickName = sp.getString("nickName", "");
        isValid = MenuFragment.isValid;
        // Derives the initial icons and isMale from the saved nickName; a missing key yields the
        // empty default and so shows male.
        showSex(nickName);
        tv_name.setText(name);
        // Loads the head picture only when a stored value exists; the null default keeps
        // SetPicture from being called with nothing.
        if (sp.getString("headPic", null) != null) {
			SetPicture.setPicture(sp.getString("headPic", null), iv_head);
		}
	}

	/**
	 * Only the exact string "女士" selects the female icons; every other value, including "" and
	 * "先生", falls through to male.
	 */
	public void showSex(String nickName) {
		if (nickName.equals("女士")) {
			isMale = false;
			iv_sir.setImageDrawable(getResources().getDrawable(
					R.drawable.sir));
			iv_lady.setImageDrawable(getResources()
					.getDrawable(R.drawable.lady_pre));
		} else {
			isMale = true;
			iv_sir.setImageDrawable(getResources().getDrawable(R.drawable.sir_pre));
			iv_lady.setImageDrawable(getResources().getDrawable(
					R.drawable.lady));
		}
	}

	/**
	 * Handles clicks by view id; ids other than back and edit are ignored.
	 */
	public void person(View v) {
		switch (v.getId()) {
		case R.id.imageview_back:
			AppActivityManager.getAppManager().finishActivity();
			break;
		case R.id.imageview_edit:
			tv_name.setVisibility(View.GONE);
			et_name.setVisibility(View.VISIBLE);
			// Prefills from the name field, which holds the last submitted name, rather than from
			// the text view.
			et_name.setText(name);
			tv_submit.setVisibility(View.VISIBLE);
			iv_edit.setVisibility(View.GONE);
			sexChooser.setVisibility(View.VISIBLE);
			sexDisplay.setVisibility(View.GONE);
			// Marks the chooser icons from the current isMale so the edit starts from the sex
			// being shown.
			if (isMale) {
				iv_sir1.setImageDrawable(getResources().getDrawable(R.drawable.sir_pre));
				iv_lady1
						.setImageDrawable(getResources().getDrawable(R.drawable.lady));
			} else {
				iv_sir1.setImageDrawable(getResources().getDrawable(R.drawable.sir));
				iv_lady1.setImageDrawable(getResources()
						.getDrawable(R.drawable.lady_pre));
			}
			viewMode = false;
			// Listeners are attached each time edit mode opens; setOnClickListener replaces the
			// earlier ones, so repeated entries don't stack.
			initSexChoiceListeners();
			break;
		}
	}

	public void initSubmitListener() {
		tv_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Concatenating with "" turns the Editable into a String for the empty check; a
				// blank name shows a toast and stays in edit mode.
				if (("" + et_name.getText()).equals("")) {
					toast("请填写姓名");
				} else {
					tv_name.setText(et_name.getText());
					if (isMale) {
						iv_sir.setImageDrawable(getResources().getDrawable(
								R.drawable.sir_pre));
						iv_lady.setImageDrawable(getResources().getDrawable(
								R.drawable.lady));
						// Maps isMale back to the strings showSex understands: true sends "先生" and
						// false sends "女士".
						updateUser(""+et_name.getText(), "先生");
					} else {
						iv_sir.setImageDrawable(getResources().getDrawable(
								R.drawable.sir));
						iv_lady.setImageDrawable(getResources().getDrawable(
								R.drawable.lady_pre));
						updateUser(""+et_name.getText(), "女士");
					}
					// The screen returns to display mode at once, before the server answers; only
					// the preference write waits for success.
					tv_name.setVisibility(View.VISIBLE);
					et_name.setVisibility(View.GONE);
					tv_submit.setVisibility(View.GONE);
					iv_edit.setVisibility(View.VISIBLE);
					sexChooser.setVisibility(View.GONE);
					sexDisplay.setVisibility(View.VISIBLE);
					viewMode = true;
					// Updating the field means the next edit prefills with this name even if the
					// upload later fails.
					name = ""+et_name.getText();
					
				}
			}
		});
	}

	/**
	 * Each choice updates both chooser icons and isMale together, so submit sends whatever is
	 * highlighted.
	 */
	public void initSexChoiceListeners() {

		sirChoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_sir1.setImageDrawable(getResources()
						.getDrawable(R.drawable.sir_pre));
				iv_lady1.setImageDrawable(getResources().getDrawable(
						R.drawable.lady));
				isMale = true;
			}
		});
		ladyChoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iv_sir1.setImageDrawable(getResources().getDrawable(
						R.drawable.sir));
				iv_lady1.setImageDrawable(getResources().getDrawable(
						R.drawable.lady_pre));
				isMale = false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// In edit mode, back cancels the edit instead of closing the screen.
		if(viewMode){
			 AppActivityManager.getAppManager().finishActivity();
		}else{
			tv_name.setVisibility(View.VISIBLE);
			et_name.setVisibility(View.GONE);
			tv_submit.setVisibility(View.GONE);
			iv_edit.setVisibility(View.VISIBLE);
			sexChooser.setVisibility(View.GONE);
			sexDisplay.setVisibility(View.VISIBLE);
			viewMode = true;
			// Re-reading the saved nickName also resets isMale, so a sex picked but never
			// submitted doesn't carry into the next submit.
			showSex(sp.getString("nickName", ""));// 放弃未提交的性别
		}
	}
	/**
	 * The parameters shadow the fields of the same names, and the callback captures the
	 * parameters, so it saves exactly the pair that was sent.
	 */
	public void updateUser(final String name,final String nickName) {

		dataFromRemote = new WaitingDataFromRemote(this,
				new OnResponseResultListener() {

					@Override
					public void onResponseResult(String result) {
						JSONObject json = JSONObject.parseObject(result);
						
						int success = json.getIntValue("success");
						// Only a success value of 0 writes the pair to preferences; any other
						// value shows a failure toast and leaves the saved values as they were.
						if (success == 0){
							// 服务器保存成功后才存到本地
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("name", name);
							editor.putString("nickName", nickName);
							editor.commit();
							toast("上传成功");
						} else {
							toast("上传失败");
						}
					}

				});
		JSONObject json = new JSONObject();
		// The request identifies the user by the phone stored under "userPhone" and carries the
		// new name and nickName.
		json.put("phone", sp.getString("userPhone", ""));
		json.put("name", name);
		json.put("nickName", nickName);
		dataFromRemote.execute("https://backend.example:12015/app/nm/user/updateuser",json.toJSONString());
	}

}
