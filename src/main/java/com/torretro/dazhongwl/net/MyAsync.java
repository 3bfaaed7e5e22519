/*
 * Runs one upload per task: doInBackground streams the file at filePath as the raw POST body to
 * the URL in params[0] and returns either the reply text or a fixed error JSON. onPostExecute then
 * passes that string to the listener on the main thread, so the listener always receives a string.
 */
package com.torretro.dazhongwl.net;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.torretro.dazhongwl.listener.OnResponseResultListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a local file as the raw POST body to execute(uploadUrl) and hands the server's JSON
 * text ({"success":0,"filePath":...}) to the listener on the main thread.
 */
public class MyAsync extends AsyncTask<String, Void, String> {
	/**
	 * Returned for a non-2xx status, for any exception, and for a body that parses to null, so
	 * every failure reaches the listener in one shape with success "-1".
	 */
	private static final String ERROR = "{\"success\":\"-1\",\"msg\":\"上传失败\"}";
	private final String filePath;
	private final OnResponseResultListener listener;

	public MyAsync(String filePath, OnResponseResultListener listener) {
		this.filePath = filePath;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Both streams close before getResponseCode is read; a missing file throws here and
			// the task returns ERROR.
			try (InputStream in = new FileInputStream(filePath); OutputStream out = conn.getOutputStream()) {
				copy(in, out);
			}
			// Integer division groups statuses by their first digit: 204 / 100 is 2 and passes,
			// while 404 / 100 is 4 and gives ERROR.
			if (conn.getResponseCode() / 100 != 2) {
				return ERROR;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				copy(in, body);
			}
			String result = body.toString("UTF-8");
			// Text that is not JSON throws into the catch, so only object text reaches the
			// listener unchanged.
			return JSON.parseObject(result) == null ? ERROR : result;
		} catch (Exception e) {
			e.printStackTrace();
			return ERROR;
		} finally {
			// Runs on every path, including the early ERROR returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		// read may fill less than the 8192-byte buffer, so only the n bytes read are written; -1
		// marks the end.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onResponseResult(result);
	}
}
