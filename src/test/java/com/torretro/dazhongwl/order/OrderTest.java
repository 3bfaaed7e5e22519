/*
 * Drives the order screens end to end against the backend reached through AppTest's backend
 * helper, with the driver side and the push service played by helpers at the bottom. Each test
 * creates its own customer and orders, opens a screen, feeds it pushes or backend changes, and
 * checks its texts, started intents, toasts and dialogs. driver changes an order on the backend
 * and relays the push the backend reports. push broadcasts a JPush custom message and idles the
 * main looper, so receivers and screens react before the next assertion. The row, pull and tap
 * helpers drive scrolling and touch on the views.
 */
package com.torretro.dazhongwl.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.home.activity.SingleCarActivity;
import com.torretro.dazhongwl.slidingmenu.activity.ComplainActivity;
import com.torretro.dazhongwl.slidingmenu.activity.ConfirmPaymentActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MyExcellentCostActivty;
import com.torretro.dazhongwl.slidingmenu.activity.NowCarPlayActivity;
import com.torretro.dazhongwl.slidingmenu.activity.NowCarRecordActivity;
import com.torretro.dazhongwl.slidingmenu.activity.RecordDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

/** Waiting for a truck, the current orders, an accepted order, paying, a finished order. */
public class OrderTest extends AppTest {

	/** Elapsed time, pushed truck counts (also one kept from before opening), accepted leads to the list. */
	@Test
	public void waitingShowsTimeAndCountsThenAccepted() {
		String id = order(newCustomer());
		// This count is delivered before the screen exists, so the 2 checked next cannot come from
		// a live update.
		push("sendNum", id, "num", "2");
		SingleCarActivity sc = waiting(id);
		assertEquals("已通知2辆货车", text(sc, R.id.sc_carNum));
		// The pattern accepts only 1 to 9 seconds, so the elapsed time must start near zero when
		// the screen opens, not at the order's callDate, which is 95 s in the past.
		until(() -> text(sc, R.id.sc_outTime).matches("用时[1-9]秒"));
		push("sendNum", id, "num", "3");
		// A count pushed for another order must leave this screen unchanged.
		push("sendNum", "other", "num", "5");
		assertEquals("已通知3辆货车", text(sc, R.id.sc_carNum));
		driver(id, 1);
		assertEquals("你的订单已被接单", text(sc, R.id.sc_carNum));
		// Advances the clock 2 s so the move to the order list, which is checked next, has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		follow(sc, NowCarRecordActivity.class);
		assertTrue(sc.isFinishing());
	}

	/** No truck offers resend (a new id is tracked); cancelling an order taken meanwhile asks first. */
	@Test
	public void noTruckResendThenCancel() {
		String phone = newCustomer(), id = order(phone);
		SingleCarActivity sc = waiting(id);
		// Status 7 is the outcome the screen reports as 无人接单, with a toast and the resend dialog.
		driver(id, 7);
		assertEquals("无人接单", text(sc, R.id.sc_carNum));
		assertEquals("订单无人接单", ShadowToast.getTextOfLatestToast());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Resend places a fresh order, and its new id is read back from the backend, newest first.
		d.findViewById(R.id.sc_resend).performClick();
		loaded();
		String id2 = orders(phone).getJSONObject(0).getString("orderId");
		assertNotEquals(id, id2);
		push("sendNum", id2, "num", "4");
		assertEquals("已通知4辆货车", text(sc, R.id.sc_carNum));
		// The order is accepted through the backend only, with no push relayed, unlike driver();
		// cancelling must then ask for confirmation first.
		backend("/stub/driver", "orderId", id2, "status", 1);
		click(sc, R.id.sc_cancelOrder);
		answer(AlertDialog.BUTTON_POSITIVE);
		until(sc::isFinishing);
		// 4 is the cancelled status, read from the newest order.
		assertEquals(4, orders(phone).getJSONObject(0).getIntValue("status"));
		// Stops the elapsed-time thread the waiting screen runs.
		sc.stoptimethread();
	}

