package com.talrero.caf.faces.render.html;

import java.io.Writer;

import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;

/**
 * Response writer for "text/html" documents. It hands every call on to the writer of the render
 * kit, and wraps its clones again, so that writers cloned while rendering (for buffered
 * output) stay HTML writers.
 */
public class HTMLResponseWriter extends ResponseWriterWrapper
{
    private final ResponseWriter m_wrapped;

    public HTMLResponseWriter(ResponseWriter wrapped)
    {
        m_wrapped = wrapped;
    }

    @Override
    public ResponseWriter getWrapped()
    {
        return m_wrapped;
    }

    @Override
    public ResponseWriter cloneWithWriter(Writer writer)
    {
        // Wrapping the clone again keeps cloned, buffered output going through an
        // HTMLResponseWriter. Returning the plain clone would drop this wrapper for that output.
        return new HTMLResponseWriter(m_wrapped.cloneWithWriter(writer));
    }
}
