/*
 * Presents a plain InputStream as a blocking ServletInputStream: reads pass straight through,
 * isReady always answers true and a given read listener is ignored.
 */
package com.talrero.caf.faces.context.inproc;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;

public class ServletInputStreamWrapper
		extends ServletInputStream {
	protected InputStream m_wrapped;
	protected boolean m_finished;

	public ServletInputStreamWrapper(InputStream wrapped) {
		m_wrapped = wrapped;
	}

	@Override
	public int read() throws IOException {
		int b = getWrapped().read();
		// isFinished turns true only once a read reports end of stream with -1; available never
		// sets it.
		if (b < 0) m_finished = true;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = getWrapped().read(b, off, len);
		if (n < 0) m_finished = true;
		return n;
	}

	@Override
	public int available() throws IOException {
		return getWrapped().available();
	}

	@Override
	public void close() throws IOException {
		getWrapped().close();
	}

	public InputStream getWrapped() {
		return m_wrapped;
	}

	@Override
	public boolean isFinished() {
		return m_finished;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void setReadListener(ReadListener listener) {
	}
}
