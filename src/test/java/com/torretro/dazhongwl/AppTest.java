package com.torretro.dazhongwl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.net.HttpRequest;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared helpers: one in-process backend stand-in, screens opened as the app opens them, the main looper idled until replies are handled. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String DEMO_PHONE = "13800000000";
	private static int seq;

	@BeforeClass
	public static void backend() {
		BackendServer.start();
	}

	/** Idles the main looper until cond holds (e.g. the backend's reply was handled); fails after 10 s. */
	public static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the next screen that from starts, and opens it with the intent it was given. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!next[0].getComponent().getClassName().equals(type.getName())) {
			fail("opened " + next[0].getComponent().getClassName());
		}
		return open(type, next[0]);
	}

	/** Marks the demo customer as logged in, as LoginActivity leaves it. */
	public static void loggedIn(String phone, String md5) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isLogin", true).putString("userPhone", phone).putString("userPassword", md5).commit();
	}

	/** A newly registered customer with password 123456, logged in; its phone. */
	public static String newCustomer() {
		String phone = String.format("137%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
		backend("/app_hz/nm/sCode/get", "phone", phone);
		backend("/app_hz/nm/user/register", "phone", phone, "code", backend("/stub/code", "phone", phone).getString("code"), "password", "123456");
		loggedIn(phone, "e10adc3949ba59abbe56e057f20f883e");
		return phone;
	}

	/** Posts to the backend stand-in, as the app does. */
	public static JSONObject backend(String path, Object... keyValues) {
		JSONObject param = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			param.put((String) keyValues[i], keyValues[i + 1]);
		}
		return JSON.parseObject(new HttpRequest().sendPost("https://backend.example:12015" + path, param));
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
