// Stand-in for the maker's g11n encoding helpers: native2ascii / ascii2native as the JDK tool does them.
package com.zallador.g11n.util;

public class encodingUtils {

	/**
	 * Replaces every character outside 7-bit ASCII by a Java unicode escape (backslash, u, 4 hex digits).
	 */
	public static String native2ascii(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0x7f) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * Turns Java unicode escapes back into characters; other text is kept as is.
	 */
	public static String ascii2native(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
				try {
					b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				} catch (NumberFormatException e) {
					// not an escape
				}
			}
			b.append(c);
		}
		return b.toString();
	}
}
