package com.torretro.dazhongwl.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapTools {
	private static final int MAX_SIDE = 800;

	/** Scales the picture to at most 800 px on its longer side and re-encodes it as JPEG. */
	public static Bitmap compress(Bitmap bitmap) {
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			float scale = (float) MAX_SIDE / side;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		byte[] jpeg = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		return result == null ? bitmap : result;
	}

	/**
	 * Writes the picture as a JPEG to external storage (the temp dir, i.e. the app's cache dir, when
	 * that is not mounted) and returns its absolute path, or null when it cannot be written.
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : new File(System.getProperty("java.io.tmpdir"));
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