	/** Each row shows its status and opens the screen for it. */
	@Test
	public void currentOrdersOpenTheirScreens() {
		String phone = newCustomer();
		String[] id = new String[5];
		for (int i = 0; i < 5; i++) {
			id[i] = order(phone);
		}
		// These lines give the five orders the labels in the label array, in index order. id[0]
		// stays as created, id[1] is accepted, id[2] is priced with status 8 and awaits payment,
		// id[3] is finished with status 2, and id[4] is cancelled by the customer.
		driver(id[1], 1);
		driver(id[2], 8, "price", 60);
		driver(id[3], 2, "price", 60);
		backend("/dzwl_hz/m/order/cancel", "orderIds", new JSONArray().fluentAdd(id[4]), "phone", phone, "type", 0);
		NowCarRecordActivity list = open(NowCarRecordActivity.class);
		ListView lv = listView(list);
		until(() -> rows(lv) == 5);
		String[] label = {"已创建", "进行中", "待支付", "已完成", "已取消"};
		// null means tapping the row starts nothing; the cancelled row shows a toast instead.
		Class<?>[] next = {null, NowCarPlayActivity.class, NowCarPlayActivity.class, RecordDetailsActivity.class, null};
		// The list is newest first, so row 4 - i holds id[i]: for example, i = 4 is row 0, the
		// cancelled order.
		for (int i = 4; i > 0; i--) {
			View row = row(lv, 4 - i);
			assertEquals(label[i], ((TextView) row.findViewById(R.id.ncr_state)).getText().toString());
			row.performClick();
			Intent in = shadowOf(list).getNextStartedActivity();
			if (next[i] == null) {
				assertNull(in);
				assertEquals("该订单已被取消", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(next[i].getName(), in.getComponent().getClassName());
				assertEquals(id[i], in.getStringExtra("orderId"));
			}
		}
		// id[0] is the oldest, so it sits last at row 4, and its ncr_amount cell shows the order
		// id.
		View row = row(lv, 4);
		assertEquals(id[0], ((TextView) row.findViewById(R.id.ncr_amount)).getText().toString());
		row.performClick();
		// The extra has the shape waiting() passes: a JSON array holding one id, then the elapsed
		// seconds.
		String[] o = shadowOf(list).getNextStartedActivity().getStringArrayExtra("order");
		assertEquals("[\"" + id[0] + "\"]", o[0]);
		// order() backdates callDate by 95000 ms, so about 95 s have passed; the upper bound
		// leaves room for a slow run.
		assertTrue(Integer.parseInt(o[1]) >= 95 && Integer.parseInt(o[1]) < 120);
		assertTrue(list.isFinishing());
	}

	/** Paging: 10 a page (begin 1, 11), more on pull-up, reload on pull-down, on coming back and from the newest on a push. */
	@Test
	public void currentOrdersPaging() {
		// Twelve orders make one full page of 10 plus 2 on the next page.
		String phone = newCustomer();
		for (int i = 0; i < 12; i++) {
			order(phone);
		}
		ActivityController<NowCarRecordActivity> c = Robolectric.buildActivity(NowCarRecordActivity.class).setup();
		NowCarRecordActivity list = c.get();
		ListView lv = listView(list);
		until(() -> rows(lv) == 10);
		// Pull-up asks for the next page from begin 11, appending the last 2 rows.
		pull(list, lv, false);
		until(() -> rows(lv) == 12);
		// Pull-down reloads from begin 1, so the list drops back to a single page.
		pull(list, lv, true);
		until(() -> rows(lv) == 10);
		pull(list, lv, false);
		until(() -> rows(lv) == 12);
		// The cancel happens while the screen is paused, so only the reload on resume can show it.
		c.pause();
		backend("/dzwl_hz/m/order/cancel", "orderIds", new JSONArray().fluentAdd(orders(phone).getJSONObject(0).getString("orderId")), "phone", phone, "type", 0);
		c.resume();
		// The newest order is row 0, so after the reload it must show 已取消.
		until(() -> rows(lv) == 10 && "已取消".equals(((TextView) row(lv, 0).findViewById(R.id.ncr_state)).getText().toString()));
		pull(list, lv, false);
		until(() -> rows(lv) == 12);
		String id = order(phone);
		// A sendNum push for a fresh order reloads from the newest, putting that order at row 0.
		push("sendNum", id, "num", "1");
		until(() -> rows(lv) == 10 && id.equals(((TextView) row(lv, 0).findViewById(R.id.ncr_amount)).getText().toString()));
	}

	/** The driver and markers of an accepted order; cancel only after confirming; leaving stops locating. */
	@Test
	public void acceptedOrderCancelled() throws Exception {
		String phone = newCustomer(), id = order(phone);
		driver(id, 1, "driverName", "李师傅", "carNumber", "沪A12345");
		// Built through a controller so the screen can be taken through pause, stop and destroy at
		// the end.
		ActivityController<NowCarPlayActivity> c = Robolectric.buildActivity(NowCarPlayActivity.class, extra(NowCarPlayActivity.class, "orderId", id)).setup();
		NowCarPlayActivity play = c.get();
		until(() -> text(play, R.id.ncp_name).equals("李师傅"));
		assertEquals("沪A12345", text(play, R.id.ncp_licensePlate));
		assertEquals("车主未计价", text(play, R.id.ncp_state));
		assertEquals(2, ((MapView) play.findViewById(R.id.bmapview)).getMap().getOverlays().size());
		click(play, R.id.ncp_submit);
		// A negative answer must leave the order at status 1.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, orders(phone).getJSONObject(0).getIntValue("status"));
		click(play, R.id.ncp_submit);
		answer(AlertDialog.BUTTON_POSITIVE);
		until(play::isFinishing);
		assertEquals(4, orders(phone).getJSONObject(0).getIntValue("status"));
		// Location stays on while the screen lives and must stop once it is destroyed.
		assertTrue(locating(play));
		c.pause().stop().destroy();
		assertFalse(locating(play));
	}

	/** Asked to pay, the customer picks a coupon that covers the price, then a smaller one that leaves the rest to Alipay or WeChat, then the first again, and pays with it. */
	@Test
	public void payWithCoupon() {
		// The demo account is used because its coupons are needed here; a new customer has none,
		// as the next test shows.
		loggedIn(DEMO_PHONE, "E10ADC3949BA59ABBE56E057F20F883E");
		String id = order(DEMO_PHONE);
		driver(id, 1);
		NowCarPlayActivity play = open(NowCarPlayActivity.class, extra(NowCarPlayActivity.class, "orderId", id));
		until(() -> text(play, R.id.ncp_state).equals("车主未计价"));
		// Status 8 with a price moves the screen to 请去支付.
		driver(id, 8, "price", 57);
		until(() -> text(play, R.id.ncp_state).equals("请去支付"));
		click(play, R.id.ncp_submit);
		ConfirmPaymentActivity pay = follow(play, ConfirmPaymentActivity.class);
		assertEquals("57元", text(pay, R.id.cp_money));
		loaded();
		String[][] picks = {{"全额运费券", "0"}, {"新用户代金券", "37"}, {"全额运费券", "0"}};
		for (String[] p : picks) {
			click(pay, R.id.cp_vouchers);
			// The request intent is kept so the coupon screen's result can be handed back through
			// receiveResult.
			Intent asked = shadowOf(pay).peekNextStartedActivityForResult().intent;
			MyExcellentCostActivty cost = follow(pay, MyExcellentCostActivty.class);
			ListView lv = cost.findViewById(R.id.ec_lv);
			until(() -> lv.getChildCount() > 1);
			// 57 minus the coupon worth 20 leaves 37 to pay, while the full-fare coupon leaves 0.
			shadowOf(lv).findItemContainingText(p[0]).performClick();
			assertTrue(cost.isFinishing());
			shadowOf(pay).receiveResult(asked, shadowOf(cost).getResultCode(), shadowOf(cost).getResultIntent());
			assertEquals("还需支付" + p[1] + "元", text(pay, R.id.cp_pay));
			// With nothing left to pay, the Alipay and WeChat amounts are hidden.
			int shown = p[1].equals("0") ? View.GONE : View.VISIBLE;
			assertEquals(shown, pay.findViewById(R.id.cp_alipay_money).getVisibility());
			assertEquals(shown, pay.findViewById(R.id.cp_weixinpay_money).getVisibility());
		}
		click(pay, R.id.cp_submit);
		until(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		JSONObject o = backend("/dzwl_hz/m/order/orderInfo", "orderId", id, "phone", DEMO_PHONE);
		assertEquals(2, o.getIntValue("status"));
		// The first account entry is expected to have type 0 after paying wholly by coupon.
		assertEquals(0, o.getJSONArray("accounts").getJSONObject(0).getIntValue("type"));
	}

	/** No coupons; Alipay and WeChat stand-ins answer unpaid, the order stays unpaid. */
	@Test
	public void payByAlipayOrWechatStaysUnpaid() {
		String phone = newCustomer(), id = order(phone);
		driver(id, 8, "price", 50);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ConfirmPaymentActivity.class);
		ConfirmPaymentActivity pay = open(ConfirmPaymentActivity.class, in.putExtra("data", new String[] {id, "50"}));
		// A new customer has no coupons, so the coupon text says so.
		until(() -> text(pay, R.id.cp_vouchers_money).equals("无可用代金券"));
		click(pay, R.id.cp_vouchers);
		assertEquals("无可用代金券。。。", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.cp_submit);
		assertEquals("请选择支付方式：支付宝支付或者微信支付", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.cp_alipay);
		click(pay, R.id.cp_submit);
		until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		click(pay, R.id.cp_weixinpay);
		assertFalse(((CheckBox) pay.findViewById(R.id.cp_alipay_money)).isChecked());
		// stubLastReq is static; clearing it first means the wait below sees only the request from
		// this submit.
		WXAPIFactory.stubLastReq = null;
		click(pay, R.id.cp_submit);
		until(() -> WXAPIFactory.stubLastReq != null);
		PayReq req = (PayReq) WXAPIFactory.stubLastReq;
		assertEquals("Sign=WXPay", req.packageValue);
		// The request carries a prepay id from the backend and a signature.
		assertTrue(req.prepayId.startsWith("wx") && req.sign != null);
		// No success is ever reported back, so the screen stays open and the order keeps status 8.
		assertFalse(pay.isFinishing());
		assertEquals("还需支付：50元", text(pay, R.id.cp_pay));
		assertEquals(8, orders(phone).getJSONObject(0).getIntValue("status"));
	}

	/** A finished order's details, rating the driver (then fixed), a complaint; leaving the details stops locating. */
	@Test
	public void finishedOrderRatedAndComplained() throws Exception {
		String phone = newCustomer(), id = order(phone);
		driver(id, 1, "driverName", "王师傅");
		// Status 2 with a price finishes the order, so both the fare and the paid amount show 88.
		driver(id, 2, "price", 88);
		ActivityController<RecordDetailsActivity> rc = Robolectric.buildActivity(RecordDetailsActivity.class, extra(RecordDetailsActivity.class, "orderId", id)).setup();
		RecordDetailsActivity rd = rc.get();
		until(() -> text(rd, R.id.rd_name).equals("王师傅"));
		assertEquals("车费88元", text(rd, R.id.rd_price));
		assertEquals("实付88元", text(rd, R.id.rd_paid));
		RatingBar rb = rd.findViewById(R.id.rd_rating);
		rb.setRating(4);
		click(rd, R.id.rd_submit);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你是否提交4星评价？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> rd.findViewById(R.id.rd_submit).getVisibility() == View.GONE);
		// A tap at the left edge would lower the rating on a bar that still takes input, so a
		// rating still at 4 shows the bar is locked after submitting.
		tap(rb);
		assertEquals(4, rb.getRating(), 0);
		// The backend keeps the rating as carUserGrade.
		assertEquals(4, orders(phone).getJSONObject(0).getIntValue("carUserGrade"));
		click(rd, R.id.actionBar_right_img);
		ComplainActivity c = follow(rd, ComplainActivity.class);
		// Nine characters, one short of the ten required; the next text adds a tenth.
		type(c, R.id.sf_edit, "货物有破损需要赔偿");
		click(c, R.id.sf_submit);
		assertEquals("内容不能少于10个字", ShadowToast.getTextOfLatestToast());
		type(c, R.id.sf_edit, "货物有破损需要赔偿啊");
		click(c, R.id.sf_submit);
		until(c::isFinishing);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		JSONObject o = backend("/dzwl_hz/m/order/orderInfo", "orderId", id, "phone", phone);
		assertEquals("货物有破损需要赔偿啊", o.getJSONArray("complaints").getJSONObject(0).getString("complaintDescription"));
		assertTrue(locating(rd));
		rc.pause().stop().destroy();
		assertFalse(locating(rd));
	}

