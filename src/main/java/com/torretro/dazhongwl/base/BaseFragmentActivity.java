/*
 * Abstract FragmentActivity base that registers with AppActivityManager and stores itself in
 * mActivity. During onCreate it then runs the subclass hooks initUI, initData and initListener in
 * that order. It also offers shared helpers: a click throttle, keyboard hiding, resource lookups,
 * one reused Toast, and a progress dialog. Alert dialogs call back onPositive or onNegative with
 * the caller's dialogId, and there is one custom dialog slot and a press-back-twice exit. Each
 * dialog kind keeps a single instance in a field, so a new request is either ignored while the
 * shown one is up or replaces it, depending on the kind.
 */
package com.torretro.dazhongwl.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.manager.AppActivityManager;

public abstract class BaseFragmentActivity extends FragmentActivity {
	public static final String MSG_TOAST = "请至少设置一个跟进时间！";
	/**
	 * Minimum gap in milliseconds between two clicks that verifyClickTime accepts.
	 */
	public static final int CLICK_TIME = 500;
	private long lastClickTime;
	
	public Activity mActivity;
	// Dialog
	protected Dialog mCustomDialog;
	protected AlertDialog.Builder mBuilder;
	protected Dialog mDialog;
	protected ProgressDialog mProgressDialog;
	// 自定义Toast
	private Toast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppActivityManager.getAppManager().addActivity(this);
		
