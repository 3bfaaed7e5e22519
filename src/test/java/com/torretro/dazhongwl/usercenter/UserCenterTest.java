/*
 * Drives the user-centre screens under Robolectric against the backend that the `backend(...)`
 * helper calls, and checks the results through toasts, shared preferences, started activities and
 * direct backend calls. Each test makes its own account with a fresh random phone through
 * `newUser`, so tests do not share server state, except those that use `DEMO_PHONE` or
 * 13900000000. Checks that the screen makes before any request is sent are asserted at once on the
 * latest toast. Checks that depend on a server reply go through `toastIs`, which hands the
 * comparison to `until`.
 */
package com.torretro.dazhongwl.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.home.MainActivity;
import com.torretro.dazhongwl.slidingmenu.activity.AccountInformationActivity;
import com.torretro.dazhongwl.utils.PasswordUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Random;

/** Register, log in, forgotten password and activation, change password and log out; and the checks on typed input. */
public class UserCenterTest extends AppTest {
	private static String newPhone() {
		// Gives "137" plus eight zero-padded digits, so the result is always 11 digits; for
		// example, 42 becomes "13700000042".
		return String.format("137%08d", new Random().nextInt(100000000));
	}

	private static String code(String phone) {
		// Reads the newest SMS code that the backend holds for the phone. Callers must request a
		// code first, either through a screen's button or `/sCode/get`.
		return backend("/stub/code", "phone", phone).getString("code");
	}

	private static String newUser(String password) {
		// Registers the account directly on the backend without using any screen, so a test can
		// start from an existing account with a known password.
		String p = newPhone();
		backend("/app_hz/nm/sCode/get", "phone", p);
		backend("/app_hz/nm/user/register", "phone", p, "code", code(p), "password", password);
		return p;
	}

	private static int login(String phone, String password) {
		// Sends the password as its 32-digit MD5, as the app does. Tests read a "success" of 0 as
		// an accepted login, which proves which password the server now holds.
		return backend("/app/nm/login", "phone", phone, "password", PasswordUtil.Md5Enerate(password, true)).getIntValue("success");
	}

	private static void press(Activity a, String label) {
		ArrayList<View> vs = new ArrayList<>();
		// Collects every view in the window that shows the label, and then clicks only the first
		// one that is a `Button`. Views with the same text that are not buttons are passed over.
		a.getWindow().getDecorView().findViewsWithText(vs, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : vs) {
			if (v instanceof Button) {
				v.performClick();
				return;
			}
		}
		// Fails with the label as its message when no button shows that text.
		fail(label);
	}

	private static void toastIs(String text) {
		// Used after actions that wait on a server reply, because the toast may arrive later.
		// Screen-side checks compare `getTextOfLatestToast` directly instead.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static SharedPreferences prefs(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	private static LoginRegisterHomeActivity home() {
		LoginRegisterHomeActivity home = open(LoginRegisterHomeActivity.class);
		// Returns the screen only after `lr_login` is visible, so callers can click its buttons.
		until(() -> home.findViewById(R.id.lr_login).getVisibility() == View.VISIBLE);
		return home;
	}

	private static LoginActivity loginScreen() {
		LoginRegisterHomeActivity home = home();
		click(home, R.id.login);
		return follow(home, LoginActivity.class);
	}

	/** Code fetched with countdown, agreement page, registration, then the login screen. */
	@Test
	public void register() {
		LoginRegisterHomeActivity home = home();
		click(home, R.id.register);
		RegisterActivity reg = follow(home, RegisterActivity.class);
		click(reg, R.id.rg_getFreightProtocol);
		UserRegistrationProtocol doc = follow(reg, UserRegistrationProtocol.class);
		// The agreement page must load this exact address in its `WebView`.
		assertEquals("https://backend.example:12015/pages/licence", shadowOf((WebView) doc.findViewById(R.id.nd_web)).getLastLoadedUrl());
		String p = newPhone();
		type(reg, R.id.rgPhone, p);
		click(reg, R.id.get_code);
		toastIs("获取验证码成功");
		// The code button is disabled as soon as it is tapped. Its text then turns into a number
		// while the countdown runs.
		assertFalse(reg.findViewById(R.id.get_code).isEnabled());
		until(() -> text(reg, R.id.get_code).matches("\\d+"));
		type(reg, R.id.rgCode, code(p));
		type(reg, R.id.rgPassword, "abc123");
		press(reg, "注册");
		follow(reg, LoginActivity.class);
		reg.reRegister();
		// After a successful registration the phone is saved under "userPhone". The login check
		// then confirms that the server stored "abc123".
		assertEquals(p, prefs(reg).getString("userPhone", null));
		assertEquals(0, login(p, "abc123"));
	}

