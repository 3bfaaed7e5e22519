/*
 * Drives the invoice screens end to end against the backend. One helper creates an order through
 * the order API and then marks it at a price through a stub endpoint. Another waits until a tab's
 * list has an adapter and lays out its rows. The first test chooses two orders on the first tab,
 * fills in the receiver, and checks the sum shown, the server's total and the second tab's
 * details. The second test checks that an empty choice, a missing field, a short phone and an
 * order invoiced meanwhile all leave the screen open.
 */
package com.torretro.dazhongwl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.slidingmenu.activity.AskInvoiceActivity;
import com.torretro.dazhongwl.slidingmenu.activity.InvoiceInformationActivity;
import com.torretro.dazhongwl.slidingmenu.activity.PostedInvoiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finished orders not yet invoiced, choosing them, the invoice's address, then the invoiced list. */
public class InvoiceTest extends AppTest {
	/** A finished order of the customer, at the given price. */
	private static String finished(String phone, int price) {
		JSONObject place = new JSONObject().fluentPut("address", "上海市黄浦区南京东路100号").fluentPut("gps", "121.4737,31.2304");
		// The order API answers with the new order id as the first element of its data array. The
		// driver stub then sets status 2 and the given price, and the tests expect the order to be
		// listed at that price.
		String id = backend("/dzwl_hz/m/order/add", "customerPhone", phone, "orderType", 0, "carNumber", "1", "carType", "金杯车",
				"startPlace", place, "startGps", "121.4737,31.2304", "endPlace", new JSONArray().fluentAdd(place), "expectedPrice", "45")
				.getJSONArray("data").getJSONObject(0).getString("orderId");
		backend("/stub/driver", "orderId", id, "status", 2, "price", price);
		return id;
	}

	/** The list of the given tab once it shows at least one row. */
	private static View page(AskInvoiceActivity a, int tab) {
		// Tab 0 is the list to choose from and tab 1 the invoiced list; each is a child of the
		// view pager with its own list view.
		View page = ((ViewGroup) a.findViewById(R.id.viewpger)).getChildAt(tab);
		ListView list = page.findViewById(R.id.listiview);
		until(() -> list.getAdapter() != null);
		// Robolectric does not lay out list rows by itself; populateItems creates the child views,
		// so getChildAt returns rows.
		shadowOf(list).populateItems();
		return page;
	}

