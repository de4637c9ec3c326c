package com.talvozo.fx.common;

public class StringUtils {

	/**
	 * True for null and for text that holds nothing but blanks.
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * True where a server value is missing: null, empty, or the text "null" that JSONObject.getString
	 * gives for a JSON null.
	 */
	public static boolean ifNull(String input) {
		return isEmpty(input) || input.equals("null");
	}
}
