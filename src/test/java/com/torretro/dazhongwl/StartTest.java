/*
 * Opens the launcher screen against the backend twice. Without a saved login it waits for the
 * login button to appear, then checks that the application's dictionary values and the shared
 * licence link were loaded. With a saved login it follows the screen the launcher starts to the
 * main screen.
 */
package com.torretro.dazhongwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.home.MainActivity;
import com.torretro.dazhongwl.usercenter.LoginRegisterHomeActivity;
import com.torretro.dazhongwl.utils.Constant;

import org.junit.Test;

/** The launcher loads the base data, then shows the entry buttons or logs in again. */
public class StartTest extends AppTest {
	@Test
	public void newUserSeesLoginAndRegister() {
		LoginRegisterHomeActivity home = open(LoginRegisterHomeActivity.class);
		// The button turns visible only after the backend reply is handled, so the test idles
		// until then.
		until(() -> home.findViewById(R.id.lr_login).getVisibility() == View.VISIBLE);
		assertNotNull(((MyApplication) home.getApplication()).getDictValues());
		assertNotNull(Constant.licensing_services);
	}

	@Test
	public void returningUserGoesToMainScreen() {
		// Written before the screen opens so the launcher finds the saved login.
		loggedIn(DEMO_PHONE, "E10ADC3949BA59ABBE56E057F20F883E");
		LoginRegisterHomeActivity home = open(LoginRegisterHomeActivity.class);
		MainActivity main = follow(home, MainActivity.class);
		assertEquals(View.GONE, home.findViewById(R.id.lr_login).getVisibility());
		// The main screen's content frame proves its layout was inflated.
		assertNotNull(main.findViewById(R.id.content_frame));
	}
}
