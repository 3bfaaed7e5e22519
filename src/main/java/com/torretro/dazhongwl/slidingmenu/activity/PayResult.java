/*
 * Splits the text on ";" and keeps what lies between the braces for the "resultStatus" and
 * "result" keys, ignoring other keys; a getter returns null for null input or an absent or
 * malformed part.
 */
package com.torretro.dazhongwl.slidingmenu.activity;

/**
 * Parses the payment SDK's result text: "resultStatus={...};result={...};memo={...}".
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// For "result={abc}", start points at "={", giving key "result" and value "abc"; a
			// part without "={" or not ending in "}" is skipped.
			int start = part.indexOf("={");
			if (start < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, start).trim();
			String value = part.substring(start + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
