package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;

/**
 * The CharRefEncoder converts characters outside printable ASCII into
 * xml char references, each terminated by ";".
 * CharRefEncoder uses the singleton design pattern - see methods
 * <code>encoder()</code>.
 */
public class CharRefEncoder extends Encoder {

	/**
	 * The singleton instance for this encoder.
	 */
	protected static Encoder encoder = new CharRefEncoder();

	
	/**
	 * Returns the singleton instance for this encoder.
	 */
	public static Encoder encoder() {
		return encoder;
	}

	protected static final char[] CHAR_REF_START = "&#".toCharArray();

	public int encode(char[] source, int soff, int length, Writer dest) throws IOException {
		int charCount = 0;
		length += soff;
		for (int i=soff; i<length; i++) {
			char c = source[i];
			// Only 32 to 126 pass through unchanged. Every other char becomes "&#" plus its
			// decimal value and ";", e.g. tab (9) becomes "&#9;".
			if (c > 126 || c < 32) {
				dest.write(CHAR_REF_START);
				charCount += CHAR_REF_START.length;
				// A surrogate pair is one character, referenced by its code point.
				if (Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(source[i + 1])) {
					String codePoint = Integer.toString(Character.toCodePoint(c, source[++i]));
					dest.write(codePoint);
					charCount += codePoint.length();
				}
				else if (c < 10) {
					dest.write(c + '0');
					charCount++;
				}
				else if (c < 100) {
					dest.write(c / 10 + '0');
					dest.write(c % 10 + '0');
					charCount+=2;
				}
				else if (c < 1000) {
					dest.write(c / 100 + '0');
					dest.write(c % 100 / 10 + '0');
					dest.write(c % 100 % 10 + '0');
					charCount+=3;				
				}
				else if (c < 10000) {
					dest.write(c / 1000 + '0');
					dest.write(c % 1000 / 100 + '0');
					dest.write(c % 1000 % 100 / 10 + '0');
					dest.write(c % 1000 % 100 % 10 + '0');
					charCount+=4;
				}
				else {
					// The char maximum of 65535 has five digits, so this branch covers every value
					// from 10000 upward.
					dest.write(c / 10000 + '0');
					dest.write(c % 10000 / 1000 + '0');
					dest.write(c % 10000 % 1000 / 100 + '0');
					dest.write(c % 10000 % 1000 % 100 / 10 + '0');
					dest.write(c % 10000 % 1000 % 100 % 10 + '0');
					charCount+=5;
				}
				dest.write(';');
				charCount++;
			}
			else {
				dest.write(c);
				charCount++;
			}
		}				
		return charCount;
	}

	public int decode(char[] src, int soff,int length, Writer dest) throws IOException {			
		int charCount = 0;
		Encoder encoder = HexEncoder.encoder();
		length += soff;
		for (int i=soff; i<length; i++) {
			char c = src[i];
			if (c == '&') {
				// Lookahead stays within the array (a caller such as XMLEncoder may end the range
				// just before the ';'): a reference whose ';' is not found, or a hex reference
				// without 2 or 4 digits, is written as literal text.
				int semi = i + 2;
				while (semi < src.length && semi < i + 9 && src[semi] != ';') {
					semi++;
				}
				if (semi >= src.length || src[semi] != ';' || semi < i + 3
						|| (src[i+2] == 'x' && semi != i + 5 && semi != i + 7)) {
					dest.write(c);
					charCount++;
					continue;
				}
				char c1 = src[i+1];
				if (c1 == '#') {
					char c2 = src[i+2];		
					// For a hex reference, a ';' at i+5 means 2 hex digits; otherwise 4 digits and
					// a ';' at i+7 are assumed.
					if (c2 == 'x') {
						char c5 = src[i+5];
						if (c5 == ';') {
							charCount += encoder.decode(
								src, i+3, 2, dest);
							i+=5;
						}
						else {
							charCount += encoder.decode(
								src, i+3, 4, dest);
							i+=7;
						}
						continue;
					}
					char c3 = src[i+3];
					if (c3 == ';') {
						// Decimal references are read by finding the position of ';', with 1 to 4
						// digits before it; otherwise the 5 to 7 digits up to the ';' are read, e.g.
						// "&#233;" writes 233 and "&#128512;" its surrogate pair.
						dest.write(c2 - '0');
						charCount++;
						i+=3;
						continue;
					}
					char c4 = src[i+4];
					if (c4 == ';') {
						dest.write((c2 - '0') * 10 + (c3 - '0'));
						charCount++;
						i+=4;
						continue;
					}
					char c5 = src[i+5];
					if (c5 == ';') {
						dest.write((c2 - '0') * 100 + (c3 - '0') * 10 + (c4 - '0'));
						charCount++;
						i+=5;
						continue;
					}
					char c6 = src[i+6];
					if (c6 == ';') {
						dest.write((c2 - '0') * 1000 + (c3 - '0') * 100 + (c4 - '0') * 10 + (c5 - '0'));
						charCount++;
						i+=6;
						continue;
					}
					int value = (c2 - '0') * 10000 + (c3 - '0') * 1000 + (c4 - '0') * 100 + (c5 - '0') * 10 + (c6 - '0');
					for (i += 7; i < semi; i++) {
						value = value * 10 + (src[i] - '0');
					}
					if (Character.isSupplementaryCodePoint(value)) {
						dest.write(Character.toChars(value));
						charCount += 2;
					}
					else {
						dest.write(value);
						charCount++;
					}
					continue;
				}
				// A '&' that is not followed by '#' is written as is, but charCount is not
				// incremented for it.
				dest.write(c);
				continue;
			}
			dest.write(c);
			charCount++;
		}
		return charCount;
	}
}
