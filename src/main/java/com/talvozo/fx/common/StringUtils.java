package com.talvozo.fx.common;

public class StringUtils {

	/**
	 * True for null and for text that holds nothing but blanks.
	 */
	public static boolean isEmpty(String input) {
		// trim drops every character up to a space, so tabs and newlines count as blank.
		return input == null || input.trim().length() == 0;
	}

	/**
	 * True where a value is missing: null, empty, the text "null" that JSONObject.getString gives
	 * for a JSON null, or the "0" that SPUtil gives for a value never stored.
	 */
	public static boolean ifNull(String input) {
		// A real value of "0", such as a zero balance, also reads as missing.
		return isEmpty(input) || input.equals("null") || input.equals("0");
	}
}
