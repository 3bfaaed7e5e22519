/*
 * Runs a two-page identity verification screen: page 0 takes a person's name plus front and back
 * ID photos, page 1 takes a company name plus one document photo. The stored verification state in
 * default SharedPreferences decides whether the pages are read-only with saved data shown, or
 * editable with photo pickers and a submit button. A tapped photo area opens a chooser panel, the
 * album or camera button records which slot is being filled in photoPick and pickingFront, and
 * onActivityResult compresses and saves the image and hands it to upLoad. The upload callback
 * stores the server file path in path_front, path_back or path_other, and submit posts those paths
 * with the entered name.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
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
import com.torretro.dazhongwl.net.MyAsync;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.utils.BitmapTools;
import com.torretro.dazhongwl.utils.SetPicture;

import java.util.ArrayList;
import java.util.List;

public class UserAucherizedActivity extends BaseActivity {

	private ImageView iv_back;
	private ViewPager mViewPager;
	private List<View> mList;
	private UserAdapter mAdapter;

	private EditText et_company;

	private RelativeLayout rl_company;
	private ImageView iv_company;
	private LinearLayout mLinearLayout_com;
	private Button button_album_com;
	private Button button_camara_com;
	private Button button_cancel_com;
	private TextView textview_add3;

	private EditText et_person;

	private RelativeLayout rl_person;
	private ImageView iv_person;
	private LinearLayout mLinearLayout_per;
	private Button button_album_per;
	private Button button_camara_per;
	private Button button_cancel_per;

	private RelativeLayout rl_person2;
	private ImageView iv_person2;

	private TextView tv_submit;

	private TextView tv_per;
	private TextView tv_com;

	/**
	 * Set by the two person photo areas so that a person album or camera result goes to the front
	 * (true) or back (false) slot.
	 */
	private boolean pickingFront = true;

	private SharedPreferences sp;

	/**
	 * Server file paths set by the upload callback; the submit button treats null as "no photo
	 * yet" for that slot.
	 */
	private String path_other = null;
	private String path_front = null;
	private String path_back = null;

	/**
	 * Each flag records whether its own photo area last opened its chooser panel; the two person
	 * flags share one panel.
	 */
	private boolean frontChooserOpen = false;
	private boolean backChooserOpen = false;
	private boolean companyChooserOpen = false;

	/**
	 * Which picker button started the pending result: 1 person album, 2 person camera, 3 company
	 * album, 4 company camera; 0 matches no case in onActivityResult.
	 */
	private int photoPick = 0;

	/**
	 * Verification state read from preferences; 1, 3 and 4 make the pages read-only, any other
	 * value leaves them editable.
	 */
	private int isValid;

	/**
	 * Value returned by upLoad, later replaced by the server path when that upload succeeds.
	 */
	private String uploadedPath = null;

	private WaitingDataFromRemote dataFromRemote;

	private LinearLayout linear_auther;

	private ImageView ua_add;
	private ImageView ua_add2;
	private TextView textview_add;
	private TextView textview_add2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_autherized);

		iv_back = (ImageView) findViewById(R.id.imageview_back);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		tv_submit = (TextView) findViewById(R.id.textview_submit);

		tv_per = (TextView) findViewById(R.id.textview_person);
		tv_com = (TextView) findViewById(R.id.textview_company);
		// Starting styles match page 0: the selected tab gets regbtn_bgcolor text and the "nor"
		// background, the other gets white text and the "pre" background.
		tv_per.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
		tv_com.setTextColor(getResources().getColor(R.color.white));
		tv_per.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_nor));
		tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_pre));

		// init must run first, because showAuthState writes to and attaches listeners on the views
		// init looks up.
		init();
		showAuthState();
	}

	public void init() {
		mList = new ArrayList<View>();
		// Both page layouts use the same view ids, so every lookup is done on its own inflated
		// root to get that page's widget.
		View personView = getLayoutInflater().inflate(R.layout.user_autherized_viewpager, null);
		et_person = (EditText) personView.findViewById(R.id.edittext_company);
		// 个人控件
		rl_person = (RelativeLayout) personView.findViewById(R.id.relative_user_autherized);
		iv_person = (ImageView) personView.findViewById(R.id.imageview_content);
		mLinearLayout_per = (LinearLayout) personView.findViewById(R.id.linearlayout);
		button_album_per = (Button) personView.findViewById(R.id.button_album);
		button_camara_per = (Button) personView.findViewById(R.id.button_camara);
		button_cancel_per = (Button) personView.findViewById(R.id.button_cancel);

		rl_person2 = (RelativeLayout) personView.findViewById(R.id.relative_user_autherized2);
		iv_person2 = (ImageView) personView.findViewById(R.id.imageview_content2);

		ua_add = (ImageView) personView.findViewById(R.id.ua_add);
		ua_add2 = (ImageView) personView.findViewById(R.id.ua_add2);
		textview_add = (TextView) personView.findViewById(R.id.textview_add);
		textview_add2 = (TextView) personView.findViewById(R.id.textview_add2);

		View companyView = getLayoutInflater().inflate(R.layout.user_autherized_viewpager2, null);
		et_company = (EditText) companyView.findViewById(R.id.edittext_company);
		// 公司控件
		rl_company = (RelativeLayout) companyView.findViewById(R.id.relative_user_autherized);
		iv_company = (ImageView) companyView.findViewById(R.id.imageview_content);
		mLinearLayout_com = (LinearLayout) companyView.findViewById(R.id.linearlayout);
		button_album_com = (Button) companyView.findViewById(R.id.button_album);
		button_camara_com = (Button) companyView.findViewById(R.id.button_camara);
		button_cancel_com = (Button) companyView.findViewById(R.id.button_cancel);

		textview_add3 = (TextView) companyView.findViewById(R.id.textview_add);

		linear_auther = (LinearLayout) findViewById(R.id.linear_auther);

		// Order of insertion fixes the page indexes: 0 is the person page and 1 the company page,
		// which the tab clicks, onPageSelected and submit all rely on.
		mList.add(personView);
		mList.add(companyView);
		mAdapter = new UserAdapter();
		mViewPager.setAdapter(mAdapter);

		// 返回键
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivityManager.getAppManager().finishActivity();
			}
		});

		// 个人
		tv_per.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_per.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
				tv_com.setTextColor(getResources().getColor(R.color.white));
				tv_per.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_nor));
				tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_pre));
				mViewPager.setCurrentItem(0);
			}
		});

		// 公司
		tv_com.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_per.setTextColor(getResources().getColor(R.color.white));
				tv_com.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
				tv_per.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_pre));
				tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_nor));
				mViewPager.setCurrentItem(1);
			}
		});

		// 页面切换时点击事件
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Any page change closes both chooser panels so a panel from the previous page is
				// not left open.
				mLinearLayout_com.setVisibility(View.GONE);
				mLinearLayout_per.setVisibility(View.GONE);
				switch (arg0) {
				case 0:
					tv_per.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
					tv_com.setTextColor(getResources().getColor(R.color.white));
					tv_per.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_nor));
					tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_pre));
					break;
				case 1:
					tv_per.setTextColor(getResources().getColor(R.color.white));
					tv_com.setTextColor(getResources().getColor(R.color.regbtn_bgcolor));
					tv_per.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton1_invoice_pre));
					tv_com.setBackground(getResources().getDrawable(R.drawable.shape_radiobutton2_invoice_nor));
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Also fires during a swipe, so panels close as soon as the user starts dragging.
				mLinearLayout_com.setVisibility(View.GONE);
				mLinearLayout_per.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	public void showAuthState() {

		// sp is first assigned here and later read by upLoad and submit, so this method has to run
		// before either of them.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		String frontPath = sp.getString("idCardPathFront", "");
		String backPath = sp.getString("idCardPathBack", "");
		String otherPath = sp.getString("otherPath", "");
		// A missing key yields 12, which falls to the editable branch.
		isValid = sp.getInt("isValid", 12);
		// State 1 shows the saved name and both ID photos, state 3 shows the saved company photo
		// and name, and state 4 changes nothing on screen; all three hide submit and block typing.
		if (isValid == 1 || isValid == 3 || isValid == 4) {
			tv_submit.setVisibility(View.GONE);
			// 界面设置为不可变
			et_person.setFocusable(false);
			et_person.setFocusableInTouchMode(false);
			et_company.setFocusable(false);
			et_company.setFocusableInTouchMode(false);
			if (isValid == 1) {
				ua_add.setVisibility(View.GONE);
				ua_add2.setVisibility(View.GONE);
				textview_add.setText("");
				textview_add2.setText("");
				// 设置姓名
				et_person.setText(sp.getString("name", ""));
				// 设置图片
				SetPicture.setPicture(frontPath, iv_person);
				SetPicture.setPicture(backPath, iv_person2);
			} else {
				if (isValid == 3) {
					iv_person.setVisibility(View.GONE);
					textview_add3.setText("");
					SetPicture.setPicture(otherPath, iv_company);
					// 设置姓名
					et_company.setText(sp.getString("name", ""));
				} else if (isValid == 4) {
					// In state 4 the picker and submit listeners are set but the photo areas get
					// no click listeners, so no chooser panel can be opened by tapping them.
					initPickAndSubmitListeners();
				}
			}
		}
		else {
			// Editable state: photo areas open the choosers and the picker buttons and submit are
			// wired.
			tv_submit.setVisibility(View.VISIBLE);
			initPhotoAreaListeners();
			initPickAndSubmitListeners();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open chooser panel; only when both are hidden does it finish the
		// screen.
		boolean chooserShown = (mLinearLayout_com.getVisibility() == View.VISIBLE)
				| (mLinearLayout_per.getVisibility() == View.VISIBLE);

		if (chooserShown) {
			mLinearLayout_com.setVisibility(View.GONE);
			mLinearLayout_per.setVisibility(View.GONE);
		} else {
			AppActivityManager.getAppManager().finishActivity();
		}

	}

	// 选择图片及提交的点击事件
	public void initPickAndSubmitListeners() {
		// person
		button_album_per.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
				// Set after the picker starts; the picked image arrives in a later
				// onActivityResult call, which reads this value.
				photoPick = 1;
				mLinearLayout_per.setVisibility(View.GONE);
				mLinearLayout_com.setVisibility(View.GONE);
			}
		});

		button_camara_per.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				photoPick = 2;
				mLinearLayout_per.setVisibility(View.GONE);
				mLinearLayout_com.setVisibility(View.GONE);
			}
		});

		button_cancel_per.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLinearLayout_per.setVisibility(View.GONE);
				mLinearLayout_com.setVisibility(View.GONE);
			}
		});

		// compa
		button_album_com.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbum();
				photoPick = 3;
				mLinearLayout_com.setVisibility(View.GONE);
				mLinearLayout_per.setVisibility(View.GONE);
			}
		});

		button_camara_com.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
				photoPick = 4;
				mLinearLayout_com.setVisibility(View.GONE);
				mLinearLayout_per.setVisibility(View.GONE);
			}
		});

		button_cancel_com.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLinearLayout_com.setVisibility(View.GONE);
				mLinearLayout_per.setVisibility(View.GONE);
			}
		});

		// 提交
		tv_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLinearLayout_com.setVisibility(View.GONE);
				mLinearLayout_per.setVisibility(View.GONE);
				// The visible page decides which form is checked and submitted.
				switch (mViewPager.getCurrentItem()) { // 获取页卡索引
				case 0:
					// Person submission needs both ID photos uploaded and a non-empty name;
					// otherwise the matching toast is shown and nothing is sent.
					if ((!(path_front == null)) & (!(path_back == null))) {
						if (et_person.getText().length() == 0) {
							toast("请填写姓名");
						} else {
							// 个人认证
							submit(0, null, path_front, path_back);
						}
					} else {
						toast("请添加照片");
					}
					break;
				case 1:
					// Company submission needs the document photo path and a non-empty company
					// name.
					if (!(path_other == null)) {
						if (et_company.getText().length() == 0) {
							toast("请填写公司名称");
						} else {
							// 公司或商业信息认证
							submit(1, path_other, null, null);
						}
					} else {
						toast("请添加照片");
					}
					break;
				}
			}
		});
	}

	public void initPhotoAreaListeners() {
		// 公司
		rl_company.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only when this area opened the panel and it is still visible; if a page
				// change hid the panel while the flag stayed true, the next tap reopens it.
				if (companyChooserOpen && mLinearLayout_com.getVisibility() == View.VISIBLE) {
					companyChooserOpen = false;
					mLinearLayout_com.setVisibility(View.GONE);
				} else {
					companyChooserOpen = true;
					mLinearLayout_com.setVisibility(View.VISIBLE);
				}
			}
		});

		// 个人
		rl_person.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (frontChooserOpen && mLinearLayout_per.getVisibility() == View.VISIBLE) {
					frontChooserOpen = false;
					mLinearLayout_per.setVisibility(View.GONE);
				} else {
					frontChooserOpen = true;
					mLinearLayout_per.setVisibility(View.VISIBLE);
				}
				// Set whether the tap opened or closed the panel, so a later person pick goes to
				// the front slot.
				pickingFront = true;
			}
		});

		// 个人2
		rl_person2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the person panel with the front area: after tapping front (panel open,
				// front flag true), tapping here sees its own flag false, keeps the panel open and
				// only switches the target to the back slot.
				if (backChooserOpen && mLinearLayout_per.getVisibility() == View.VISIBLE) {
					backChooserOpen = false;
					mLinearLayout_per.setVisibility(View.GONE);
				} else {
					backChooserOpen = true;
					mLinearLayout_per.setVisibility(View.VISIBLE);
				}
				pickingFront = false;
			}
		});
	}

	public String upLoad(final int code, String photoPath) {

		// 上传在后台进行：先返回已存的路径，上传成功后回调再换成新路径
		uploadedPath = code == 0 ? path_front : code == 1 ? path_back : path_other;
		final MyAsync uploadTask = new MyAsync(photoPath, new OnResponseResultListener() {

			@Override
			public void onResponseResult(String result) {
				SharedPreferences.Editor editor = sp.edit();
				// A success value of 0 means the upload worked; the reply's filePath becomes the
				// slot's path, is shown in its image view, and the current name is saved under
				// personName or companyName.
				JSONObject json = JSONObject.parseObject(result);
				int success = json.getIntValue("success");
				if (success == 0) {
					uploadedPath = json.getString("filePath");
					if (code == 0) {
						path_front = uploadedPath;
						SetPicture.setPicture(uploadedPath, iv_person);
						editor.putString("personName", et_person.getText().toString());
					} else {
						if (code == 1) {
							path_back = uploadedPath;
							SetPicture.setPicture(uploadedPath, iv_person2);
							editor.putString("personName", et_person.getText().toString());
						} else {
							if (code == 2) {
								path_other = uploadedPath;
								SetPicture.setPicture(uploadedPath, iv_company);
								editor.putString("companyName", et_company.getText().toString());
							}
						}
					}
					toast("上传成功");
				} else {
					toast("上传失败");
				}
				// Commits in both branches; after a failure the editor holds no changes.
				editor.commit();
			}
		});
		uploadTask.execute("https://api.example:12015/dzwl_hz/m/file/upload?fileName=sh.jpg&busName=hzauth");
		return uploadedPath;
	}

	// 提交认证信息
	public void submit(int code, String path_other, String path_front, String path_back) {

		toast("正在提交认证信息");

		// On success the screen finishes and MenuFragment.isValid is set to 4, the same value
		// showAuthState treats as read-only.
		dataFromRemote = new WaitingDataFromRemote(this, new OnResponseResultListener() {
			@Override
			public void onResponseResult(String result) {
				JSONObject json = JSONObject.parseObject(result);
				int success = json.getIntValue("success");
				if (success == 0) {
					AppActivityManager.getAppManager().finishActivity();
					MenuFragment.isValid = 4;
					toast("提交认证信息成功");
				}
			}
		});

		// The parameters hide the fields of the same name: a person submit sends null for
		// otherPath, a company submit sends null for both ID paths.
		JSONObject json = new JSONObject();
		json.put("phone", sp.getString("userPhone", ""));
		json.put("idCardPathFront", path_front);
		json.put("idCardPathBack", path_back);
		json.put("otherPath", path_other);
		// Code 0 takes the name from the person page, code 1 from the company page; any other code
		// sends no name.
		if (code == 0) {
			json.put("name", et_person.getText().toString());
		} else if (code == 1) {
			json.put("name", et_company.getText().toString());
		}
		dataFromRemote
				.execute(new String[] { "https://api.example:12015/dzwl_hz/nm/user/customerAuth",
						json.toJSONString() });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker or empty result is ignored, leaving the slot unchanged.
		if (resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bp = null;
				// With no data URI the image is taken from the "data" extra, which is where a
				// capture intent without an output target returns its bitmap; album picks load the
				// full image from the URI.
				if (data.getData() == null) {
					bp = data.getParcelableExtra("data");
				} else {
					Uri uri = data.getData();
					bp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				}
				// The compressed bitmap is saved to a file, and that file path is what gets
				// uploaded.
				bp = BitmapTools.compress(bp);
				String path = null;
				// requestCode is not checked; photoPick alone picks the slot, and album and camera
				// cases for the same page run the same steps.
				switch (photoPick) {
				case 1:
					if (pickingFront) {
						path = BitmapTools.saveBitmap(bp);
						path_front = upLoad(0, path);
						// The local bitmap is shown only when upLoad returned an empty string;
						// otherwise the image view changes when the upload callback loads the
						// server path.
						if (path_front != null && path_front.equals(""))
							iv_person.setImageBitmap(bp);
					} else {
						path = BitmapTools.saveBitmap(bp);
						path_back = upLoad(1, path);
						if (path_back != null && path_back.equals(""))
							iv_person2.setImageBitmap(bp);
					}
					break;
				case 2:
					if (pickingFront) {
						path = BitmapTools.saveBitmap(bp);
						path_front = upLoad(0, path);
						if (path_front != null && path_front.equals(""))
							iv_person.setImageBitmap(bp);
					} else {
						path = BitmapTools.saveBitmap(bp);
						path_back = upLoad(1, path);
						if (path_back != null && path_back.equals(""))
							iv_person2.setImageBitmap(bp);
					}
					break;
				case 3:
					path = BitmapTools.saveBitmap(bp);
					// Code 2 makes upLoad treat this as the company photo.
					path_other = upLoad(2, path);
					if (path_other != null && path_other.equals(""))
						iv_company.setImageBitmap(bp);
					break;
				case 4:
					path = BitmapTools.saveBitmap(bp);
					path_other = upLoad(2, path);
					if (path_other != null && path_other.equals(""))
						iv_company.setImageBitmap(bp);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				toast("获取照片错误");
			}
		}
	}

	public void openCamera() {
		// The request codes 100 and 200 are not read back; onActivityResult relies on photoPick.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 100);
	}

	public void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");// 类型设置为图片
		startActivityForResult(intent, 200);
	}

	// 适配器
	class UserAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page view is added to the container on demand and removed again in destroyItem,
			// so each view has at most one parent.
			container.addView(mList.get(position));
			return mList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}
	}

}
