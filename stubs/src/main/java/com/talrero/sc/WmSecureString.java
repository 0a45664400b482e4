// Stand-in for the maker's secure string: holds a secret as characters that can be wiped.
package com.talrero.sc;

import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public class WmSecureString {

	private final char[] value;

	public WmSecureString(char[] value) {
		this.value = value.clone();
	}

	/**
	 * The characters encoded in the named charset.
	 */
	public byte[] toByteArray(String charsetName) throws UnsupportedEncodingException {
		if (!Charset.isSupported(charsetName)) {
			throw new UnsupportedEncodingException(charsetName);
		}
		java.nio.ByteBuffer bb = Charset.forName(charsetName).encode(CharBuffer.wrap(value));
		return Arrays.copyOf(bb.array(), bb.limit());
	}
}
