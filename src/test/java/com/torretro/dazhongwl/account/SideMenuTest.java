/*
 * Checks the side menu's screens against what the backend returns for the same customer: wallet
 * counts, coupon and points lists, messages and their details, a notice page, about, contact and
 * feedback. The expected values are read from the backend first and then compared with what the
 * screens show, so the checks do not depend on fixed demo numbers. Two private helpers wait until
 * a list has an adapter and lay out its rows, and read a text view found inside any view.
 */
package com.torretro.dazhongwl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.slidingmenu.activity.AboutUsActivity;
import com.torretro.dazhongwl.slidingmenu.activity.ContactUsActivity;
import com.torretro.dazhongwl.slidingmenu.activity.DaZhongNoticeActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MessageCenterActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MessageDetailsActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MyExcellentCostActivty;
import com.torretro.dazhongwl.slidingmenu.activity.MyIntegralActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MyWalletActivity;
import com.torretro.dazhongwl.slidingmenu.activity.MybalanceActivity;
import com.torretro.dazhongwl.slidingmenu.activity.NoticeDetailsActivity;
import com.torretro.dazhongwl.slidingmenu.activity.SuggesAndFeedback;
import com.torretro.dazhongwl.usercenter.LoginRegisterHomeActivity;
import com.torretro.dazhongwl.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The wallet, messages, notices, about us and feedback, as the side menu opens them. */
public class SideMenuTest extends AppTest {
	/** The list once it has rows, laid out. */
	private static ListView rows(Activity a, int id) {
		ListView lv = a.findViewById(id);
		until(() -> lv.getAdapter() != null);
		// Without populateItems no child views exist, so getChildAt and the item lookups would
		// find nothing.
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void walletCountsCouponsBalanceAndPoints() {
		loggedIn(DEMO_PHONE, "E10ADC3949BA59ABBE56E057F20F883E");
		// Coupons and points are fetched before the wallet opens, so the expected counts come from
		// the same backend state that the screen reads.
		JSONArray coupons = backend("/dzwl_hz/m/bag/selectByBagCoupons", "customerPhone", DEMO_PHONE).getJSONArray("data");
		JSONObject points = backend("/dzwl_hz/m/goods/selectByphone", "phone", DEMO_PHONE);
		MyWalletActivity w = open(MyWalletActivity.class);
		// The wallet shows the coupon count followed by 张; for example, three coupons give 3张.
		until(() -> text(w, R.id.excellent_cost).equals(coupons.size() + "张"));
		assertEquals(points.getJSONObject("sdata").getIntValue("pointsAvailable") + "积分", text(w, R.id.integral));
		click(w, R.id.wallet_excellent_cost);
		// The coupon list has one row per coupon in the backend's order, so the first coupon's
		// name is found at index 0.
		ListView lv = rows(follow(w, MyExcellentCostActivty.class), R.id.ec_lv);
		assertEquals(coupons.size(), lv.getCount());
		assertEquals(0, shadowOf(lv).findIndexOfItemContainingText(coupons.getJSONObject(0).getString("name")));
		// The later entries are clicked on the wallet again, not on the coupon screen opened
		// above.
		click(w, R.id.wallet_balance);
		follow(w, MybalanceActivity.class);
		click(w, R.id.wallet_integral);
		MyIntegralActivity in = follow(w, MyIntegralActivity.class);
		until(() -> text(in, R.id.total_integral).equals(points.getJSONObject("sdata").getString("pointsSum")));
		// Row 0 of the points list shows the backend's first entry. Type 0 is shown with + and any
		// other type with -; for example, type 0 and 20 points give +20积分.
		JSONObject last = points.getJSONArray("data").getJSONObject(0);
		assertEquals((last.getIntValue("type") == 0 ? "+" : "-") + last.getString("points") + "积分",
				text(rows(in, R.id.mi_lv).getChildAt(0), R.id.mi_status));
	}

	/**
	 * Takes any view rather than an activity, so the text of a list row can be checked as well as
	 * a whole screen.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A new customer has no coupons to open and no messages. */
	@Test
	public void newCustomerHasEmptyWalletAndNoMessages() {
		AccountTest.fresh();
		MyWalletActivity w = open(MyWalletActivity.class);
		// The points text arrives from the backend, so the test waits for 0积分 before reading the
		// coupon count.
		until(() -> text(w, R.id.integral).equals("0积分"));
		assertEquals("0张", text(w, R.id.excellent_cost));
		click(w, R.id.wallet_excellent_cost);
		assertEquals("对不起你还没有优惠券", ShadowToast.getTextOfLatestToast());
		// With no coupons, the entry shows a toast instead of opening the list.
		assertNull(shadowOf(w).getNextStartedActivity());
		MessageCenterActivity m = open(MessageCenterActivity.class);
		until(() -> "暂无消息".equals(ShadowToast.getTextOfLatestToast()));
		// An empty message list never gets an adapter at all.
		assertNull(((ListView) m.findViewById(R.id.msg_lv)).getAdapter());
	}

	@Test
	public void messageListAndDetails() {
		loggedIn(DEMO_PHONE, "E10ADC3949BA59ABBE56E057F20F883E");
		MessageCenterActivity m = open(MessageCenterActivity.class);
		// The message row is found by its title text, not by its position.
		shadowOf(rows(m, R.id.msg_lv)).findItemContainingText("积分通知").performClick();
		MessageDetailsActivity d = follow(m, MessageDetailsActivity.class);
		until(() -> text(d, R.id.md_title).equals("积分通知"));
		assertEquals("您已升级为白银会员，打车专享1.2倍积分", text(d, R.id.md_content));
	}

	@Test
	public void noticeListAndPage() throws Exception {
		open(LoginRegisterHomeActivity.class);
		// The notice base URL is set while the launcher screen starts, so that screen is opened
		// first and the test waits for the field.
		until(() -> Constant.notice_url != null);
		DaZhongNoticeActivity n = open(DaZhongNoticeActivity.class);
		shadowOf(rows(n, R.id.dzn_lv)).findItemContainingText("积分商城开放").performClick();
		NoticeDetailsActivity d = follow(n, NoticeDetailsActivity.class);
		String url = shadowOf((WebView) d.findViewById(R.id.nd_web)).getLastLoadedUrl();
		// The details page loads the base URL with the notice id appended, which is 303 for this
		// notice.
		assertEquals(Constant.notice_url + "303", url);
		// The page is then fetched over the network and read as UTF-8 to check that it holds the
		// notice's text.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("每完成一笔订单即可获得积分"));
		}
	}

	/** About us shows the version; contact us dials the number shown; feedback refuses empty text, then is sent. */
	@Test
	public void aboutContactAndFeedback() {
		loggedIn(DEMO_PHONE, "E10ADC3949BA59ABBE56E057F20F883E");
		AboutUsActivity a = open(AboutUsActivity.class);
		assertEquals("1.0", text(a, R.id.about_right6));
		click(a, R.id.about_phone);
		ContactUsActivity c = follow(a, ContactUsActivity.class);
		click(c, R.id.cu_tallphone);
		Intent dial = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent must carry tel: followed by the very number the contact screen shows.
		assertEquals("tel:" + text(c, R.id.cu_phone), dial.getDataString());
		click(a, R.id.about_advice);
		SuggesAndFeedback f = follow(a, SuggesAndFeedback.class);
		// Two spaces count as empty text, so the submit is refused and the screen stays open.
		type(f, R.id.sf_edit, "  ");
		click(f, R.id.sf_submit);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		type(f, R.id.sf_edit, "希望增加公司发票");
		click(f, R.id.sf_submit);
		until(f::isFinishing);
		assertEquals("提交建议与反馈信息成功", ShadowToast.getTextOfLatestToast());
	}
}
