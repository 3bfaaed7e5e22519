/*
 * Each call starts its own thread, which decodes a network stream when the text starts with "http"
 * and a file path otherwise, then posts the bitmap to a main-looper handler that sets it on the
 * view. A null or empty url does nothing, and a failed decode leaves the view unchanged.
 */
package com.torretro.dazhongwl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from an http(s) URL or a local file off the main thread and shows it in the view.
 */
public class SetPicture {
	/**
	 * Bound to the main looper, so setImageBitmap runs on the UI thread whichever thread posts.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void setPicture(final String url, final ImageView view) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// The prefix test also matches "https" addresses.
					if (url.startsWith("http")) {
						try (InputStream in = new URL(url).openStream()) {
							bitmap = BitmapFactory.decodeStream(in);
						}
					} else {
						bitmap = BitmapFactory.decodeFile(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				// A decode that fails or throws leaves bitmap null, and nothing is posted.
				if (result != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(result);
						}
					});
				}
			}
		}).start();
	}
}