	/** A short phone is refused before sending, a wrong password shows the server's message, then login. */
	@Test
	public void logIn() {
		LoginActivity login = loginScreen();
		// Only ten digits, one short, so the screen refuses it before sending anything.
		type(login, R.id.login_phone, "1380000000");
		type(login, R.id.login_pass, "123456");
		press(login, "登录");
		assertEquals("请输入正确的手机号码.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone, DEMO_PHONE);
		type(login, R.id.login_pass, "");
		press(login, "登录");
		assertEquals("请输入密码...", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_pass, "654321");
		press(login, "登录");
		toastIs("账号或密码错误");
		// A wrong password must not open any activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_pass, "123456");
		press(login, "登录");
		follow(login, MainActivity.class);
		assertTrue(prefs(login).getBoolean("isLogin", false));
		// The saved password is the 32-digit MD5 of "123456", the same value that the `md5` test
		// asserts.
		assertEquals("e14fcd72fc01736928c70c08a0328de5", prefs(login).getString("userPassword", null));
	}

	/** Forgotten password from the login screen, by SMS code (one that begins with a zero). */
	@Test
	public void forgottenPassword() {
		String p = newUser("old123");
		LoginActivity login = loginScreen();
		click(login, R.id.updatePassword);
		UpdatePasswordActivity up = follow(login, UpdatePasswordActivity.class);
		assertEquals("找回密码", text(up, R.id.actionbar_title));
		type(up, R.id.up_phone, p);
		click(up, R.id.get_code);
		toastIs("获取验证码成功");
		// Each backend request replaces the phone's code, so `code(p)` is read again on every pass
		// and the last one read is the code typed below.
		while (!code(p).startsWith("0")) { // codes again until one begins with a zero, which is sent as typed
			backend("/app_hz/nm/sCode/get", "phone", p);
		}
		type(up, R.id.up_code, code(p));
		type(up, R.id.up_password, "new123");
		type(up, R.id.affirm_password, "new123");
		press(up, "提交");
		// Success is seen as the screen finishing, and the new password is then checked against
		// the backend.
		until(up::isFinishing);
		assertEquals(0, login(p, "new123"));
	}

	/** Login of a not yet activated account opens the activation screen, which sends the code and shows the server's refusal. */
	@Test
	public void activation() {
		LoginActivity login = loginScreen();
		// This phone is expected to belong to a demo account that is not yet activated, so login
		// opens the activation screen instead of the main screen.
		type(login, R.id.login_phone, "13900000000");
		type(login, R.id.login_pass, "123456");
		press(login, "登录");
		UpdatePasswordActivity up = follow(login, UpdatePasswordActivity.class);
		assertEquals("账号激活", text(up, R.id.actionbar_title));
		type(up, R.id.up_phone, "13900000000");
		click(up, R.id.get_code);
		toastIs("获取验证码成功");
		String c = code("13900000000");
		// Chooses a code certain to differ from the issued one: "999998" if the real code is
		// "999999", otherwise "999999".
		type(up, R.id.up_code, c.equals("999999") ? "999998" : "999999");
		type(up, R.id.up_password, "new123");
		type(up, R.id.affirm_password, "new123");
		press(up, "提交");
		toastIs("验证码错误");
		assertFalse(up.isFinishing());
		up.reRegister();
	}

	private static AccountInformationActivity account(String p) {
		// Stores a login for the phone with the MD5 of "old123", so callers must have created the
		// account with that password. The user record fetched from the backend is passed in as the
		// "data" extra.
		loggedIn(p, PasswordUtil.Md5Enerate("old123", true));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AccountInformationActivity.class);
		i.putExtra("data", backend("/dzwl_hz/nm/user/select", "phone", p).toJSONString());
		return open(AccountInformationActivity.class, i);
	}

	/** Change password from the account screen, then back at the login screen. */
	@Test
	public void changePassword() {
		String p = newUser("old123");
		AccountInformationActivity acc = account(p);
		// The title bar's right-hand text opens the change-password screen.
		acc.rightText.performClick();
		RevisePasswordActivity rev = follow(acc, RevisePasswordActivity.class);
		assertEquals(p, text(rev, R.id.rpPhone));
		type(rev, R.id.rp_old_Password, "old123");
		type(rev, R.id.rp_password, "new123");
		type(rev, R.id.rp_new_password, "new123");
		click(rev, R.id.rp_submit);
		follow(rev, LoginActivity.class);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Both the change screen and the account screen must close once the password changes.
		assertTrue(rev.isFinishing() && acc.isFinishing());
		assertEquals(0, login(p, "new123"));
	}

