package com.talrero.rtl.encode;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The Encoder interface describes a simple way to encode resp. decode char[] objects
 * They are kind of filters, the single instances do not contain any state!
 */
public abstract class Encoder {
	

	/**
	 * Passes the specified string to encode( char[] ).
	 */
	public String encode(String toEncode) {
		// The String forms throw NullPointerException on null; only the Writer overloads treat
		// null or empty as 0.
		return new String(encode(toEncode.toCharArray()));
	}


	/**
	 * Passes the specified string to decode( char[] ).
	 */
	public String decode(String toDecode) {
		return new String(decode(toDecode.toCharArray()));
	}

	/**
	 * Encodes the passed char[] into a new char[].
	 */
	public char[] encode(char[] toEncode) {
		return encode(toEncode, 0, toEncode.length);
	}


	/**
	 * Decodes the passed char[] into a new char[].
	 */
	public char[] decode(char[] toDecode) {
		return decode(toDecode, 0, toDecode.length);
	}


	/** 
	 * A CharArrayWriter which writes into a given buffer,
	 * starting at a given offset.
	 */
	protected class FixedCharArrayWriter extends CharArrayWriter {
		
		/**
		 * Writes continue in the caller's array from index count. CharArrayWriter swaps in a new
		 * larger array when this one is full, and the caller's array then stops receiving output.
		 */
		public FixedCharArrayWriter(char[] buf, int count) {
			super(16);
			this.buf=buf;
			this.count=count;
		}
	}

	/**
	 * Encodes the passed char[] into the specified char[].
	 * No check is made wether the specified char[] is larger enough
	 */
	public int encode(char[] toEncode, char[] encoded, int soffset) {
		int length = 0;
		CharArrayWriter writer = new FixedCharArrayWriter(encoded, soffset);
		try {
			length = encode(toEncode, 0, toEncode.length, writer);
		}
		catch (IOException ioe) {
		}
		// Returns what the subclass encode reports; an IOException yields 0.
		return length;
	}
		

	/**
	 * Decodes the passed char[] into the specified char[].
	 * No check is made wether the specified char[] is larger enough
	 */
	public int decode(char[] toDecode, char[] decoded, int soffset) {
		int length = 0;
		CharArrayWriter writer = new FixedCharArrayWriter(decoded, soffset);
		try {
			length = decode(toDecode, 0, toDecode.length, writer);
		}
		catch (IOException ioe) {
		}
		return length;
	}


	/**
	 * Encodes the specified string and writes the result to the specified writer.
	 */
	public int encode(String toEncode, Writer writer) throws IOException {
		if (toEncode != null && toEncode.length() > 0) {
			return encode(toEncode.toCharArray(), writer);
		}
		return 0;
	}


	/**
	 * Decodes the specified string and writes the result to the specified writer.
	 */
	public int decode(String toDecode, Writer writer) throws IOException {
		if (toDecode != null && toDecode.length() > 0)
			return decode(toDecode.toCharArray(), writer);
		return 0;
	}

	/**
	 * Encodes the specified char[] and writes the result to the specified writer.
	 */
	public int encode(char[] toEncode, Writer writer) throws IOException {
		return encode(toEncode, 0, toEncode.length, writer);
	}


	/**
	 * Decodes the specified char[] and writes the result to the specified writer.
	 */
	public int decode(char[] toDecode, Writer writer) throws IOException {
		return decode(toDecode, 0, toDecode.length, writer);
	}
		

	/**
	 * Encodes the specified range of the passed char[] into a new char[].
	 */
	public char[] encode(char[] stream, int soffset, int length) {

		// The extra 256 characters of capacity are only an initial size, and the writer grows as
		// needed.
		CharArrayWriter writer = new CharArrayWriter(length + 256);
		try {
			encode(stream, soffset, length, writer);
		}			
		catch (IOException ioe) {} //Exceptions are swallowed						
		return writer.toCharArray();
	}


	/**
	 * Decodes the passed range of the specified char[].
	 */
	public char[] decode(char[] stream, int soffset, int length) {
		CharArrayWriter writer = new CharArrayWriter(length + 256);
		try {
			decode(stream, soffset, length, writer);
		}			
		catch (IOException ioe) {} //Exceptions are swallowed						
		return writer.toCharArray();
	}


	/**
	 * Encodes the specified range of the passed char[] into the specified Writer.
	 */
	public abstract int encode(char[] str, int soffset, int length, Writer writer) throws IOException ;	


	/**
	 * Decodes the specified range of the specified char[] into the specified Writer.
	 */
	public abstract int decode(char[] str,  int soffset,  int length,  Writer writer) throws IOException ;

}
