/*
 * Wraps a response's output stream so that every byte written is gzip-compressed on its way to the
 * client. The encoding headers are added in the constructor, before any body output. Writes and
 * flushes pass through the GZIPOutputStream into the response's stream, while async readiness and
 * write listeners go straight to the underlying stream. After close, any write or flush throws
 * IOException.
 */
package com.talrero.caf.faces.servlet;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

/**
 * Output stream that gzips what is written to it into the output stream of a
 * response, and marks the response as gzip encoded.
 */
public class GZIPResponseStream extends ServletOutputStream {

    protected ServletOutputStream output = null;

    protected GZIPOutputStream gzipstream = null;

    protected boolean closed = false;

    public GZIPResponseStream(final HttpServletResponse response) throws IOException {
        super();
        // the length of the compressed body is not known beforehand
        response.addHeader("Content-Encoding", "gzip");
        // Vary tells caches that the body depends on the request's Accept-Encoding, so a
        // compressed copy is not served to clients that did not ask for it.
        response.addHeader("Vary", "Accept-Encoding");
        output = response.getOutputStream();
        gzipstream = new GZIPOutputStream(output);
    }

    @Override
    public void close() throws IOException {
        // A second close returns at once, so the gzip trailer is written only once.
        if (closed) {
            return;
        }
        gzipstream.finish();
        gzipstream.close();
        closed = true;
    }

    @Override
    public void flush() throws IOException {
        if (closed) {
            throw new IOException("Cannot flush a closed output stream");
        }
        gzipstream.flush();
    }

    @Override
    public void write(final int b) throws IOException {
        if (closed) {
            throw new IOException("Cannot write to a closed output stream");
        }
        gzipstream.write((byte) b);
    }

    @Override
    public void write(final byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        if (closed) {
            throw new IOException("Cannot write to a closed output stream");
        }
        gzipstream.write(b, off, len);
    }

    @Override
    public boolean isReady() {
        return output.isReady();
    }

    @Override
    public void setWriteListener(final WriteListener listener) {
        output.setWriteListener(listener);
    }
}
