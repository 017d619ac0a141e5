package com.crypto.codec.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Reversible text encoding (Base64 of the UTF-8 bytes) for values kept in preferences, such as
 * the gesture pattern and the stored pay password. It is a data encoding, not a secret.
 */
public final class TextCodec {
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private TextCodec() {
	}

	/**
	 * Null and empty text encode to "".
	 */
	public static String encode(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		// NO_WRAP leaves out line breaks, so the stored value is a single line. decode must use
		// the same flag.
		return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
	}

	/**
	 * Null, empty or malformed input decodes to "", so callers can compare the result directly.
	 */
	public static String decode(String encoded) {
		if (encoded == null || encoded.length() == 0) {
			return "";
		}
		try {
			return new String(Base64.decode(encoded, Base64.NO_WRAP), UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