	/** Log out clears the password, and the launcher then sends to the login screen. */
	@Test
	public void logOut() {
		String p = newUser("old123");
		AccountInformationActivity acc = account(p);
		click(acc, R.id.log_out);
		assertTrue(acc.isFinishing());
		// Log out leaves the password as an empty string rather than removing the key.
		assertEquals("", prefs(acc).getString("userPassword", null));
		LoginRegisterHomeActivity home = follow(acc, LoginRegisterHomeActivity.class);
		follow(home, LoginActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lr_login).getVisibility());
	}

	private static void says(Activity a, String label, String text) {
		// Compares at once, so it is only for checks that the screen makes before sending a
		// request.
		press(a, label);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Register's checks: phone, code fetched for this phone, code, password length; a registered phone gets no code; a wrong code is refused. */
	@Test
	public void registerChecks() {
		RegisterActivity reg = open(RegisterActivity.class);
		says(reg, "注册", "请输入手机号码");
		String p = newPhone();
		type(reg, R.id.rgPhone, p);
		says(reg, "注册", "请获取验证码");
		// Seven digits, refused by the code button before any request.
		type(reg, R.id.rgPhone, "1370000");
		click(reg, R.id.get_code);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.rgPhone, DEMO_PHONE);
		click(reg, R.id.get_code);
		toastIs("该手机号已注册");
		// The button stays enabled when the server refuses to send a code, unlike after a
		// successful request.
		assertTrue(reg.findViewById(R.id.get_code).isEnabled());
		type(reg, R.id.rgPhone, p);
		// The phone now differs from the one the last code was requested for, which is
		// `DEMO_PHONE` after a refusal, so registration asks for a new code.
		says(reg, "注册", "你已更换注册手机号码,请重新获取验证码...");
		click(reg, R.id.get_code);
		toastIs("获取验证码成功");
		says(reg, "注册", "请输入验证码");
		String c = code(p);
		type(reg, R.id.rgCode, c);
		type(reg, R.id.rgPassword, "12345");
		says(reg, "注册", "请输入6位以上的密码...");
		type(reg, R.id.rgCode, c.equals("999999") ? "999998" : "999999");
		type(reg, R.id.rgPassword, "123456");
		press(reg, "注册");
		toastIs("验证码错误");
		reg.reRegister();
	}

	/** Forgotten password's checks: the saved phone is filled in, code, password length, both passwords alike, a changed phone. */
	@Test
	public void updatePasswordChecks() {
		String p = newUser("old123");
		// Saves the phone before the screen opens, so the screen can fill it in from preferences.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("userPhone", p).commit();
		UpdatePasswordActivity up = open(UpdatePasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(), UpdatePasswordActivity.class).putExtra("key", 0));
		assertEquals(p, text(up, R.id.up_phone));
		says(up, "提交", "请输入验证码");
		type(up, R.id.up_code, "123456");
		type(up, R.id.up_password, "12345");
		says(up, "提交", "请输入6位以上的密码...");
		type(up, R.id.up_password, "new123");
		type(up, R.id.affirm_password, "new124");
		says(up, "提交", "两次输入的密码不同");
		// Changing the phone after the checks above makes the screen ask for a new code.
		type(up, R.id.up_phone, newPhone());
		says(up, "提交", "你已更换注册手机号码,请重新获取验证码...");
		assertFalse(up.isFinishing());
	}

	/** Change password's checks: each field filled, new passwords alike, the old one right. */
	@Test
	public void revisePasswordChecks() {
		String p = newUser("old123");
		loggedIn(p, PasswordUtil.Md5Enerate("old123", true));
		RevisePasswordActivity rev = open(RevisePasswordActivity.class);
		says(rev, "确认修改", "输入旧密码");
		// Any non-empty old password passes this check; the wrong one is only caught by the server
		// below.
		type(rev, R.id.rp_old_Password, "old12");
		says(rev, "确认修改", "输入新密码");
		type(rev, R.id.rp_password, "new123");
		// Clears the latest toast, so the next identical expected message must come from this
		// press and not the previous one.
		ShadowToast.reset();
		says(rev, "确认修改", "输入新密码");
		type(rev, R.id.rp_new_password, "new124");
		says(rev, "确认修改", "两次密码不同");
		type(rev, R.id.rp_new_password, "new123");
		press(rev, "确认修改");
		toastIs("原密码错误");
		assertFalse(rev.isFinishing());
		// The refused change must leave the original password working.
		assertEquals(0, login(p, "old123"));
	}

	/** MD5 in lower-case hex of the UTF-8 text, 32 digits or the middle 16. */
	@Test
	public void md5() {
		assertEquals("e14fcd72fc01736928c70c08a0328de5", PasswordUtil.Md5Enerate("123456", true));
		// The 16-digit form is the middle of the 32-digit one, characters 8 to 23: "e10adc39" +
		// "49e6a85884a37d91" + "f20f883e".
		assertEquals("49e6a85884a37d91", PasswordUtil.Md5Enerate("123456", false));
		// A multi-byte UTF-8 character, which checks that the text is hashed as UTF-8 bytes.
		assertEquals("aedf757040d05ef02ecf4d75cb19b7b8", PasswordUtil.Md5Enerate("中", true));
	}
}
