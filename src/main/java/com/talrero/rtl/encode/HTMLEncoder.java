package com.talrero.rtl.encode;

import com.talrero.rtl.markup.html.parser.HTMLParser;

import java.io.IOException;
import java.io.Writer;

/**
 * The HTMLEncoder replaces the characters that have a meaning in HTML markup
 * ({@code & < > " '}) by character entities, and decodes named and numeric
 * character references back to characters.
 * HTMLEncoder uses the singleton design pattern - see methods
 * <code>encoder()</code>.
 */
public class HTMLEncoder extends Encoder {

	protected static final char[] AMP_REF = "&amp;".toCharArray();
	protected static final char[] APOS_REF = "&#39;".toCharArray();
	protected static final char[] GT_REF = "&gt;".toCharArray();
	protected static final char[] LT_REF = "&lt;".toCharArray();
	protected static final char[] QUOT_REF = "&quot;".toCharArray();

	/**
	 * The singleton instance for this encoder.
	 */
	protected static Encoder encoder = new HTMLEncoder();

	/**
	 * Returns the singleton instance for this encoder.
	 */
	public static Encoder encoder() {
		return encoder;
	}

	/**
	 * The range covers src[soff] up to src[soff + len - 1].
	 */
	public int encode(char[] src, int soff, int len, Writer dst) throws IOException {
		int written = 0;
		// len becomes the exclusive end index, so the loop stops at soff + len.
		len += soff;
		for (int i = soff; i < len; ++i) {
			char ch = src[i];
			char[] ref = null;
			switch (ch) {
			case '&': ref = AMP_REF; break;
			case '<': ref = LT_REF; break;
			case '>': ref = GT_REF; break;
			case '"': ref = QUOT_REF; break;
			case '\'': ref = APOS_REF; break;
			}
			if (ref != null) {
				dst.write(ref);
				written += ref.length;
			} else {
				dst.write(ch);
				++written;
			}
		}
		return written;
	}

	public int decode(char[] src, int soff, int len, Writer dst) throws IOException {
		int written = 0;
		int end = soff + len;
		for (int i = soff; i < end; ++i) {
			char ch = src[i];
			int semi = -1;
			if (ch == '&') {
				// The ';' must lie within 10 chars after '&'; a longer or unterminated reference
				// is copied as plain text.
				for (int j = i + 1; j < end && j - i <= 10; j++) {
					if (src[j] == ';') {
						semi = j;
						break;
					}
				}
			}
			if (semi < 0) {
				dst.write(ch);
				++written;
				continue;
			}
			String name = new String(src, i + 1, semi - i - 1);
			Integer code = null;
			try {
				// A malformed number throws NumberFormatException and ends in copying the '&'
				// literally.
				if (name.startsWith("#x") || name.startsWith("#X")) {
					code = Integer.valueOf(name.substring(2), 16);
				} else if (name.startsWith("#")) {
					code = Integer.valueOf(name.substring(1));
				} else if (HTMLParser.HTMLEntities.containsKey(name)) {
					// the named entities the HTML parser knows
					code = (int) ((Character) HTMLParser.HTMLEntities.get(name)).charValue();
				}
			} catch (NumberFormatException e) {
				code = null;
			}
			// Only the '&' is written here; the rest of the reference is copied by later
			// iterations as plain chars.
			if (code == null || !Character.isValidCodePoint(code)) {
				dst.write(ch);
				++written;
				continue;
			}
			// Code points above 0xFFFF become a surrogate pair, so "&#x1F600;" adds 2 to written.
			char[] chars = Character.toChars(code);
			dst.write(chars);
			written += chars.length;
			// i lands on ';', so the loop's ++i resumes right after the reference.
			i = semi;
		}
		return written;
	}
}
