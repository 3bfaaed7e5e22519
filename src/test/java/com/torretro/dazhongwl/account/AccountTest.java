/*
 * Drives the account screens as the side menu opens them and checks results through the backend's
 * select call and the saved preferences. fresh registers a named customer, main and account follow
 * the launcher to those screens, album answers the picture picker with a generated file, and width
 * waits for a loaded bitmap. The tests cover the head picture upload, editing the name, grade
 * medals per level, and personal and company verification with their checks.
 */
package com.torretro.dazhongwl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.home.MainActivity;
import com.torretro.dazhongwl.slidingmenu.activity.AccountInformationActivity;
import com.torretro.dazhongwl.slidingmenu.activity.PersonInformationActivity;
import com.torretro.dazhongwl.slidingmenu.activity.UserAucherizedActivity;
import com.torretro.dazhongwl.slidingmenu.activity.UserGradeActivity;
import com.torretro.dazhongwl.usercenter.LoginRegisterHomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The account screen from the side menu: head picture, name and title, identity verification, grade. */
public class AccountTest extends AppTest {
	/** A newly registered customer, logged in. */
	public static String fresh() {
		String p = newCustomer();
		// The name lets main(name) tell when the menu has loaded this user.
		backend("/app/nm/user/updateuser", "phone", p, "name", "王五");
		return p;
	}

	/** The main screen as the launcher opens it, once its menu has loaded the user of that name. */
	public static MainActivity main(String name) {
		// The launcher starts the main screen for the logged-in customer; following it opens that
		// screen with the intent the app built.
		MainActivity main = follow(open(LoginRegisterHomeActivity.class), MainActivity.class);
		// The menu fills in asynchronously, so waiting for the exact name means the user's data
		// has arrived.
		until(() -> text(main, R.id.user_grade_name).equals(name));
		return main;
	}

	/** The account screen as the side menu opens it, once the menu has loaded the user. */
	static AccountInformationActivity account(String name) {
		MainActivity main = main(name);
		click(main, R.id.sm_user);
		return follow(main, AccountInformationActivity.class);
	}

