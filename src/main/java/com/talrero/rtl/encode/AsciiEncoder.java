package com.talrero.rtl.encode;

import java.io.IOException;
import java.io.Writer;

/**
 * The AsciiEncoder is a simple encoder which keeps only
 * ASCII letters and digits.
 * AsciiEncoder uses the singleton design pattern - see methods
 * <code>encoder()</code>.
 */
public class AsciiEncoder extends Encoder {


	/**
	 * The singleton instance for this encoder.
	 */
	protected static Encoder encoder = new AsciiEncoder();

	
	/**
	 * Returns the singleton instance for this encoder.
	 */
	public static Encoder encoder() {
		return encoder;
	}

	/**
	 * Strips off all characters other than ASCII letters and digits.
	 */
	public int encode(char[] src, int soffset, int length, Writer dst) throws IOException {
		int charCount = 0;

		// src must hold soffset + length characters, otherwise an ArrayIndexOutOfBoundsException
		// is thrown.
		for (int index = soffset; index < soffset + length; index ++) {
			char c = src[index];
		
			// These comparisons keep only '0'-'9', 'A'-'Z' and 'a'-'z'. ':' follows '9', '['
			// follows 'Z' and '{' follows 'z', and everything else is dropped.
			if (c < '0') 
				continue;
			else if (c < ':') {
				dst.write(c);
				charCount++;	
			}
			else if (c >= 'A') {
				if (c < '[') {
					dst.write(c);
					charCount++;	
				}
				else if ((c >= 'a') && (c < '{')) {
					dst.write(c);
					charCount++;	
				}		
			}	
		}
		// The count returned is the number of characters written, which can be less than length.
		return charCount;
	}

	/**
	 * Copies the specified range unchanged.
	 */
	public  int decode(char[] src, int soffset,int length, Writer dst) throws IOException {
		dst.write(src, soffset, length);
		return length;
	}

}
