/*
 * Drives the order screen against the backend, with a new customer for most tests. The tests
 * choose a truck type, set sender and receiver rows through the address and contact screens, swipe
 * rows away, pick a booking time and submit. Helpers chain the screens by hand: each started
 * screen is followed, and once it finishes its result is handed back to the order screen. The
 * order screen's list is read only after it shows the expected row count. The orders are then read
 * back from the backend and compared field by field, including the distance and fare derived from
 * the chosen points.
 */
package com.torretro.dazhongwl.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.account.AccountTest;
import com.torretro.dazhongwl.base.MyApplication;
import com.torretro.dazhongwl.home.MainActivity;
import com.torretro.dazhongwl.slidingmenu.activity.CommonAddressActivity;
import com.torretro.dazhongwl.slidingmenu.activity.NowCarRecordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Truck types, orders and common addresses from the order screen, and the rules of fare, submit checks and receivers. */
public class NowCarTest extends AppTest {
	/**
	 * BUND and YUYUAN are the two receivers' map centres, and the expected distance is computed
	 * from HERE, BUND and YUYUAN in that order.
	 */
	private static final LatLng HERE = new LatLng(31.2304, 121.4737), BUND = new LatLng(31.2400, 121.4903), YUYUAN = new LatLng(31.2272, 121.4921);
	/**
	 * Set by nowCar to the newly created customer; later used to read that customer's orders.
	 */
	private String phone;

