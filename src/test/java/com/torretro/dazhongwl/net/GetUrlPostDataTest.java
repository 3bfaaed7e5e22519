/*
 * Runs GetUrlPostData against a local HTTP server that returns each request body unchanged, so the
 * JSON posted as data is the reply the code then parses. Each post collects the what codes of
 * messages reaching a main-looper Handler and returns them as a list string. post covers both the
 * Context overload and the context-free overload, and the two tests compare what each one
 * dispatches for the same success values.
 */
package com.torretro.dazhongwl.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.torretro.dazhongwl.AppTest;
import com.torretro.dazhongwl.usercenter.UpdatePasswordActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The reply codes GetUrlPostData dispatches, with and without a context, from a server that echoes the posted reply. */
public class GetUrlPostDataTest extends AppTest {
	/**
	 * The server is shared by both tests: echo() starts it before them and stop() shuts it down
	 * after them.
	 */
	private static HttpServer echo;

	@BeforeClass
	public static void echo() throws IOException {
		// Port 0 lets the system pick a free port, which post reads back through getAddress.
		echo = HttpServer.create(new InetSocketAddress(0), 0);
		echo.createContext("/", x -> {
			byte[] b = x.getRequestBody().readAllBytes();
			// The content length is taken from the request body, so the reply matches the request
			// byte for byte.
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		echo.start();
	}

	@AfterClass
	public static void stop() {
		echo.stop(0);
	}

	private static String post(Context c, int success) {
		List<Integer> got = new ArrayList<>();
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(m.what);
			}
		};
		// The posted body doubles as the reply. For example, success 3 gives
		// {"success":3,"msg":"m3"}, and its msg lets each toast be matched to the code that caused
		// it.
		String url = "http://localhost:" + echo.getAddress().getPort() + "/", reply = "{\"success\":" + success + ",\"msg\":\"m" + success + "\"}";
		if (c == null) {
			// The 7 is the caller's own code, which the tests expect back only when success is 0.
			GetUrlPostData.getUrlData(h, url, reply, 7);
		} else {
			GetUrlPostData.getUrlData(c, h, url, reply, 7);
		}
		// Waits for the static dataFromRemote task to reach FINISHED before the collected codes
		// are read.
		until(() -> GetUrlPostData.dataFromRemote.getStatus() == AsyncTask.Status.FINISHED);
		// An empty list means no message was sent, as expected for status 2 and, with a context,
		// for -1.
		return got.toString();
	}

	/** With a context: 0 gives the caller's code, 1 gives 0 and the message, 2 opens activation, 3 gives 5, -1 only the message. */
	@Test
	public void withContext() {
		Activity a = open(Activity.class);
		assertEquals("[7]", post(a, 0));
		assertEquals("[0]", post(a, 1));
		assertEquals("m1", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", post(a, 2));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UpdatePasswordActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getExtras().getInt("key"));
		assertEquals("[5]", post(a, 3));
		assertEquals("[]", post(a, -1));
		assertEquals("m-1", ShadowToast.getTextOfLatestToast());
	}

	/** Without a context: 0 gives the caller's code, 1 gives 0, -1 gives 6, 2 nothing. */
	@Test
	public void withoutContext() {
		assertEquals("[7]", post(null, 0));
		assertEquals("[0]", post(null, 1));
		assertEquals("[6]", post(null, -1));
		assertEquals("[]", post(null, 2));
	}
}
