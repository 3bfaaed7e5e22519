/*
 * Shows the user's account screen and changes the profile photo. init fills the views from a JSON
 * string in the intent's "data" extra or, without it, from getData's server request; both paths
 * copy profile fields into default SharedPreferences and set level, pointsSum and isValid. account
 * dispatches clicks, and the head image toggles a photo menu that starts the camera or gallery
 * flow. Camera results return under CAMERA_WITH_DATA and go to a crop screen; gallery and crop
 * results return under UPLOAD_IMAGE, where the image is compressed, saved and uploaded by MyAsync,
 * then updateHeadPic registers the returned filePath.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.BaseActivity;
import com.torretro.dazhongwl.home.MenuFragment;
import com.torretro.dazhongwl.listener.OnResponseResultListener;
import com.torretro.dazhongwl.manager.AppActivityManager;
import com.torretro.dazhongwl.net.MyAsync;
import com.torretro.dazhongwl.net.WaitingDataFromRemote;
import com.torretro.dazhongwl.usercenter.LoginRegisterHomeActivity;
import com.torretro.dazhongwl.usercenter.RevisePasswordActivity;
import com.torretro.dazhongwl.utils.AppUtil;
import com.torretro.dazhongwl.utils.BitmapTools;
import com.torretro.dazhongwl.utils.RoundImageView;
import com.torretro.dazhongwl.utils.SetPicture;
import com.torretro.dazhongwl.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class AccountInformationActivity extends BaseActivity {

	private TextView tv_auth, tv_name;
	private WaitingDataFromRemote dataFromRemote;
	private Button button_album, button_camara, button_cancel, log_out;
	/**
	 * Level and points come from whichever source init used and are only forwarded to
	 * UserGradeActivity.
	 */
	private int level;
	private int pointsSum;
	private LinearLayout ll_pic;
	private JSONObject userdata, customerdata, leveldata, authdata;
	/**
	 * Reused across clicks, so each grade click overwrites the same two keys before attaching it.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * Starts at 1 so it holds a non-zero value until a response arrives; the server reports
	 * success with 0.
	 */
	private int success = 1;
	private SharedPreferences sp;
	/**
	 * Mirrors whether ll_pic is visible; account, onBackPressed and the menu buttons keep the two
	 * in step.
	 */
	private boolean photoMenuShown = false;// 头像

	private RoundImageView iv_head;

	private static final int UPLOAD_IMAGE = 0x1;
	private String filePath;

	private Intent intent;

	/**
	 * Static, so the last fetched "data" array stays visible to other classes after this screen
	 * closes.
	 */
	public static JSONArray commonAddresses = new JSONArray();
	/**
	 * Authentication state code: 0 to 4 each map to a label, and 4 also blocks opening the
	 * authentication screen.
	 */
	private int isValid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.drawable.left_arrow, "修改密码", "账户信息");
		this.setContentView(R.layout.accountinformation);
		init();
	}

	public void init() {
		// Starts from the value MenuFragment holds; getData may replace it with the server's
		// value.
		isValid = MenuFragment.isValid;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		tv_auth = (TextView) findViewById(R.id.textview_autherized);
		tv_name = (TextView) findViewById(R.id.textview_name);
		tv_name.setText(sp.getString("userPhone", ""));

		iv_head = (RoundImageView) findViewById(R.id.imageview_head);
		ll_pic = (LinearLayout) findViewById(R.id.linearlayout);
		button_album = (Button) findViewById(R.id.button_album);
		button_camara = (Button) findViewById(R.id.button_camara);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		log_out = (Button) findViewById(R.id.log_out);

		// Data handed over by the caller avoids a network request; without it the screen loads
		// through getData.
		if (getIntent().getExtras().getString("data") != null) {
			JSONObject json = JSON.parseObject(getIntent().getExtras().getString("data"));
			String headpic = json.getString("headPic");
			String name = json.getString("name");
			String nickName = json.getString("nickName");
			String idCardPathFront = json.getString("idCardPathFront");
			String idCardPathBack = json.getString("idCardPathBack");
			String otherPath = json.getString("otherPath");
			level = json.getIntValue("level");
			pointsSum = json.getIntValue("pointsSum");

			// Caching these fields lets other screens read the profile from preferences.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("headPic", headpic);
			editor.putString("name", name);
			editor.putString("nickName", nickName);
			editor.putInt("isValid", isValid);
			editor.putString("idCardPathFront", idCardPathFront);
			editor.putString("idCardPathBack", idCardPathBack);
			editor.putString("otherPath", otherPath);
			editor.commit();

			if (MenuFragment.isValid == 0) {
				tv_auth.setText("未认证");
			} else if (isValid == 1) {
				tv_auth.setText("个人认证");
			} else if (isValid == 2) {
				tv_auth.setText("认证失败");
			} else if (isValid == 3) {
				tv_auth.setText("企业认证");
			} else if (isValid == 4) {
				tv_auth.setText("正在认证");
			}

			if (headpic != null && !headpic.equals("")) {
				SetPicture.setPicture(headpic, iv_head);
			}
		} else {
			getData();
		}

		// Logging out clears only the stored password, then closes every activity before opening
		// the login screen, so back cannot return here.
		log_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userPassword", "");
				editor.commit();
				AppActivityManager.getAppManager().finishAllActivity();
				Intent intent = new Intent(AccountInformationActivity.this,
						LoginRegisterHomeActivity.class);
				startActivity(intent);
			}
		});

		// rightText is the action bar's right-hand text set by initActionBar above; tapping it
		// opens the password change screen.
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AccountInformationActivity.this,
						RevisePasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Posts the stored phone number and, when success is 0, updates the fields, labels and cached
	 * preferences from the response; any other value only shows a failure toast.
	 */
	public void getData() {
		dataFromRemote = new WaitingDataFromRemote(this,
				new OnResponseResultListener() {

					@Override
					public void onResponseResult(String result) {
						Log.i("===", "result--account" + result);
						JSONObject json = JSONObject.parseObject(result);
						success = json.getIntValue("success");
						if (success == 0) {
							commonAddresses = json.getJSONArray("data");
							level = json.getIntValue("level");
							pointsSum = json.getIntValue("pointsSum");
							isValid = json.getIntValue("isValid");
							if (isValid == 0) {
								tv_auth.setText("未认证");
							} else if (isValid == 1) {
								tv_auth.setText("个人认证");
							} else if (isValid == 2) {
								tv_auth.setText("认证失败");
							} else if (isValid == 3) {
								tv_auth.setText("企业认证");
							} else if (isValid == 4) {
								tv_auth.setText("正在认证");
							}

							tv_name.setText(json.getString("phone"));
							String url = json.getString("headPic");
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("headPic", url);
							editor.putString("name", json.getString("name"));
							editor.putString("nickName",
									json.getString("nickName"));
							editor.putString("idCardPathFront",
									json.getString("idCardPathFront"));
							editor.putString("idCardPathBack",
									json.getString("idCardPathBack"));
							editor.putString("otherPath",
									json.getString("otherPath"));
							editor.putInt("isValid", isValid);
							editor.commit();

							// A failure while loading the head image is swallowed so the rest of
							// the screen stays filled.
							try {
								if (url != null && !url.equals("")) {
									SetPicture.setPicture(url, iv_head);
								}
							} catch (Exception e) {

							}
						} else {
							toast("获取信息失败");
						}
					}
				});
		JSONObject json = new JSONObject();
		json.put("phone", sp.getString("userPhone", ""));
		dataFromRemote.execute("https://backend.example:12015/dzwl_hz/nm/user/select", json.toJSONString());
	}

	/**
	 * Dispatches clicks by view id. Each photo menu button hides the menu before acting, so it
	 * never stays open over the camera or gallery.
	 */
	public void account(View view) {
		switch (view.getId()) {
		case R.id.imageview_head:
			if (photoMenuShown) {
				photoMenuShown = false;
				ll_pic.setVisibility(View.GONE);
			} else {
				photoMenuShown = true;
				ll_pic.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.person_information:
			intent = new Intent(this, PersonInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.user_autherized:
			// Codes 0 to 3 all open UserAucherizedActivity and 4 only shows a toast; any other
			// code does nothing.
			if (isValid == 4) {
				toast("正在认证");
			} else if (isValid == 0 || isValid == 2 || isValid == 3) {
				intent = new Intent(this, UserAucherizedActivity.class);
				startActivity(intent);
			} else if (isValid == 1) {
				intent = new Intent(this,UserAucherizedActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_grade:
			intent = new Intent(this, UserGradeActivity.class);
			bundle.putInt("level", level);
			bundle.putInt("pointsSum", pointsSum);
			intent.putExtra("key", bundle);
			startActivity(intent);
			break;

		case R.id.button_camara:
			photoMenuShown = false;
			ll_pic.setVisibility(View.GONE);
			doTakePhoto();
			break;

		case R.id.button_album:
			photoMenuShown = false;
			ll_pic.setVisibility(View.GONE);
			doPickPhotoFromGallery();
			break;

		case R.id.button_cancel:
			photoMenuShown = false;
			ll_pic.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/*--------------------------上传头像------------------------------*/

	public void updateHeadPic(final String picUrl) {
		WaitingDataFromRemote dataRequest = new WaitingDataFromRemote(this,
				new OnResponseResultListener() {

					@Override
					public void onResponseResult(String result) {
						JSONObject json = JSONObject.parseObject(result);
						int success = json.getIntValue("success");
						if (success == 0) {
							toast("头像上传成功");
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("headPic", picUrl);
							editor.commit();
							SetPicture.setPicture(picUrl, iv_head);
						} else {
							toast("头像上传失败");
						}
					}
				});
		JSONObject json = new JSONObject();
		json.put("phone", sp.getString("userPhone", ""));
		json.put("headPic", picUrl);
		dataRequest
				.execute("https://backend.example:12015/dzwl_hz/m/user/updateheadPic", json.toJSONString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户没有进行有效的设置操作，返回
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {

		// Camera results are not uploaded directly; they go through doCropPhoto, which comes back
		// here as UPLOAD_IMAGE.
		case CAMERA_WITH_DATA:
			doCropPhoto(data);
			break;

		case UPLOAD_IMAGE:
			if (data != null) {
				try {
					Bitmap photo;
					// With return-data set, a picker may return the bitmap in the "data" extra
					// instead of a URI; both forms are handled.
					if (data.getData() == null) {// 直接设置bitmap
						photo = (Bitmap) data.getParcelableExtra("data");
					} else {
						// 获取原始图片的URI路径
						Uri originalUri = data.getData();
						// 根据URI，获取图片
						photo = MediaStore.Images.Media.getBitmap(
								getContentResolver(), originalUri);
					}

					// Compressed and written to a file because MyAsync takes a file path; its
					// response's filePath is then passed to updateHeadPic.
					Bitmap smallbitmap = BitmapTools.compress(photo);
					String path = BitmapTools.saveBitmap(smallbitmap);
					MyAsync myAsync = new MyAsync(path,
							new OnResponseResultListener() {

								@Override
								public void onResponseResult(String result) {
									JSONObject json = JSONObject
											.parseObject(result);
									int success = json.getIntValue("success");
									if (success == 0) {
										filePath = json.getString("filePath");
										updateHeadPic(filePath);
									} else {
										toast("上传失败");
									}
								}
							});

					myAsync.execute("https://backend.example:12015/dzwl_hz/m/file/upload?fileName=sh.jpg&busName=hzheadpic");
				} catch (Exception e) {
					e.printStackTrace();
					toast("获取照片错误");
				}
			}

			break;
		}
	}

	/**
	 * Request code for the camera step; it must differ from UPLOAD_IMAGE so onActivityResult can
	 * tell the two steps apart.
	 */
	private static final int CAMERA_WITH_DATA = 3023;

	private String path;
	private String cameraPhotoPath;

	private void doTakePhoto() {
		try {
			// Each capture uses the same fixed file under external storage, so a new photo
			// replaces the previous one.
			cameraPhotoPath = Environment.getExternalStorageDirectory() + "/+123.jpg";
			Intent intent = getTakePickIntent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes to cameraPhotoPath, which doCropPhoto falls back
			// to when the result intent is null.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(cameraPhotoPath)));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "获取照片错误", Toast.LENGTH_LONG).show();
		}
	}

	private static Intent getTakePickIntent(String action) {

		Intent intent = new Intent();
		intent.putExtra("return-data", true);
		intent.setAction(action);
		return intent;
	}

	/**
	 * Picks the crop source in three cases: extras holding a bitmap are saved to a file first,
	 * data without extras supplies its URI, and null data means the camera wrote to
	 * cameraPhotoPath.
	 */
	private void doCropPhoto(Intent data) {
		Uri currImageURI = null;
		if (data != null) {
			if (data.getExtras() != null) {
				Bitmap bitmap = getBitmap(data);
				File file = getFile(bitmap);
				if (file == null) {// 没有图片或存储卡不可用
					Toast.makeText(this, "获取照片错误", Toast.LENGTH_LONG).show();
					return;
				}
				currImageURI = Uri.fromFile(file);
			} else {
				currImageURI = data.getData();
			}
		} else {
			currImageURI = Uri.fromFile(new File(cameraPhotoPath));
		}

		try {
			Intent intent = getCropImageIntent(currImageURI);
			startActivityForResult(intent, UPLOAD_IMAGE);
		} catch (Exception e) {
			Toast.makeText(this, "获取照片错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to 200 by 200, returned as a bitmap in the "data" extra that the
	 * UPLOAD_IMAGE branch reads.
	 */
	private static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	private Bitmap getBitmap(Intent data) {
		Bundle extras = data.getExtras();
		return (Bitmap) extras.get("data");
	}

	/**
	 * Returns null when the bitmap is null or external storage is not mounted; otherwise writes it
	 * as PNG at quality 100 into PHOTO_DIR under a name built from the current time.
	 */
	private File getFile(Bitmap bitmap) {

		FileOutputStream f = null;

		File image = null;
		if (bitmap != null && Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			String filename = DateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpg";
			// The directory is created on first use so opening the output stream has a parent
			// folder.
			if (!PHOTO_DIR.isDirectory()) {
				PHOTO_DIR.mkdirs();
			}

			image = new File(PHOTO_DIR, filename);

			try {
				f = new FileOutputStream(image);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (f != null) {
					try {
						f.flush();
						f.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
		return image;
	}

	public static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");

	private void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, UPLOAD_IMAGE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "获取照片错误", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Aspect 10 by 10 is the same 1:1 ratio as the crop intent, also scaled to 200 by 200.
	 */
	private static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 10);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		return intent;
	}

	public static String getFilePath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * Reads only the image bounds first, then decodes with a subsample factor and writes the PNG
	 * bytes to the file from initDestImageFilename.
	 */
	public static File bitmapToFile(String path, Context context) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(path, options);

		// 缩小到600
		if (options.outWidth > 600) {
			options.outHeight = options.outHeight
					* 600 / options.outWidth;
			options.inSampleSize = options.outWidth / 600;
			options.outWidth = 600;
		}

		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		String filePath = initDestImageFilename(context);
		File file = new File(filePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(baos.toByteArray());
			file.createNewFile();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return file;
	}

	/**
	 * With a save path from AppUtil.getSavePath, the file goes under a folder named after the
	 * package; with an empty result it goes in the app's data directory. Either way the name is
	 * the current millisecond count plus ".jpg".
	 */
	public static String initDestImageFilename(Context context) {
		long currentTimeInMills = System.currentTimeMillis();

		String path = null;

		// 50 * 1024 = 51200, passed as the minimum free space the save path must offer.
		final long MIN_SPACE_REQUIRED = 50 * 1024;

		String savePath = AppUtil.getSavePath(MIN_SPACE_REQUIRED);

		if (!StringUtil.isEmpty(savePath)) {
			File imgstore_dir = new File(savePath, context.getPackageName());

			if (!imgstore_dir.exists()) {
				imgstore_dir.mkdirs();
			}

			path = imgstore_dir.getAbsolutePath() + "/" + currentTimeInMills
					+ ".jpg";
		} else {
			String dataDir = context.getApplicationInfo().dataDir;

			path = dataDir + "/" + currentTimeInMills + ".jpg";
		}

		return path;
	}

	@Override
	public void onBackPressed() {
		if (photoMenuShown) {
			photoMenuShown = false;
			ll_pic.setVisibility(View.GONE);
		} else {
			AppActivityManager.getAppManager().finishActivity();
		}
	}

}
