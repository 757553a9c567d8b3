/*
 * Null-safe string emptiness checks, plus a helper that reads a whole stream as text.
 */
package com.fyber.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isNotNullNorEmpty(String text) {
		return !isNullOrEmpty(text);
	}

	/**
	 * Same test as isNullOrEmpty: null and "" both count as empty.
	 */
	public static boolean isEmpty(String text) {
		return isNullOrEmpty(text);
	}

	public static boolean isNotEmpty(String text) {
		return !isNullOrEmpty(text);
	}

	/** The stream's UTF-8 text to its end, the stream closed after; "" for no stream. */
	public static String read(InputStream in) throws IOException {
		if (in == null)
			return "";
		// The try-with-resources closes the stream even when a read throws; the bytes are decoded
		// only once the stream ends.
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
	}
}