	/** Answers the album intent the screen started with a picture of w x h, or of the crop size it asks for. */
	private static void album(Activity a, int w, int h) throws Exception {
		// Fails unless the screen last started an image GET_CONTENT picker.
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// The crop flag is read as the string "true"; the size it asks for then replaces w and h,
		// so album(acc, 0, 0) returns a picture of the crop size.
		if ("true".equals(pick.getStringExtra("crop"))) {
			w = pick.getIntExtra("outputX", 0);
			h = pick.getIntExtra("outputY", 0);
		}
		File f = new File(a.getCacheDir(), w + "x" + h + ".png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// Makes the shadow BitmapFactory report w x h when the screen decodes this uri.
		ShadowBitmapFactory.provideWidthAndHeightHints(Uri.fromFile(f), w, h);
		// Delivers the file uri as if the picker had returned it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static int width(ImageView v) {
		// The picture is set asynchronously, so the width is read only once a bitmap drawable is
		// in place.
		until(() -> v.getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void headNameVerificationAndGrade() throws Exception {
		String phone = fresh();
		AccountInformationActivity acc = account("王五");
		assertEquals("未认证", text(acc, R.id.textview_autherized));
		click(acc, R.id.imageview_head);
		click(acc, R.id.button_album);
		album(acc, 0, 0);
		// A headPic path containing "/files/" shows the backend stored the upload; the screen must
		// then save the same path under "headPic".
		until(() -> backend("/dzwl_hz/nm/user/select", "phone", phone).getString("headPic").contains("/files/"));
		String head = backend("/dzwl_hz/nm/user/select", "phone", phone).getString("headPic");
		until(() -> head.equals(PreferenceManager.getDefaultSharedPreferences(acc).getString("headPic", null)));
		// a camera that saved its photo elsewhere returns extras without the picture: a message, no crash
		click(acc, R.id.imageview_head);
		click(acc, R.id.button_camara);
		shadowOf(acc).receiveResult(shadowOf(acc).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("return-data", true));
		assertEquals("获取照片错误", ShadowToast.getTextOfLatestToast());

		click(acc, R.id.person_information);
		PersonInformationActivity person = follow(acc, PersonInformationActivity.class);
		// The person screen shows the uploaded head picture, 200 px wide.
		assertEquals(200, width(person.findViewById(R.id.imageview_head)));
		click(person, R.id.imageview_edit);
		type(person, R.id.edittext_name, "李丽");
		// Choosing lady1 sets the nickName the backend reports after submitting.
		click(person, R.id.lady1);
		click(person, R.id.textview_submit);
		until(() -> "女士".equals(backend("/dzwl_hz/nm/user/select", "phone", phone).getString("nickName")));
		assertEquals("李丽", backend("/dzwl_hz/nm/user/select", "phone", phone).getString("name"));

		click(acc, R.id.user_grade);
		UserGradeActivity grade = follow(acc, UserGradeActivity.class);
		assertEquals(200, width(grade.findViewById(R.id.imageview_head)));
		// getCreatedFromResId shows which drawable the medal came from; a new customer gets
		// sliding_medal.
		assertEquals(R.drawable.sliding_medal, shadowOf(((ImageView) grade.findViewById(R.id.grade_icon)).getDrawable()).getCreatedFromResId());

		click(acc, R.id.user_autherized);
		UserAucherizedActivity auth = follow(acc, UserAucherizedActivity.class);
		// Page 0 of the pager is the personal form; page 1, used later, is the company form.
		ViewGroup per = (ViewGroup) ((ViewGroup) auth.findViewById(R.id.viewpager)).getChildAt(0);
		// Each photo slot opens a chooser whose album button starts the picker.
		per.findViewById(R.id.relative_user_autherized).performClick();
		per.findViewById(R.id.button_album).performClick();
		album(auth, 80, 50);
		// No crop is asked for here, so the picked sizes come through: 80 for this slot and 50 for
		// the second.
		assertEquals(80, width(per.findViewById(R.id.imageview_content)));
		per.findViewById(R.id.relative_user_autherized2).performClick();
		per.findViewById(R.id.button_album).performClick();
		album(auth, 50, 80);
		assertEquals(50, width(per.findViewById(R.id.imageview_content2)));
		((TextView) per.findViewById(R.id.edittext_company)).setText("李丽");
		click(auth, R.id.textview_submit);
		// The screen closes once the submission succeeds, after which the backend reports isValid
		// 4.
		until(auth::isFinishing);
		assertEquals(4, backend("/dzwl_hz/nm/user/select", "phone", phone).getIntValue("isValid"));

		// Setting isValid to 1 through the backend gives the reopened screen its verified label
		// and stored photos.
		backend("/stub/auth", "phone", phone, "isValid", 1);
		AccountInformationActivity again = account("李丽");
		assertEquals("个人认证", text(again, R.id.textview_autherized));
		click(again, R.id.user_autherized);
		UserAucherizedActivity done = follow(again, UserAucherizedActivity.class);
		// The photos come back from the backend at the sizes picked before.
		assertEquals(80, width(done.findViewById(R.id.imageview_content)));
		assertEquals(50, width(done.findViewById(R.id.imageview_content2)));
	}

	/** Opened before the menu has loaded the user, the screen loads it itself; the grade medal follows the level as the menu's. */
	@Test
	public void accountBeforeMenuLoadedAndGradeMedals() {
		open(LoginRegisterHomeActivity.class);
		// Waiting for the dictionary values first means the account screen, opened directly, has
		// them.
		until(() -> ((MyApplication) RuntimeEnvironment.getApplication()).getDictValues() != null);
		String phone = fresh();
		// A picture 32 px wide, which the person and grade screens must then show.
		backend("/dzwl_hz/m/user/updateheadPic", "phone", phone, "headPic", "https://backend.example:12015/img/e91e63.png");
		AccountInformationActivity acc = unloaded();
		until(() -> "未认证".equals(text(acc, R.id.textview_autherized)));
		click(acc, R.id.person_information);
		PersonInformationActivity person = follow(acc, PersonInformationActivity.class);
		assertEquals(32, width(person.findViewById(R.id.imageview_head)));
		assertEquals("王五", text(person, R.id.textview_name));
		// Indexed by level - 1: level 1 gives sliding_medal and "1", level 4 gives diamond and
		// "2".
		int[] medals = {R.drawable.sliding_medal, R.drawable.sliver, R.drawable.gold, R.drawable.diamond};
		String[] times = {"1", "1.2", "1.5", "2"};
		for (int level = 1; level <= 4; level++) {
			click(acc, R.id.user_grade);
			Intent i = shadowOf(acc).getNextStartedActivity();
			// The bundle is changed inside the started intent before opening, so each level is
			// tried without touching the backend.
			i.getBundleExtra("key").putInt("level", level);
			UserGradeActivity grade = open(UserGradeActivity.class, i);
			assertEquals(medals[level - 1], shadowOf(((ImageView) grade.findViewById(R.id.grade_icon)).getDrawable()).getCreatedFromResId());
			assertEquals(times[level - 1], text(grade, R.id.textview_times));
			assertEquals(32, width(grade.findViewById(R.id.imageview_head)));
		}
	}

	/** The account screen as the menu opens it before its own reply has come (no "data"), once it has loaded the user itself. */
	private static AccountInformationActivity unloaded() {
		// A null "data" extra makes the screen load the user itself.
		AccountInformationActivity a = open(AccountInformationActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountInformationActivity.class)
				.putExtra("data", (String) null));
		// The screen's own loading dialog closes once its request has returned.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Verification needs the photos and the name; a company is verified with its licence; a pending check opens no form. */
	@Test
	public void companyVerificationAndItsChecks() throws Exception {
		String phone = fresh();
		UserAucherizedActivity auth = open(UserAucherizedActivity.class);
		// Submitting with no photo gives a toast, on the personal page and on the company page
		// alike.
		click(auth, R.id.textview_submit);
		assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());
		click(auth, R.id.textview_company);
		ViewGroup com = (ViewGroup) ((ViewGroup) auth.findViewById(R.id.viewpager)).getChildAt(1);
		click(auth, R.id.textview_submit);
		assertEquals("请添加照片", ShadowToast.getTextOfLatestToast());
		com.findViewById(R.id.relative_user_autherized).performClick();
		com.findViewById(R.id.button_album).performClick();
		album(auth, 90, 60);
		assertEquals(90, width(com.findViewById(R.id.imageview_content)));
		click(auth, R.id.textview_submit);
		// With a photo but no company name the submission stops and the backend still reports
		// isValid 0.
		assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend("/dzwl_hz/nm/user/select", "phone", phone).getIntValue("isValid"));
		((TextView) com.findViewById(R.id.edittext_company)).setText("示例物流有限公司");
		// a second licence photo still uploading leaves the first one's path in place
		com.findViewById(R.id.relative_user_autherized).performClick();
		com.findViewById(R.id.button_album).performClick();
		album(auth, 60, 90);
		click(auth, R.id.textview_submit);
		assertEquals("正在提交认证信息", ShadowToast.getTextOfLatestToast());
		until(auth::isFinishing);
		// The company name is stored as the user's name.
		assertEquals("示例物流有限公司", backend("/dzwl_hz/nm/user/select", "phone", phone).getString("name"));

		AccountInformationActivity pending = unloaded();
		// A pending check shows a toast and starts no screen.
		click(pending, R.id.user_autherized);
		assertEquals("正在认证", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pending).getNextStartedActivity());

		// With isValid 3 the form opens read-only on the company page, showing the stored licence
		// 90 px wide with the submit button hidden.
		backend("/stub/auth", "phone", phone, "isValid", 3);
		AccountInformationActivity acc = unloaded();
		click(acc, R.id.user_autherized);
		UserAucherizedActivity done = follow(acc, UserAucherizedActivity.class);
		ViewGroup shown = (ViewGroup) ((ViewGroup) done.findViewById(R.id.viewpager)).getChildAt(1);
		assertEquals(90, width(shown.findViewById(R.id.imageview_content)));
		assertEquals(View.GONE, done.findViewById(R.id.textview_submit).getVisibility());
	}
}
