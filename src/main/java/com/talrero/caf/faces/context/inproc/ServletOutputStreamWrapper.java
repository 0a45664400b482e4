/*
 * Adapts any OutputStream to ServletOutputStream. Byte writes, flush and close pass straight to
 * the wrapped stream, while the print and println overrides encode text with the stored charset,
 * or with the platform default when that is unset or empty, and println ends lines with CRLF. The
 * wrapped stream must be set, by constructor or setWrapped, before writing, flushing or closing,
 * since those calls dereference it. isReady always answers true, and write listeners are ignored.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

public class ServletOutputStreamWrapper
		extends ServletOutputStream {
	protected OutputStream m_wrapped;
	protected String m_characterEncoding;
	/**
	 * A one-slot buffer reused by print(char), so a single char goes through the same charset
	 * encoding as a String.
	 */
	private char[] m_cbuf = new char[1];

	public ServletOutputStreamWrapper() {
		super();
	}

	public ServletOutputStreamWrapper(OutputStream wrapped) {
		this();
		setWrapped(wrapped);
	}

	public ServletOutputStreamWrapper(OutputStream wrapped, String characterEncoding) {
		this(wrapped);
		setCharacterEncoding(characterEncoding);
	}

	@Override
	public void close() throws IOException {
		getWrapped()
				.close();
	}

	@Override
	public void flush() throws IOException {
		getWrapped()
				.flush();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		getWrapped()
				.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		getWrapped()
				.write(b);
	}

	@Override
	public void write(int b) throws IOException {
		getWrapped()
				.write(b);
	}

	public void print(char c) throws IOException {
		m_cbuf[0] = c;
		print(new String(m_cbuf));
	}

	public void print(String s) throws IOException {
		// Null or empty strings write nothing.
		if (s == null || s.length() < 1) return;
		String charset = getCharacterEncoding();
		if (charset != null && charset.length() > 0) {
			write(s.getBytes(charset));
		} else {
			write(s.getBytes());
		}
	}

	public void println(char c) throws IOException {
		print(c);
		write('\r');
		write('\n');
	}

	public void println(String s) throws IOException {
		// For null or empty input only the CRLF is written; println("ok") writes 'o', 'k', '\r',
		// '\n'.
		if (s != null && s.length() > 0) {
			print(s);
		}
		write('\r');
		write('\n');
	}

	public OutputStream getWrapped() {
		return m_wrapped;
	}

	public void setWrapped(OutputStream wrapped) {
		m_wrapped = wrapped;
	}

	public String getCharacterEncoding() {
		return m_characterEncoding;
	}

	public void setCharacterEncoding(String characterEncoding) {
		m_characterEncoding = characterEncoding;
	}

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setWriteListener(WriteListener listener) {
    }
}
