package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;

/**
 * The BASE64Encoder is able to encode a char[] into
 * BASE64 coded char[]. It can also be used to decode a char[]
 * which was encoded with BASE64.
 * BASE64Encoder uses the singleton design pattern - see methods
 * <code>encoder()</code>.
 */
public class BASE64Encoder extends Encoder {

	public static final String SYSTEM_ENCODING = "UTF-8";

	/**
	 * The singleton instance for this encoder.
	 */
	protected static Encoder encoder = new BASE64Encoder();
  
	/**
	 * Returns the singleton instance for this encoder.
	 */
	public static Encoder encoder() {
		return encoder;
	}
 
	/**
	 * Decodes the specified range of the passed string from BASE64.
	 */
	public int decode(char[] src, int soffset, int length, Writer writer) throws IOException {
		String string = new String(src, soffset, length);
		// getBytes and new String use SYSTEM_ENCODING.
		byte[] decoded = Base64.decode(string.getBytes(SYSTEM_ENCODING));
		String text = new String(decoded, SYSTEM_ENCODING);
		writer.write(text);
		// This returns the number of characters written.
		return text.length();
	}


	/**
	 * Encodes the specified range of the passed string to BASE64.
	 */
	public int encode(char[] src, int soffset, int length, Writer writer) throws IOException {
		String encoded = Base64.encode(new String(src, soffset, length));
		writer.write(encoded);
		return encoded.length();
	}
}