		mActivity = this;
		// Fixed order: initData and initListener see whatever initUI has already set up.
		initUI();
		initData(savedInstanceState);
		initListener();
	}

	protected abstract void initUI();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initListener();
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The subclass hook gets the same bundle before the framework saves its state; the default
		// hook does nothing.
		saveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	protected void saveInstanceState(Bundle outState) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after the default back handling, so the finishing activity slides out to the
		// right.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public boolean verifyClickTime() {
		// Returns true and records the time only if more than 500 ms have passed since the last
		// accepted click. For example, after an accepted click at 1000 ms, a click at 1300 returns
		// false and leaves lastClickTime at 1000, and a click at 1600 returns true. The first call
		// passes because lastClickTime starts at 0.
		if (System.currentTimeMillis() - lastClickTime > CLICK_TIME) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public void closeInputMethod() {
		// peekDecorView returns null before the window has a decor view; in that case nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	protected String string(String string) {
		// Null or empty input yields the four-letter text "null"; other strings pass through
		// unchanged.
		return TextUtils.isEmpty(string) ? "null" : string;
	}
	
	protected CharSequence string(CharSequence string) {
		return TextUtils.isEmpty(string) ? "null" : string;
	}
	
	// 获取资源文件中字符串的Value
	protected String getStringMethod(int resId) {
		return this.getResources().getString(resId);
	}
	
	// 获取资源文件中尺寸的Value
	protected int getDimenIntegerMethod(int resId) {
		// The dimension is converted to pixels and truncated, so 12.7 becomes 12.
		return (int) (this.getResources().getDimension(resId));
	}
	
	// 自定义Toast，LENGTH_LONG
	protected void showMsgLongTime(String string) {
		// The first call fixes the duration, and later calls only replace the text. If
		// showMsgShortTime created the toast, this method still shows it for the short time.
		if (mToast == null)
			mToast = Toast.makeText(this, string, Toast.LENGTH_LONG);
		else
			mToast.setText(string);
		mToast.show();
	}

	// 自定义Toast，LENGTH_SHORT
	protected void showMsgShortTime(String string) {
		if (mToast == null)
			mToast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
		else
			mToast.setText(string); 
		mToast.show();
	}
	
	// 显示进度
	protected void showProgressDialog(String title, String content,
			boolean isCancelable) {
		// While a progress dialog is showing, further calls are ignored and do not change its
		// title or message.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(this,R.style.ThemeDialogWhite);
			mProgressDialog.setCanceledOnTouchOutside(isCancelable);
			mProgressDialog.setCancelable(isCancelable);
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(content);
			mProgressDialog.show();
		}
	}

	// 隐藏进度
	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	// 按钮点击回调到 onPositive / onNegative
	protected void showDialog(int dialogId, String title, String message,
			String positive, String negative, boolean isCancelable) {
		// A request made while mDialog is showing is dropped, so two alert dialogs from these
		// methods do not stack. The builder is shared across calls, which is why every setter is
		// applied again each time.
		if (mDialog == null || !mDialog.isShowing()) {
			if (mBuilder == null) {
				mBuilder = new AlertDialog.Builder(this,R.style.ThemeDialogWhite);
			}
			mBuilder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setMessage(message)
					.setCancelable(isCancelable)
					.setPositiveButton(positive,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									onPositive(dialogId);
								}
							})
					.setNegativeButton(negative,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									onNegative(dialogId);
								}
							});
			mDialog = mBuilder.create();
			mDialog.setCanceledOnTouchOutside(isCancelable);
			mDialog.show();
		}
	}

	protected void showDialog(int dialogId, String title, String message,
			String positive, boolean isCancelable) {
		if (mDialog == null || !mDialog.isShowing()) {
			if (mBuilder == null) {
				mBuilder = new AlertDialog.Builder(this,R.style.ThemeDialogWhite);
			}
			mBuilder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setMessage(message)
					.setCancelable(isCancelable)
					.setPositiveButton(positive,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									onPositive(dialogId);
								}
							})
					.setNegativeButton(null, null); // the shared builder may keep an earlier dialog's button
			mDialog = mBuilder.create();
			mDialog.setCanceledOnTouchOutside(isCancelable);
			mDialog.show();
		}
	}

	protected void showDialog(int dialogId, String message, boolean isCancelable) {
		// Uses the default title with confirm and cancel labels.
		showDialog(
				dialogId,
				getStringMethod(R.string.str_dialog_title_msg),
				message,
				getStringMethod(R.string.str_dialog_but_confirm),
				getStringMethod(R.string.str_dialog_but_cancel),
				isCancelable);
	}

	protected void showDialog(int dialogId, String message) {
		// Uses yes and no labels, and the dialog cannot be cancelled.
		showDialog(
				dialogId,
				getStringMethod(R.string.str_dialog_title_msg),
				message,
				getStringMethod(R.string.str_dialog_but_yes),
				getStringMethod(R.string.str_dialog_but_no),
				false);
	}

	protected void showDialog(int dialogId, String title, String message,
			boolean isCancelable) {
		showDialog(
				dialogId,
				title,
				message,
				getStringMethod(R.string.str_dialog_but_confirm),
				getStringMethod(R.string.str_dialog_but_cancel),
				isCancelable);
	}

	protected void showSimpleDialog(int dialogId, String message,boolean isCancelable) {
		showDialog(
				dialogId,
				getStringMethod(R.string.str_dialog_title_msg),
				message,
				getStringMethod(R.string.str_dialog_but_confirm),
				isCancelable);
	}
	
	protected void showSimpleDialog(int dialogId, String title,
			String message, boolean isCancelable) {
		showDialog(dialogId, title, message,
				getStringMethod(R.string.str_dialog_but_confirm),
				isCancelable);
	}

	protected void showSimpleCustomDialog(int resId, boolean isCancelable) {
		// A custom dialog that is already showing is dismissed and replaced rather than kept.
		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		mCustomDialog = new Dialog(this, R.style.ThemeTransparent);
		mCustomDialog.setCancelable(isCancelable);
		mCustomDialog.setCanceledOnTouchOutside(isCancelable);
		mCustomDialog.setContentView(resId);
		mCustomDialog.show();
	}
	
	protected void showSimpleCustomDialog(View view, boolean isCancelable) {
		// A view that still has a parent cannot be set as dialog content, so it is detached first;
		// this lets the same view be shown again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		if (mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
			mCustomDialog = null;
		}
		mCustomDialog = new Dialog(this, R.style.ThemeTransparent);
		mCustomDialog.setCancelable(isCancelable);
		mCustomDialog.setCanceledOnTouchOutside(isCancelable);
		mCustomDialog.setContentView(view);
		mCustomDialog.show();
	}
	
	protected void dismissCurCustomDialog() {
		try {
			if (mCustomDialog != null) {
				mCustomDialog.dismiss();
				mCustomDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hooks for subclasses, called from the alert buttons with the dialogId that was passed
	 * to showDialog.
	 */
	protected void onPositive(int dialogId) {
	}

	protected void onNegative(int dialogId) {

	}
	
	private Toast toast;
	private Boolean isExit = false;
	private Handler handler = new Handler();
	
	protected void exitApplication() {
		AppActivityManager.getAppManager().AppExit(this);
	}
	
	protected void exitBy2Click() {
		// toast is non-null here because isExit only becomes true after the toast is created. A
		// second press within 2.5 s finishes this activity and asks the manager to exit.
		if (isExit) {// 第二次按下，退出
			toast.cancel();
			finish();
			exitApplication();
		} else {// 第一次按下，提示再按一次退出
			isExit = true;
			toast = Toast.makeText(this, getStringMethod(R.string.str_exit_alert),
					Toast.LENGTH_SHORT);
			toast.show();
			// Resets the flag after 2500 ms, so a later press counts as a first press again.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}

			}, 2500);
		}
	}
}