	/** The waiting screen, opened as NowCarActivity opens it after a one-truck order. */
	private static SingleCarActivity waiting(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleCarActivity.class);
		// The String[] extra holds a JSON array with the one id, then 0 as the elapsed seconds.
		return open(SingleCarActivity.class, i.putExtra("order", new String[] {new JSONArray().fluentAdd(id).toJSONString(), "0"}));
	}

	/** Whether the screen's location client is still started. */
	private static boolean locating(Activity a) throws Exception {
		// mLocClient is private, so it is read by reflection; getDeclaredField throws if the
		// screen has no such field.
		Field f = a.getClass().getDeclaredField("mLocClient");
		f.setAccessible(true);
		return ((LocationClient) f.get(a)).isStarted();
	}

	/** Idles until the app's loading dialog has closed, i.e. the backend's reply was handled. */
	private static void loaded() {
		// Relies on the latest dialog being the loading one, so call this only after an action
		// that shows it.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits for the app's confirmation dialog (titled 提示) and clicks one of its buttons. */
	private static void answer(int which) {
		// Checking the title skips any other alert dialog that happens to be the latest.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
	}

	/** A finger tapping the left edge of a view. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static Intent extra(Class<?> type, String key, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value);
	}

	private static ListView listView(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.ncr_lv)).getRefreshableView();
	}

	private static int rows(ListView lv) {
		// Header and footer views added by the pull-to-refresh list are left out, so the count
		// covers orders only.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Scrolls row k (0 = first order) into view and returns it. */
	private static View row(ListView lv, int k) {
		int p = k + lv.getHeaderViewsCount();
		// setSelection scrolls to the row, and idling lays the list out before getChildAt is
		// called.
		lv.setSelection(p);
		shadowOf(Looper.getMainLooper()).idle();
		// Child views are indexed from the first visible position, not from the start of the
		// adapter.
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	/** A finger dragging the list down from its top, or up from its end, and letting go. */
	private static void pull(Activity a, ListView lv, boolean down) {
		// Scrolling to the first or last row first puts the list at the edge this pull needs.
		row(lv, down ? 0 : rows(lv) - 1);
		View v = a.findViewById(R.id.ncr_lv);
		// Ten moves of 40 px drag 400 px in total, starting from the middle of the view.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dy = down ? 40 : -40;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
		// Advances one second so the load the pull triggers can start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The customer's orders, newest first, from the backend. */
	private static JSONArray orders(String phone) {
		// begin 1 with num 10 returns the first page only, so index 0 is the newest order.
		return backend("/app/m/order/orders", "phone", phone, "begin", 1, "num", 10).getJSONArray("data");
	}

	/** One "now" order as NowCarActivity sends it; its id. */
	private String order(String phone) {
		JSONObject place = new JSONObject().fluentPut("address", "上海市黄浦区南京东路100号").fluentPut("gps", "121.4737,31.2304");
		// callDate is set 95000 ms in the past, which is the elapsed time
		// currentOrdersOpenTheirScreens checks.
		return backend("/dzwl_hz/m/order/add", "orderType", 0, "carNumber", "1", "startPlace", place, "startGps", "121.4737,31.2304",
				"endPlace", new JSONArray().fluentAdd(place), "customerPhone", phone, "callDate", System.currentTimeMillis() - 95000)
				.getJSONArray("data").getJSONObject(0).getString("orderId");
	}

	/** Plays the driver's app, then delivers the push message the server would send. */
	private void driver(String id, int status, Object... more) {
		// kv holds orderId, id, status and its value, then the caller's own pairs: for example,
		// driver(id, 8, "price", 60) posts orderId, id, status, 8, price, 60.
		Object[] kv = new Object[more.length + 4];
		System.arraycopy(new Object[] {"orderId", id, "status", status}, 0, kv, 0, 4);
		System.arraycopy(more, 0, kv, 4, more.length);
		JSONObject m = backend("/stub/driver", kv).getJSONObject("push");
		// The backend reports the push it would send; when there is none, nothing is broadcast.
		if (m != null) {
			// Only the type and id are relayed; any other fields in the reported push are left
			// out.
			push(m.getString("type"), id);
		}
	}

	/** Plays the push service delivering a custom message to the app's receiver. */
	private void push(String type, String id, String... more) {
		JSONObject m = new JSONObject().fluentPut("type", type).fluentPut("orderId", id);
		for (int i = 0; i < more.length; i += 2) {
			// more holds key and value pairs, so its length must be even.
			m.put(more[i], more[i + 1]);
		}
		Context c = RuntimeEnvironment.getApplication();
		c.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(c.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, m.toJSONString()));
		// Idling delivers the broadcast and lets the screens react before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
