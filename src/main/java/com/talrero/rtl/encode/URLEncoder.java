package com.talrero.rtl.encode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The URLEncoder percent-encodes the UTF-8 bytes of every character other than
 * the unreserved ones ({@code A-Z a-z 0-9 - _ . ~}); a space becomes {@code %20}, so the
 * result fits a path, a query value and an RFC 5987 header parameter alike.
 * Decoding turns {@code %XX} sequences (UTF-8) and {@code +} back into characters.
 * URLEncoder uses the singleton design pattern - see methods
 * <code>encoder()</code>.
 */
public class URLEncoder extends Encoder {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * The singleton instance for this encoder.
	 */
	protected static Encoder encoder = new URLEncoder();

	/**
	 * Returns the singleton instance for this encoder.
	 */
	public static Encoder encoder() {
		return encoder;
	}

	/**
	 * The unreserved set is written unchanged; every other char, space included, is
	 * percent-encoded.
	 */
	protected static boolean isUnreserved(char ch) {
		return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
				|| ch == '-' || ch == '_' || ch == '.' || ch == '~';
	}

	public int encode(char[] src, int soff, int len, Writer dst) throws IOException {
		int written = 0;
		int end = soff + len;
		for (int i = soff; i < end; ++i) {
			char ch = src[i];
			if (isUnreserved(ch)) {
				dst.write(ch);
				++written;
				continue;
			}
			// A high surrogate followed by another char is encoded together with it, so U+1F600
			// gives %F0%9F%98%80, 12 chars.
			int n = Character.isHighSurrogate(ch) && i + 1 < end ? 2 : 1;
			byte[] bytes = new String(src, i, n).getBytes(StandardCharsets.UTF_8);
			i += n - 1;
			for (byte b : bytes) {
				dst.write('%');
				// b is signed; masking drops the sign extension, so byte 0xC3 gives "C3".
				dst.write(HEX[(b >> 4) & 0xF]);
				dst.write(HEX[b & 0xF]);
				written += 3;
			}
		}
		return written;
	}

	public int decode(char[] src, int soff, int len, Writer dst) throws IOException {
		int written = 0;
		int end = soff + len;
		// Consecutive %XX bytes are collected and decoded together so a multi-byte UTF-8 char
		// comes out whole.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = soff; i < end; ++i) {
			char ch = src[i];
			// A '%' without two hex digits inside the range is copied literally.
			if (ch == '%' && i + 2 < end
					&& Character.digit(src[i + 1], 16) >= 0 && Character.digit(src[i + 2], 16) >= 0) {
				bytes.write(Character.digit(src[i + 1], 16) * 16 + Character.digit(src[i + 2], 16));
				i += 2;
				continue;
			}
			// Pending bytes are flushed before any literal char so output order is kept.
			written += flush(bytes, dst);
			dst.write(ch == '+' ? ' ' : ch);
			++written;
		}
		written += flush(bytes, dst);
		return written;
	}

	private static int flush(ByteArrayOutputStream bytes, Writer dst) throws IOException {
		if (bytes.size() == 0) {
			return 0;
		}
		// Invalid UTF-8 decodes to U+FFFD; the count is decoded chars, not bytes.
		String s = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		bytes.reset();
		dst.write(s);
		return s.length();
	}
}
