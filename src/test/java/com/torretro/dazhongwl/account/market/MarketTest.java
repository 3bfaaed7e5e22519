/*
 * Exercises the points mall against the backend. One test exchanges a 500-point item, then checks
 * that the balance drops by 500 and that the item heads the exchanged list. The other test checks
 * the refusals for missing details and for too few points. One helper reads the available points
 * straight from the backend; another waits until a list has rows and lays them out.
 */
package com.torretro.dazhongwl.account.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.account.AccountTest;
import com.torretro.dazhongwl.android.hz.R;
import com.torretro.dazhongwl.market.CommodityActivity;
import com.torretro.dazhongwl.market.ExchangeActivity;
import com.torretro.dazhongwl.market.ExchangedActivity;
import com.torretro.dazhongwl.market.ExchangedDetailsActivity;
import com.torretro.dazhongwl.market.MarketActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The points mall: goods, a goods' details, exchanging it, the exchanged list and an exchanged item. */
public class MarketTest extends AppTest {
	private static int points(String phone) {
		return backend("/dzwl_hz/m/goods/selectByphone", "phone", phone).getJSONObject("sdata").getIntValue("pointsAvailable");
	}

	private static ListView rows(ListView lv) {
		// Waiting on getCount makes sure the adapter has items before populateItems builds the
		// child views.
		until(() -> lv.getCount() > 0);
		shadowOf(lv).populateItems();
		return lv;
	}

	@Test
	public void exchangeGoodsForPoints() {
		loggedIn(DEMO_PHONE, "E10ADC3949BA59ABBE56E057F20F883E");
		int before = points(DEMO_PHONE);
		MarketActivity m = open(MarketActivity.class);
		ListView goods = rows(m.findViewById(R.id.listview));
		assertEquals(String.valueOf(before), text(m, R.id.textview_mine));
		// The item is found by its text, so its place in the goods list does not matter.
		shadowOf(goods).performItemClick(shadowOf(goods).findIndexOfItemContainingText("10元话费充值"));
		CommodityActivity c = follow(m, CommodityActivity.class);
		until(() -> text(c, R.id.textview_name).equals("10元话费充值"));
		assertEquals("500", text(c, R.id.textview_score));
		click(c, R.id.button_exchange);
		ExchangeActivity e = follow(c, ExchangeActivity.class);
		assertEquals("500", text(e, R.id.textview_score));
		type(e, R.id.edittext_name, "张三");
		type(e, R.id.edittext_phon, "13800000000");
		type(e, R.id.edittext_address, "上海市黄浦区南京东路100号");
		click(e, R.id.button_ensure);
		until(e::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// The exchange takes exactly 500 points; for example, 1200 before leaves 700.
		assertEquals(before - 500, points(DEMO_PHONE));
		// The exchange screen's result is handed to the goods screen by hand, and the goods screen
		// must then finish itself.
		shadowOf(c).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertTrue(c.isFinishing());

		click(m, R.id.button_exchanged);
		ExchangedActivity done = follow(m, ExchangedActivity.class);
		ListView list = rows(done.findViewById(R.id.listview));
		// The newest exchange is at index 0 of the exchanged list.
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("10元话费充值"));
		shadowOf(list).performItemClick(0);
		ExchangedDetailsActivity d = follow(done, ExchangedDetailsActivity.class);
		until(() -> text(d, R.id.textview_name).equals("10元话费充值"));
		assertEquals("500", text(d, R.id.textview_score));
		assertEquals("充值到注册手机号", text(d, R.id.textview_rule));
	}

	/** Missing receiver details are refused before asking; too few points are refused with the server's message, none taken. */
	@Test
	public void exchangeRefusals() {
		String phone = AccountTest.fresh();
		// The exchange screen is opened directly with the extras it reads: the score under the
		// CommodityActivity key, the goods id and the name.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ExchangeActivity.class).putExtra("CommodityActivity", "500")
				.putExtra("goodsId", "G1001").putExtra("name", "10元话费充值");
		ExchangeActivity e = open(ExchangeActivity.class, i);
		type(e, R.id.edittext_name, "王五");
		type(e, R.id.edittext_address, "上海市徐汇区漕溪北路88号");
		click(e, R.id.button_ensure);
		// The phone field is still empty, so the details check refuses before any request is made.
		assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
		type(e, R.id.edittext_phon, phone);
		click(e, R.id.button_ensure);
		// A new customer has 0 points, so the server reports the full 500 as missing and deducts
		// nothing.
		until(() -> "积分不足，还差500积分".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(e.isFinishing());
		assertEquals(0, points(phone));
	}
}
