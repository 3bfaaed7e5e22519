package com.torretro.dazhongwl.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PasswordUtil {

	/** MD5 of the UTF-8 text in lower-case hex: 32 digits when is32, else the middle 16. */
	public static String Md5Enerate(String text, boolean is32) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return is32 ? hex.toString() : hex.substring(8, 24);
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
