package com.talrero.rtl.encode;

import java.nio.charset.StandardCharsets;

/**
 * Encodes bytes and strings to BASE64 and decodes them back.
 */
public class Base64 {

	/**
	 * Encodes the passed bytes into BASE64 bytes (ASCII).
	 */
	public static byte[] encode(byte[] data) {
		// Uses the standard alphabet with padding and without line breaks.
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * Encodes the UTF-8 bytes of the passed string into a BASE64 string.
	 */
	public static String encode(String data) {
		// E.g. "ab" encodes to "YWI=".
		return new String(encode(data.getBytes(StandardCharsets.UTF_8)), StandardCharsets.US_ASCII);
	}

	/**
	 * Decodes the passed BASE64 bytes; line breaks and other characters outside the BASE64
	 * alphabet are skipped.
	 */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
