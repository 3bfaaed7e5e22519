package com.torretro.dazhongwl.utils;

import android.os.Environment;

import java.io.File;

public class AppUtil {

	/** External storage path when it is mounted with at least minFreeBytes free, else null. */
	public static String getSavePath(long minFreeBytes) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = Environment.getExternalStorageDirectory();
		return dir.getUsableSpace() >= minFreeBytes ? dir.getAbsolutePath() : null;
	}
}