	/** A new customer's tabs load empty; coming back after orders finish, then after invoicing them, each tab shows its rows; a choice cancelled before leaving is not kept. */
	@Test
	public void chooseOrdersAndInvoiceThem() {
		String phone = newCustomer();
		ActivityController<AskInvoiceActivity> c = Robolectric.buildActivity(AskInvoiceActivity.class).setup();
		AskInvoiceActivity ask = c.get();
		// For a new customer the load ends with no rows, so the test waits for every loading
		// dialog to close before reading the empty-list toast.
		until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		assertEquals("你还没有订单信息", ShadowToast.getTextOfLatestToast());
		// The orders are made between pause and resume, so the screen's reload on resume is what
		// brings the two new orders in.
		c.pause();
		String first = finished(phone, 30), second = finished(phone, 45);
		c.resume();
		View page = page(ask, 0);
		ListView list = page.findViewById(R.id.listiview);
		click(ask, R.id.textview_invoice);
		// Row 1 is chosen and the choice is then cancelled. After the next pause and resume, rows
		// 0 and 1 are chosen afresh, so the total must be 30 + 45 with no leftover choice.
		list.getChildAt(1).performClick();
		page.findViewById(R.id.button_cancel).performClick();
		c.pause().resume();
		until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		shadowOf(list).populateItems();
		click(ask, R.id.textview_invoice);
		list.getChildAt(0).performClick();
		// A click can rebuild the rows, so they are populated again before the second child is
		// taken.
		shadowOf(list).populateItems();
		list.getChildAt(1).performClick();
		page.findViewById(R.id.button_ensure).performClick();
		InvoiceInformationActivity info = follow(ask, InvoiceInformationActivity.class);
		// The total is the sum of both prices: 30 + 45 = 75.
		assertEquals("75元", text(info, R.id.textview_num));
		type(info, R.id.et_receiver, "张三");
		type(info, R.id.et_rece_ph, "13800000000");
		type(info, R.id.et_rece_add, "上海市徐汇区漕溪北路88号");
		click(info, R.id.button_submit);
		until(info::isFinishing);
		assertEquals("开票成功", ShadowToast.getTextOfLatestToast());
		// The server keeps one invoice total for both orders, so querying the first order alone
		// already gives 75.
		assertEquals(75, backend("/app/m/order/invoiceInfo", "orderId", first).getIntValue("totalAmount"));

		c.pause().resume();
		click(ask, R.id.textview_complete);
		// After coming back, the invoiced tab (index 1) holds the new invoice as its first row.
		ListView done = page(ask, 1).findViewById(R.id.listiview);
		done.getChildAt(0).performClick();
		PostedInvoiceActivity posted = follow(ask, PostedInvoiceActivity.class);
		until(() -> text(posted, R.id.textview_name).equals("张三"));
		assertEquals("75元", text(posted, R.id.textview_money));
		assertEquals("上海市徐汇区漕溪北路88号", text(posted, R.id.textview_address));
		assertEquals("个人发票", text(posted, R.id.textview_type));
		// The express number shown must equal the one the server holds for the second order, which
		// shares the invoice with the first.
		assertEquals(backend("/app/m/order/invoiceInfo", "orderId", second).getString("expressNumber"), text(posted, R.id.textview_num));
	}

	/** Nothing chosen, or the address incomplete or with a bad phone: nothing is invoiced; an order invoiced meanwhile is refused by the server, and the screen says so and stays. */
	@Test
	public void incompleteRequestsAreRefused() {
		loggedIn(DEMO_PHONE, "E10ADC3949BA59ABBE56E057F20F883E");
		String id = finished(DEMO_PHONE, 50);
		AskInvoiceActivity ask = open(AskInvoiceActivity.class);
		View page = page(ask, 0);
		click(ask, R.id.textview_invoice);
		// Clicking the invoice text shows the bar that holds the ensure and cancel buttons.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearlayout).getVisibility());
		page.findViewById(R.id.button_ensure).performClick();
		assertEquals("你还没有选择订单", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ask).getNextStartedActivity());

		click(ask, R.id.textview_invoice);
		((ListView) page.findViewById(R.id.listiview)).getChildAt(0).performClick();
		page.findViewById(R.id.button_ensure).performClick();
		InvoiceInformationActivity info = follow(ask, InvoiceInformationActivity.class);
		assertEquals("50元", text(info, R.id.textview_num));
		type(info, R.id.et_receiver, "张三");
		type(info, R.id.et_rece_add, "上海市徐汇区漕溪北路88号");
		click(info, R.id.button_submit);
		// The phone field is still empty, so the form is refused before anything is sent.
		assertEquals("请填写信息", ShadowToast.getTextOfLatestToast());
		// Ten digits are one short of a mobile number, so this attempt fails the phone check
		// instead.
		type(info, R.id.et_rece_ph, "1380000000");
		click(info, R.id.button_submit);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// While nothing has been invoiced yet, the order's invoice query answers with success 1.
		assertEquals(1, backend("/app/m/order/invoiceInfo", "orderId", id).getIntValue("success"));

		// Invoicing the order directly through the API while the form is open means the later
		// submit hits an order that is already invoiced.
		backend("/dzwl_hz/m/order/addInvoice", "orderId", new JSONArray().fluentAdd(id), "invoiceType", 0, "actualPrice", 50);
		type(info, R.id.et_rece_ph, "13800000000");
		click(info, R.id.button_submit);
		until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// The server's refusal names the order id; the screen shows it and does not finish.
		assertEquals("订单" + id + "不能开票", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
	}
}
