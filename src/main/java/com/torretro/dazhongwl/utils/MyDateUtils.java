package com.torretro.dazhongwl.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts for the screens. Text that is not epoch milliseconds comes back unchanged (null as "").
 */
public class MyDateUtils {

	/** "yyyy-MM-dd HH:mm:ss" to epoch ms; 0 when the text does not parse. */
	public static long getMS(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Epoch ms text to "yyyy-MM-dd HH:mm:ss". */
	public static String getSecond(String ms) {
		return format(ms, "yyyy-MM-dd HH:mm:ss");
	}

	/** Elapsed ms as minutes and seconds, e.g. 95000 gives "1分35秒". */
	public static String getSecond(int ms) {
		int sec = ms / 1000;
		return sec / 60 + "分" + sec % 60 + "秒";
	}

	/** Epoch ms text to "yyyy-MM-dd". */
	public static String getDay(String ms) {
		return format(ms, "yyyy-MM-dd");
	}

	private static String format(String ms, String pattern) {
		if (ms == null) {
			return "";
		}
		try {
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(ms.trim())));
		} catch (NumberFormatException e) {
			return ms;
		}
	}
}
