package com.talrero.caf.faces.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * <p>
 * Wraps <b>HttpServletResponse</b> for GZIP processing.
 * </p>
 */
public class GZIPResponseWrapper extends HttpServletResponseWrapper {

    /**
     * Reference to <b>HttpServletResponse</b>
     */
    protected HttpServletResponse origResponse = null;

    /**
     * list of <code>Pattern</code> objects containing the content types that should
     * be compressed.
     */
    protected List<Pattern> includeContentTypes = null;

    /**
     * The {@link PrintWriter} that writes to the output stream.
     */
    protected PrintWriter writer = null;

    private ServletOutputStream stream;

    /**
     * Constructor which takes a {@link HttpServletResponse} and a
     * {@link List} of <code>Patterns</code> matching the content types that should be
     * compressed.
     *
     * @param response the {@link HttpServletResponse}.
     * @param includeContentTypes content types to be compressed.
     */
    public GZIPResponseWrapper(final HttpServletResponse response,
                               final List<Pattern> includeContentTypes) {
        super(response);
        origResponse = response;
        this.includeContentTypes = includeContentTypes;
    }
    /**
     * Constructor which takes a {@link HttpServletResponse} and no
     * content types.
     *
     * @param response the {@link HttpServletResponse}.
     */
    public GZIPResponseWrapper(final HttpServletResponse response) {
        this(response, null);
    }

    /**
     * Creates the output stream, which selects its target stream on the first write.
     *
     * @throws IOException if an error occurs creating the stream
     */
    public ServletOutputStream createOutputStream() throws IOException {
        // This replaces any existing stream, so callers create it only once.
        stream = new ServletOutputStreamWrapper();
        return stream;
    }

    /**
     * Finishes the response and closes the stream.
     */
    public void finishResponse() {
        // Closing the writer also closes the stream under it, so only one of them is closed.
        // IOExceptions are swallowed, so this never throws.
        try {
            if (writer != null) {
                writer.close();
            } else {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException e) {}
    }

    /**
     * Flushes the output stream, if one has been created.
     *
     * @throws IOException if an error occurs
     */
    @Override
    public void flushBuffer() throws IOException {
      if (stream != null) {
        stream.flush();
      }
    }

    /**
     * Returns the output stream, creating it if necessary.
     *
     * @return return a wrapped <code>ServletOutputStream</code>
     *
     * @throws IllegalStateException if {@link #getWriter} has been called
     * @throws IOException if an I/O error occurs
     */
    @Override
    public ServletOutputStream getOutputStream() throws IOException {

        // Under the servlet contract, the writer and the stream exclude each other.
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called!");
        }

        if (stream == null) {
            stream = createOutputStream();
        }

        return stream;
    }

    /**
     * Returns the PrintWriter.  This method will either return and existing
     * <code>PrintWriter</code> object or create a new one if necessary.
     *
     * @return the {@link PrintWriter} for writing out the information.
     *
     * @throws IllegalStateException if {@link #getOutputStream} has been called
     * @throws IOException if an I/O error occurs
     */
    @Override
    public PrintWriter getWriter() throws IOException {

        if (writer != null) {
            return writer;
        }

        if (stream != null) {
            throw new IllegalStateException("getOutputStream() has already been called!");
        }

        // The writer falls back to UTF-8 when no encoding has been set.
        String charset = getCharacterEncoding();
        if ( (charset == null) || (charset.length() < 1) ) {
          charset = "UTF-8";
        }

        stream = createOutputStream();
        writer = new PrintWriter(
            new OutputStreamWriter(stream, charset));
        return writer;

    }

    /**
     * Invoking on a <code>GZIPResponseWrapper</code> does nothing.
     *
     * @param len value ignored.
     */
    @Override
    public void setContentLength(final int len) {
    }

    /**
     * The choice between compressed and plain output is deferred until the first byte, by which
     * point the content type is normally set.
     */
    class ServletOutputStreamWrapper extends ServletOutputStream
    {
      ServletOutputStream targetStream = null;
  
      @Override
      public void write(byte[] b, int off, int len) throws IOException
      {
        if (b == null) {
          throw new NullPointerException();
        }
  
        // These are the same argument checks as OutputStream.write. The test (off + len) < 0
        // catches int overflow.
        if (((off < 0) || (off > b.length) || (len < 0)) ||
            ((off + len) > b.length) || ((off + len) < 0)) {
          throw new IndexOutOfBoundsException();
        }
        else if (len == 0) {
          // A zero-length write returns before a target is chosen, so it cannot fix the choice
          // early.
          return;
        }
        
        if (targetStream == null)
        {
          // select the target stream on the first write, once the content type is known
          obtainTargetStream();
        }
        
        targetStream.write(b, off, len);
      }
      
      @Override
      public void write(int b) throws IOException
      {
        if (targetStream == null)
        {
          obtainTargetStream();
        }
        
        targetStream.write(b);
      }
      
      private void obtainTargetStream() throws IOException
      {
        // For example, "text/html; charset=UTF-8" becomes "text/html" before matching. Other
        // parameters are not stripped. A null content type means no compression.
        String contentType = getContentType();
        boolean matchFound = false;
        if (contentType != null) {
            // Strip the charset and match the content type against each pattern
            int i = contentType.indexOf("; charset=");
            if (i == -1) {
              i = contentType.indexOf(";charset=");
            }
            if (i >= 0) {
              contentType = contentType.substring(0, i);
            }
      
            for (Iterator<Pattern> it = includeContentTypes.iterator(); it.hasNext();) {
              Pattern regex = it.next();
              // matches() needs the whole stripped content type to fit the pattern.
              Matcher matcher = regex.matcher(contentType);
      
              if (matcher.matches()) {
                matchFound = true;
      
                break;
              }
            }
          }
      
          if (matchFound) {
            targetStream = new GZIPResponseStream(origResponse);
          }
          else {
            // Content that does not match goes straight to the underlying response, uncompressed.
            targetStream = origResponse.getOutputStream();
          }
      }
      
      @Override
      public void close() throws IOException
      {
        // The target is closed only if a write created one.
        super.close();
        
        if (targetStream != null)
          targetStream.close();
      }
      
      @Override
      public void flush() throws IOException
      {
        super.flush();
        
        if (targetStream != null)
          targetStream.flush();
      }

      @Override
      public boolean isReady()
      {
        // Before the first write there is no target, so the stream reports ready.
        if (targetStream != null)
          return targetStream.isReady();
        else
          return true;
      }

      @Override
      public void setWriteListener(WriteListener writeListener)
      {
        if (targetStream != null)
          targetStream.setWriteListener(writeListener);
      }
    }
    
}
