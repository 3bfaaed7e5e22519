/*
 * Unit-checks three things the order screens depend on. The first is PayResult's parsing of a
 * payment result string. The second is MyDateUtils' conversions between timestamps, milliseconds
 * and durations. The third is MyReceiver's handling of push broadcasts, tested through the real
 * broadcast path on the application context, with the main looper idled so both the receiver and
 * the test's own listener run before the checks.
 */
package com.torretro.dazhongwl.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.jpush.MyReceiver;
import com.torretro.dazhongwl.slidingmenu.activity.PayResult;
import com.torretro.dazhongwl.utils.MyDateUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import cn.jpush.android.api.JPushInterface;

/** The rules the order screens rest on: payment results, date texts, the push receiver. */
public class OrderRulesTest extends AppTest {
	@Test
	public void payResultParsing() {
		// The fields are key={value} pairs split by semicolons; the text between the braces is
		// returned, so quoted pairs inside result come back as they are.
		PayResult ok = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"}");
		assertEquals("9000", ok.getResultStatus());
		assertEquals("partner=\"2088\"&success=\"true\"", ok.getResult());
		// Field order does not matter: resultStatus is found even when it comes last.
		assertEquals("8000", new PayResult("memo={处理中};result={};resultStatus={8000}").getResultStatus());
		PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
		assertEquals("6001", cancelled.getResultStatus());
		// Empty braces give an empty string, not null.
		assertEquals("", cancelled.getResult());
		// A null input leaves resultStatus null rather than throwing.
		assertNull(new PayResult(null).getResultStatus());
	}

	@Test
	public void dateTexts() {
		// GregorianCalendar counts months from zero, so the 7 here matches the 08 in the text
		// below.
		long ms = new GregorianCalendar(2015, 7, 14, 15, 21, 1).getTimeInMillis();
		assertEquals(ms, MyDateUtils.getMS("2015-08-14 15:21:01"));
		// Text that is not a full timestamp parses to 0 rather than throwing.
		assertEquals(0, MyDateUtils.getMS("昨天"));
		assertEquals("2015-08-14 15:21:01", MyDateUtils.getSecond(String.valueOf(ms)));
		assertEquals("2015-08-14", MyDateUtils.getDay(String.valueOf(ms)));
		// getSecond(String) passes text that is not a number of milliseconds through unchanged.
		assertEquals("明天 10点", MyDateUtils.getSecond("明天 10点"));
		// The long overload formats a duration: 95000 ms is 95 s, which is 1 minute 35 seconds,
		// and zero seconds are still written out, as in 10分0秒.
		assertEquals("1分35秒", MyDateUtils.getSecond(95000));
		assertEquals("10分0秒", MyDateUtils.getSecond(600000));
	}

	/** MyReceiver keeps the registration id and each sendNum, and passes every message on as "extras". */
	@Test
	public void receiverKeepsAndPassesOn() {
		Context c = RuntimeEnvironment.getApplication();
		// This registration broadcast goes first; the receiver is expected to store the id in the
		// default shared preferences under regId.
		c.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(c.getPackageName())
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-tord"));
		String[] got = new String[1];
		c.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = intent.getStringExtra("extras");
			}
		}, new IntentFilter("com.torretro.dazhongwl.jpush.MESSAGE_RECEIVED_ACTION"));
		// nanoTime makes the orderId unique, so the match below cannot hit an entry left in the
		// static MyReceiver.data by an earlier broadcast.
		String id = "R" + System.nanoTime(), msg = "{\"type\":\"sendNum\",\"orderId\":\"" + id + "\",\"num\":\"3\"}";
		c.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(c.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, msg));
		// The broadcasts are delivered on the main looper, so nothing is received until it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reg-tord", PreferenceManager.getDefaultSharedPreferences(c).getString("regId", null));
		assertEquals(msg, got[0]);
		// sendNum messages are kept as parsed JSON objects whose fields are read back as strings.
		assertTrue(MyReceiver.data.stream().anyMatch(o -> id.equals(o.getString("orderId")) && "3".equals(o.getString("num"))));
	}
}
