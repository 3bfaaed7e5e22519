/*
 * Base Activity that registers each new instance with AppActivityManager in onCreate and gives
 * subclasses a few helpers: a short toast, scaling a drawable resource into a new Bitmap, and
 * building a custom action bar from R.layout.action_bar. Both initActionBar variants fill the left
 * icon, right slot and centre title of a newly inflated bar. A non-zero left icon gets a click
 * handler through onBack, which calls the manager's finishActivity. The back key also calls
 * finishActivity before the default handling, while the other lifecycle overrides only delegate to
 * super.
 */
package com.torretro.dazhongwl.base;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.manager.AppActivityManager;

public class BaseActivity extends Activity{
	/**
	 * Assigned only by the text variant of initActionBar when its label is non-empty; it stays
	 * null otherwise, so subclasses must check it before use.
	 */
	public TextView rightText;
	/**
	 * Set only when initActionBar receives a non-zero left icon; onBack dereferences it.
	 */
	private ImageView left = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivityManager.getAppManager().addActivity(this);
	}
	
	protected void toast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		Log.v("返回键返回","=========");
		AppActivityManager.getAppManager().finishActivity();
		super.onBackPressed();
	}

	/**
	 * Decodes the resource, then scales both axes by the same factor with filtering; for example,
	 * a 200x100 decode with scale 0.5 gives a 100x50 bitmap.
	 */
	public Bitmap small(Context context,int img, float scale) {
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), img);
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
	}

	/**
	 * A resource id of 0 skips that slot, and a null title keeps the layout's own text; each call
	 * inflates and installs a new bar view, replacing the previous one.
	 */
	protected void initActionBar(int leftImg, int rightImg, String centerTitle) {
		ActionBar actionBar = getActionBar();
		// 除去系统默认的返回键和标题
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setDisplayShowCustomEnabled(true);
		View customView = getLayoutInflater().inflate(R.layout.action_bar, null);
		actionBar.setCustomView(customView);
		if (leftImg != 0) {
			left = (ImageView) customView.findViewById(R.id.actionBar_left_img);
			left.setImageResource(leftImg);
			onBack();
		}

		if (rightImg != 0) {
			ImageView right = (ImageView) customView.findViewById(R.id.actionBar_right_img);
			right.setImageResource(rightImg);
		}

		if (centerTitle != null) {
			TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
			title.setText(centerTitle);
		}

	}
	
	/**
	 * Variant where the right slot shows text: a non-empty rightLabel hides the right image and
	 * shows the text in rightText, which subclasses can reach. Empty or null leaves the image slot
	 * alone and does not set rightText.
	 */
	protected void initActionBar(int leftImg, String rightLabel, String centerTitle) {
		ActionBar actionBar = getActionBar();
		
		// 除去系统默认的返回键和标题
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setDisplayShowCustomEnabled(true);
		View customView = getLayoutInflater().inflate(R.layout.action_bar, null);
		actionBar.setCustomView(customView);
		if (leftImg != 0) {
			left = (ImageView) customView.findViewById(R.id.actionBar_left_img);
			left.setImageResource(leftImg);
			onBack();
		}

		if (!TextUtils.isEmpty(rightLabel)) {
			ImageView right = (ImageView) customView.findViewById(R.id.actionBar_right_img);
			right.setVisibility(View.GONE);
			rightText = (TextView) customView.findViewById(R.id.actionBar_right_text);
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(rightLabel);
		}

		if (centerTitle != null) {
			TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
			title.setText(centerTitle);
		}

	}

	/**
	 * Requires left to be set; initActionBar ensures this by calling it only after assigning left.
	 */
	protected void onBack() {
		Log.v("左键返回","=========");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppActivityManager.getAppManager().finishActivity();
			}
		});
	}
}
