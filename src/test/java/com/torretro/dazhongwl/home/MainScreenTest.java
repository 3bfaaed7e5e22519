/*
 * Starts the main screen the way the app does: the launcher screen starts it, and the intent it
 * starts is used to build it. The tests then check the map fragment, the sliding menu and Back.
 * The map's overlay count shows what has been drawn: one overlay at first, twelve after the map is
 * zoomed on a fixed point and touched, and six once two truck types are chosen. The tests wait on
 * fields of the fragment, so they read the map's state rather than the screen's pixels.
 */
package com.torretro.dazhongwl.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.home.activity.SearchCarActivity;
import com.torretro.dazhongwl.market.MarketActivity;
import com.torretro.dazhongwl.slidingmenu.activity.AboutUsActivity;
import com.torretro.dazhongwl.slidingmenu.activity.AccountInformationActivity;
import com.torretro.dazhongwl.slidingmenu.activity.DaZhongNoticeActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MessageCenterActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MyWalletActivity;
import com.torretro.dazhongwl.slidingmenu.activity.NowCarRecordActivity;
import com.torretro.dazhongwl.usercenter.LoginRegisterHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen's map, menu and Back; truck types chosen there filter the map. */
public class MainScreenTest extends AppTest {
	/**
	 * Latitude comes first, as LatLng takes it; the same pair appears as longitude,latitude in the
	 * address strings.
	 */
	private static final LatLng HERE = new LatLng(31.2304, 121.4737);

	/** The logged-in demo customer starts the app: the launcher loads the base data, then opens the main screen. */
	private static ActivityController<MainActivity> launch() {
		// The chosen truck types live in a static field, so it is cleared before each launch to
		// keep one test's choice out of the next.
		MainActivity.cars = null;
		loggedIn(DEMO_PHONE, "e10adc3949ba59abbe56e057f20f883e");
		LoginRegisterHomeActivity home = open(LoginRegisterHomeActivity.class);
		Intent[] next = new Intent[1];
		// The intent the launcher starts is captured and used to build the main screen, so the
		// main screen gets the same extras.
		until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
	}

	private static ContentFragment map(MainActivity main) {
		return (ContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Trucks around me as markers, my address, the menu with my data and its entries, Back twice exits. */
	@Test
	public void mapMenuAndBack() {
		MainActivity main = launch().get();
		ContentFragment cf = map(main);
		// The address array holds the street address at index 0 and the position, as
		// longitude,latitude, at index 1.
		until(() -> cf.mBaiduMap.getOverlays().size() == 1 && cf.address[0] != null);
		assertEquals("上海市黄浦区人民大道120号", cf.address[0]);
		assertEquals("121.4737,31.2304", cf.address[1]);

		main.getActionBar().getCustomView().findViewById(R.id.actionBar_left_img).performClick();
		until(() -> main.getSlidingMenu().isMenuShowing() && text(main, R.id.user_grade_name).equals("张三"));
		assertEquals(DEMO_PHONE, text(main, R.id.user_phone));
		assertEquals(R.drawable.sliver, shadowOf(((ImageView) main.findViewById(R.id.user_grade_icon)).getDrawable()).getCreatedFromResId());
		// The two arrays pair each menu entry with the screen it must start, by index.
		int[] ids = {R.id.sm_user, R.id.sm_nowcar_record, R.id.sm_my_wallet, R.id.sm_mall, R.id.sm_message, R.id.sm_notice, R.id.sm_about};
		Class<?>[] screens = {AccountInformationActivity.class, NowCarRecordActivity.class, MyWalletActivity.class, MarketActivity.class,
				MessageCenterActivity.class, DaZhongNoticeActivity.class, AboutUsActivity.class};
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the account entry, index 0, passes a data extra containing the phone.
			// String.valueOf turns a missing extra into the text null, so the check fails instead
			// of throwing.
			assertEquals(i == 0, String.valueOf(next.getStringExtra("data")).contains(DEMO_PHONE));
		}

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back only closes the menu. The second shows the exit hint, and the third,
		// within the hint's time, kills the process and finishes the screen.
		main.dispatchKeyEvent(back);
		until(() -> !main.getSlidingMenu().isMenuShowing());
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		main.dispatchKeyEvent(back);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
	}

	/** A nearby-cars reply that comes after the screen stopped starts no timed refresh; once destroyed, my location is no longer sought. */
	@Test
	public void stoppedMapNeitherRefreshesNorLocates() {
		ActivityController<MainActivity> c = launch();
		ContentFragment cf = map(c.get());
		until(() -> cf.mBaiduMap.getOverlays().size() == 1);
		// Zooming to level 12 around HERE changes the visible bounds, and the wait makes sure the
		// fragment has the new bounds before the touch.
		cf.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(HERE, 12));
		until(() -> cf.bounds.northeast.latitude > HERE.latitude + 0.01);
		// An ACTION_UP on the map view sends the request for trucks within the current bounds.
		cf.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 9, 0));
		// The screen stops before the reply lands. So when the twelve overlays arrive, threadTime
		// must still be null, meaning no timed refresh has started.
		c.pause().stop();
		until(() -> cf.mBaiduMap.getOverlays().size() == 12);
		assertNull(cf.threadTime);
		c.destroy();
		boolean[] fix = {false};
		// After destroy, a listener registered on the fragment's location client gets no fix, even
		// when a location is requested and the main looper is idled.
		cf.mLocClient.registerLocationListener(l -> fix[0] = true);
		cf.mLocClient.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fix[0]);
	}

	/** From the main screen: the chosen types are named and only their trucks are shown. */
	@Test
	public void truckTypesFilterTheMap() {
		ActivityController<MainActivity> c = launch();
		MainActivity main = c.get();
		ContentFragment cf = map(main);
		until(() -> cf.mBaiduMap.getOverlays().size() == 1);
		cf.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(HERE, 12));
		until(() -> cf.bounds.northeast.latitude > HERE.latitude + 0.01);
		cf.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 9, 0));
		until(() -> cf.mBaiduMap.getOverlays().size() == 12);
		try {
			main.right.performClick();
			SearchCarActivity sc = follow(main, SearchCarActivity.class);
			// The main screen is stopped while the type chooser is on top, so the result arrives
			// before the restart and resume.
			c.pause().stop();
			ListView lv = sc.findViewById(R.id.lv_search);
			click(sc, R.id.sc_determine);
			assertEquals("请至少选择一辆车", ShadowToast.getTextOfLatestToast());
			for (int row = 0; row < 2; row++) {
				// The wait is repeated before each row, because a click can rebuild the rows; rows
				// 0 and 1 are the two types chosen.
				until(() -> lv.getChildCount() > 1);
				lv.getChildAt(row).performClick();
			}
			click(sc, R.id.sc_determine);
			assertTrue(sc.isFinishing());
			// The result is delivered with no data intent, so the main screen has to read the
			// chosen types from the static field.
			shadowOf(main).receiveResult(sc.getIntent(), shadowOf(sc).getResultCode(), null);
			c.restart().resume();
			// The chosen types are joined with semicolons, in row order.
			assertEquals("小面包车;金杯车", MainActivity.cars);
			until(() -> cf.threadTime != null);
			assertEquals(6, cf.mBaiduMap.getOverlays().size());
		} finally {
			// This runs even when an assertion fails, so the static choice cannot leak into other
			// tests.
			MainActivity.cars = null;
		}
	}
}
