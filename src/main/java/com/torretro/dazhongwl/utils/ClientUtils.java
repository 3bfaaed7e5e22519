package com.torretro.dazhongwl.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ClientUtils {

	/** The app's versionName, or "" when it cannot be read. */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