	/** Ordering now: truck type, receivers picked by map centre and by name, one added with its contact, one swiped away; two trucks give the list. */
	@Test
	public void orderTwoTrucksNow() {
		NowCarActivity nc = nowCar("现在用车");
		View time = nc.findViewById(R.id.nc_car_time);
		// In now mode no arrow is shown, so the time text ends where the time row's right padding
		// starts; in booking mode it ends at the arrow's left edge.
		assertEquals(time.getWidth() - time.getPaddingRight(), nc.findViewById(R.id.car_time).getRight());
		// Of two rows, row 0 is the sender, filled from the address extra.
		assertEquals("上海市黄浦区人民大道120号", rowText(nc, 2, 0, R.id.lv_deliveryInforma));
		chooseType(nc, 1);
		assertEquals("货车：金杯车", text(nc, R.id.nc_dictName));
		// The unit price shown is this type's base fare of 45, which the fare check at the end
		// also uses.
		assertEquals("￥45", text(nc, R.id.nc_unitprice));
		ReceivAddressActivity ra = address(nc, 2, 1);
		ra.mbaidumap.animateMapStatus(MapStatusUpdateFactory.newLatLng(BUND));
		// Waiting until the map centre is within 1 metre of BUND makes sure the touch looks up the
		// new centre.
		until(() -> DistanceUtil.getDistance(BUND, ra.centerLatLng) < 1);
		ra.bmapview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 9, 0));
		choose(nc, ra, "外滩");
		click(nc, R.id.nc_add);
		// Adding a receiver gives three rows; the new row at pos 2 prompts for its receiver.
		assertEquals("添加收货人信息", rowText(nc, 3, 2, R.id.lv_man));
		row(nc, 3, 2).findViewById(R.id.lv_person).performClick();
		ContactPersonActivity cp = follow(nc, ContactPersonActivity.class);
		// Each entry holds a name, a phone and the toast expected. An empty name, ten digits, and
		// ten digits plus a letter are all refused.
		String[][] typed = {{"", "13912345678", "联系人不能为空"}, {"王五", "1391234567", "请输入正确的手机号码"}, {"王五", "1391234567a", "请输入正确的手机号码"}};
		for (String[] t : typed) {
			// The toast is reset before each attempt, so a toast left from the previous one cannot
			// satisfy the check.
			ShadowToast.reset();
			type(cp, R.id.cp_linkmen, t[0]);
			type(cp, R.id.cp_phone, t[1]);
			button(cp, "确定");
			assertEquals(t[2], ShadowToast.getTextOfLatestToast());
		}
		type(cp, R.id.cp_phone, "13912345678");
		button(cp, "确定");
		back(cp, nc);
		assertEquals("13912345678", rowText(nc, 3, 2, R.id.lv_phone));
		search(nc, 3, 2, "豫园");
		click(nc, R.id.nc_add);
		// Of four rows, the receiver at pos 3 is swiped away. That leaves three rows, which
		// row(nc, 3, 2) then confirms.
		delete(nc, 4, 3);
		row(nc, 3, 2);
		// nc_two asks for two trucks. That is why the backend lists two orders and the screen
		// moves on to the order record.
		click(nc, R.id.nc_two);
		type(nc, R.id.nc_remark, "轻拿轻放");
		click(nc, R.id.nc_submit);
		next(nc, NowCarRecordActivity.class);
		JSONArray orders = backend("/app/m/order/orders", "phone", phone).getJSONArray("data");
		assertEquals(2, orders.size());
		JSONObject o = orders.getJSONObject(0);
		assertEquals("金杯车", o.getString("carType"));
		assertEquals("轻拿轻放", o.getString("bakstr2"));
		assertEquals("121.4737,31.2304", o.getString("startGps"));
		JSONArray ends = o.getJSONArray("endPlace");
		assertEquals("上海市黄浦区中山东一路", ends.getJSONObject(0).getString("address"));
		// Positions are stored as longitude,latitude; 31.2400 appears as 31.24 because its
		// trailing zeros are dropped.
		assertEquals("121.4903,31.24", ends.getJSONObject(0).getString("gps"));
		assertEquals("王五", ends.getJSONObject(1).getString("consignee"));
		assertEquals("上海市黄浦区安仁街218号", ends.getJSONObject(1).getString("address"));
		// The trip runs from the sender to BUND, then to YUYUAN; DistanceUtil gives metres, so
		// dividing by 1000 gives km.
		double km = (DistanceUtil.getDistance(HERE, BUND) + DistanceUtil.getDistance(BUND, YUYUAN)) / 1000;
		assertEquals(String.valueOf(Math.round(km)), o.getString("expectedKm"));
		// The fare is the base of 45 plus 3 per km beyond the first 3, rounded. For example, 4.6
		// km gives 45 + 1.6 × 3 = 49.8, sent as 50.
		assertEquals(String.valueOf(Math.round(45 + (km - 3) * 3)), o.getString("expectedPrice"));
	}

	/** Booking for later: re-locating stops the last location client; the picked time fills the booking time, which must lie between 30 minutes and 72 hours ahead; a short trip costs the base price. */
	@Test
	public void bookTruckForLater() {
		NowCarActivity nc = nowCar("预约");
		assertEquals(View.VISIBLE, nc.findViewById(R.id.right_arrow1).getVisibility());
		assertEquals(nc.findViewById(R.id.right_arrow1).getLeft(), nc.findViewById(R.id.car_time).getRight());
		chooseType(nc, 0);
		ReceivAddressActivity ra = address(nc, 2, 1);
		// The old client is kept so the test can check that tapping the marker replaces it and it
		// no longer reports a fix.
		LocationClient located = ra.mLocClient;
		click(ra, R.id.ra_mapMarker);
		boolean[] fix = {false};
		located.registerLocationListener(l -> fix[0] = true);
		located.requestLocation();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!fix[0] && ra.mLocClient != located);
		type(ra, R.id.search, "不存在的地方");
		until(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		type(ra, R.id.search, "人民广场");
		choose(nc, ra, "人民广场");
		submit(nc, "请选择预约用车时间");
		long now = System.currentTimeMillis();
		// 25 minutes is before the 30-minute lower bound and 73 hours is past the 72-hour upper
		// bound, so both are refused with the same toast.
		for (long min : new long[] {25, 73 * 60}) {
			pickTime(nc, now + min * 60000);
			submit(nc, "预约时间为半小时后三天内");
		}
		// 71 hours ahead lies inside the range, so this order is sent.
		long at = pickTime(nc, now + 71 * 3600000L);
		click(nc, R.id.nc_submit);
		until(nc::isFinishing);
		JSONObject o = backend("/app/m/order/orders", "phone", phone).getJSONArray("data").getJSONObject(0);
		// bookDate is the picked time cut to the minute, as pickTime returns it.
		assertEquals(at, o.getLongValue("bookDate"));
		assertEquals(2, o.getIntValue("orderType"));
		// The distance rounds to 0 km, so the fare is only the base of 30 for type 0.
		assertEquals("30", o.getString("expectedPrice"));
		assertEquals("0", o.getString("expectedKm"));
	}

	/** Submit checks (type, count 1-10, complete addresses), the receivers' limits; one truck leads to the waiting screen. */
	@Test
	public void submitChecksAndReceiverLimits() {
		NowCarActivity nc = nowCar("现在用车");
		submit(nc, "请选择车型");
		chooseType(nc, 2);
		// Clicking the count field leaves it empty, which is refused just like 11. A count of 10
		// passes, so the next complaint is the incomplete address.
		click(nc, R.id.nc_editNum);
		submit(nc, "请选择车的数量");
		type(nc, R.id.nc_editNum, "11");
		submit(nc, "请选择车的数量");
		type(nc, R.id.nc_editNum, "10");
		submit(nc, "地址信息填写不完整");
		// With only two rows, the single receiver at pos 1 cannot be deleted.
		delete(nc, 2, 1);
		assertEquals("收货地址至少保留一项", ShadowToast.getTextOfLatestToast());
		// Nine clicks take the receivers from one to ten; the next click is refused.
		for (int i = 2; i < 11; i++) {
			click(nc, R.id.nc_add);
		}
		click(nc, R.id.nc_add);
		assertEquals("收货信息只可以10条哦", ShadowToast.getTextOfLatestToast());
		// Each pass deletes the last row, going from 11 rows down to 3; the first receiver stays.
		for (int n = 11; n > 2; n--) {
			delete(nc, n, n - 1);
		}
		search(nc, 2, 1, "外滩");
		// The count is cleared and nc_one is chosen instead, so one truck is ordered.
		type(nc, R.id.nc_editNum, "");
		click(nc, R.id.nc_one);
		click(nc, R.id.nc_submit);
		Intent next = next(nc, SingleCarActivity.class);
		// The order extra is an array of JSON strings. Its first string holds an array whose first
		// element is the order id.
		String id = JSONArray.parseArray(next.getStringArrayExtra("order")[0]).getString(0);
		JSONObject o = backend("/dzwl_hz/m/order/orderInfo", "orderId", id);
		assertEquals(phone, o.getString("customerPhone"));
		assertEquals("小货车", o.getString("carType"));
		assertEquals(1, backend("/app/m/order/orders", "phone", phone).getJSONArray("data").size());
	}

	/** Opened before the main screen knew my address: the sender's address is asked for, not sent without its position. */
	@Test
	public void submitAsksForSenderAddress() {
		// A null address and position make the screen open as if the main screen did not yet know
		// the location.
		NowCarActivity nc = nowCar(null, null, "现在用车");
		chooseType(nc, 0);
		search(nc, 2, 1, "外滩");
		submit(nc, "地址信息填写不完整");
	}

	/** An order the server refuses clears the truck type, so the next submit asks for one instead of sending none. */
	@Test
	public void refusedOrderAsksForTruckTypeAgain() {
		NowCarActivity nc = nowCar("现在用车");
		chooseType(nc, 0);
		search(nc, 2, 1, "外滩");
		// The stored login is switched to another number, so the server refuses the order. After
		// logging back in as the test's customer, the next submit shows that the truck type was
		// cleared.
		loggedIn("13600000000", "");
		click(nc, R.id.nc_submit);
		until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		loggedIn(phone, "");
		submit(nc, "请选择车型");
	}

	/** Main screen → 现在用车 → 常用地址 lists the addresses that the menu loaded for the customer logged in now. */
	@Test
	public void commonAddresses() {
		JSONArray data = backend("/dzwl_hz/nm/user/select", "phone", DEMO_PHONE).getJSONArray("data");
		loggedIn(DEMO_PHONE, "e10adc3949ba59abbe56e057f20f883e");
		ListView lv = commonAddressesFromMain("张三").findViewById(R.id.listview_common_address);
		// The demo customer has two common addresses. Only the first row shows the head part, and
		// only the last shows the foot part.
		until(() -> lv.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			View row = lv.getChildAt(i);
			assertEquals(data.getJSONObject(i).getString("receiver"), ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
			assertEquals(data.getJSONObject(i).getString("receiverAddress"), ((TextView) row.findViewById(R.id.textview_address)).getText().toString());
			assertEquals(i == 0, row.findViewById(R.id.lv_head).getVisibility() == View.VISIBLE);
			assertEquals(i == 1, row.findViewById(R.id.lv_foot).getVisibility() == View.VISIBLE);
		}
		// A fresh customer has no common addresses, so the screen shows a toast instead of a list.
		AccountTest.fresh();
		ShadowToast.reset();
		commonAddressesFromMain("王五");
		assertEquals("您还没有常用地址", ShadowToast.getTextOfLatestToast());
	}

	/** The main screen, once its menu shows the customer's name: 现在用车, then 常用地址. */
	private static CommonAddressActivity commonAddressesFromMain(String name) {
		MainActivity main = AccountTest.main(name);
		click(main, R.id.nowCar);
		NowCarActivity nc = follow(main, NowCarActivity.class);
		click(nc, R.id.nc_common_address);
		return follow(nc, CommonAddressActivity.class);
	}

	/** A new customer, logged in, with the base data the launcher loads, opens the order screen as the main screen does. */
	private NowCarActivity nowCar(String kind) {
		return nowCar("上海市黄浦区人民大道120号", "121.4737,31.2304", kind);
	}

	private NowCarActivity nowCar(String... address) {
		phone = newCustomer();
		((MyApplication) RuntimeEnvironment.getApplication()).setDictValues(backend("/app/nm/sys/data").getJSONArray("data"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), NowCarActivity.class);
		// The varargs array holds the address text, the position as longitude,latitude, and the
		// screen kind.
		i.putExtra("address", address);
		return open(NowCarActivity.class, i);
	}

	/** The order screen's row pos once it shows n rows (sender and receivers). */
	private static View row(NowCarActivity nc, int n, int pos) {
		ListView lv = nc.findViewById(R.id.lv_orderInformation);
		// The list has two rows beyond the n order rows, and row pos sits one below its index. For
		// example, n = 3 and pos = 2 waits for 5 rows and takes child 3.
		until(() -> lv.getCount() == n + 2 && lv.getChildCount() == n + 2);
		return lv.getChildAt(pos + 1);
	}

	private static String rowText(NowCarActivity nc, int n, int pos, int id) {
		return ((TextView) row(nc, n, pos).findViewById(id)).getText().toString();
	}

	private static void chooseType(NowCarActivity nc, int type) {
		click(nc, R.id.nc_searchCar);
		SearchCarActivity sc = follow(nc, SearchCarActivity.class);
		// The type chooser must be started with code 3 when opened from the order screen.
		assertEquals(3, sc.getIntent().getIntExtra("code", 0));
		ListView lv = sc.findViewById(R.id.lv_search);
		// Waiting for more than type children makes sure the chosen child exists.
		until(() -> lv.getChildCount() > type);
		lv.getChildAt(type).performClick();
		click(sc, R.id.sc_determine);
		back(sc, nc);
	}

	private static ReceivAddressActivity address(NowCarActivity nc, int n, int pos) {
		row(nc, n, pos).findViewById(R.id.lv_deliveryInforma).performClick();
		ReceivAddressActivity ra = follow(nc, ReceivAddressActivity.class);
		ListView lv = ra.findViewById(R.id.ra_lv);
		until(() -> lv.getChildCount() > 0);
		return ra;
	}

	private static void search(NowCarActivity nc, int n, int pos, String name) {
		ReceivAddressActivity ra = address(nc, n, pos);
		type(ra, R.id.search, name);
		choose(nc, ra, name);
	}

	/** Clicks the place list's first row once it names the place. */
	private static void choose(NowCarActivity nc, ReceivAddressActivity ra, String name) {
		ListView lv = ra.findViewById(R.id.ra_lv);
		// The first result must name the place, so a list left over from an earlier search is not
		// clicked.
		until(() -> lv.getChildCount() > 0 && name.equals(((TextView) lv.getChildAt(0).findViewById(R.id.ra_name)).getText().toString()));
		lv.getChildAt(0).performClick();
		back(ra, nc);
	}

	/** Swipes row pos of n rows open and taps the 删除 strip it uncovers. */
	private static void delete(NowCarActivity nc, int n, int pos) {
		View swipe = row(nc, n, pos), del = swipe.findViewById(R.id.delete);
		// The swipe starts 5 px from the right edge and moves to a third of the width, at the
		// row's middle height, which uncovers the strip.
		int w = swipe.getWidth(), y = swipe.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
		for (int x : new int[] {w - 40, w / 3}) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w / 3, y, 0));
		assertTrue(del.isShown());
		// The tap hits the middle of the delete strip at the row's right end. It comes 500 ms
		// later, so it counts as a separate gesture.
		int x = w - del.getWidth() / 2;
		swipe.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, x, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the looper lets the removal and the list refresh run before the caller reads
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static long pickTime(NowCarActivity nc, long at) {
		click(nc, R.id.nc_car_time);
		assertTrue(nc.pwTime.isShowing());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(at);
		int[] f = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
		String[] tags = {"year", "month", "day", "hour", "minute"};
		View v = nc.pwTime.getContentView();
		for (int i = 0; i < f.length; i++) {
			((NumberPicker) v.findViewWithTag(tags[i])).setValue(c.get(f[i]) + (i == 1 ? 1 : 0));
		}
		v.findViewWithTag("confirm").performClick();
		// The picker has no seconds, so the time is cut to the whole minute. For example,
		// 12:34:56.789 becomes 12:34:00.000, which the screen shows and the server stores.
		long minute = at - at % 60000;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(minute)), text(nc, R.id.car_time));
		return minute;
	}

	private static void submit(NowCarActivity nc, String toast) {
		// Resetting first means the check reads the toast from this submit, not an older one.
		ShadowToast.reset();
		click(nc, R.id.nc_submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void button(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// Buttons here are found by their label rather than by an id, and the first match is
		// clicked.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The finished screen's result goes back to the screen that asked for it. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// Robolectric does not return the result by itself, so the result is passed from the
		// finished screen to the one that started it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static Intent next(Activity from, Class<?> type) {
		Intent[] next = new Intent[1];
		// Captures the next started intent once it appears and checks that it targets the expected
		// screen.
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
