package com.torretro.dazhongwl.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.manager.AppActivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BaseFragmentActivity's dialogs, click debounce and Back-twice exit, through a minimal subclass. */
public class BaseFragmentActivityTest extends AppTest {
	public static class Screen extends BaseFragmentActivity {
		final List<String> calls = new ArrayList<>();

		protected void initUI() { calls.add("ui"); }

		protected void initData(Bundle b) { calls.add("data"); }

		protected void initListener() { calls.add("listener"); }

		protected void onPositive(int id) { calls.add("+" + id); }

		protected void onNegative(int id) { calls.add("-" + id); }
	}

	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static AlertDialog press(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		later(0);
		return d;
	}

	/** Dialogs call back with their id, a second one is ignored while one shows, the one-button form has one button. */
	@Test
	public void dialogs() {
		Screen s = open(Screen.class);
		assertEquals("[ui, data, listener]", s.calls.toString());
		s.showDialog(1, "m1");
		s.showDialog(2, "m2");
		AlertDialog d = press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("m1", shadowOf(d).getMessage());
		assertFalse(d.isShowing());
		s.showDialog(3, "t", "m3", true);
		press(DialogInterface.BUTTON_NEGATIVE);
		s.showSimpleDialog(4, "m4", true);
		assertEquals(View.GONE, press(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals("[ui, data, listener, +1, -3, +4]", s.calls.toString());
	}

	/** A click counts only when more than 500 ms passed since the last counted one. */
	@Test
	public void clickDebounce() throws InterruptedException {
		Screen s = open(Screen.class);
		assertTrue(s.verifyClickTime());
		Thread.sleep(100);
		assertFalse(s.verifyClickTime());
		Thread.sleep(450);
		assertTrue(s.verifyClickTime());
		assertFalse(s.verifyClickTime());
	}

	/** Back once shows the hint for 2.5 s; twice within it closes every screen and ends the process. */
	@Test
	public void exitByTwoClicks() {
		Activity other = open(Activity.class);
		AppActivityManager.getAppManager().addActivity(other);
		Screen s = open(Screen.class);
		s.exitBy2Click();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		later(2600);
		s.exitBy2Click();
		assertFalse(s.isFinishing());
		later(2000);
		s.exitBy2Click();
		assertTrue(s.isFinishing() && other.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
