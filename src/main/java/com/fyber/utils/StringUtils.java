package com.fyber.utils;

public class StringUtils {

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotNullNorEmpty(String text) {
		return !isNullOrEmpty(text);
	}

	public static boolean isEmpty(String text) {
		return isNullOrEmpty(text);
	}

	public static boolean isNotEmpty(String text) {
		return !isNullOrEmpty(text);
	}
}
