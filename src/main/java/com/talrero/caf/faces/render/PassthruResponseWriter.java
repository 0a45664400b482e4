/*
 * Forwards every write and append to a plain Writer unchanged and turns the ResponseWriter markup
 * calls into raw writes. startElement and endElement write only the element name, and the
 * attribute methods write the name and then the value with nothing between. Text and comments are
 * written as String.valueOf of their argument, with no escaping. When no Writer is set, writes are
 * dropped and appends return this writer.
 */
package com.talrero.caf.faces.render;

import java.io.IOException;
import java.io.Writer;

import javax.faces.component.UIComponent;
import javax.faces.context.ResponseWriter;

/**
 * {@link ResponseWriter} that writes everything passed "as is" with no
 * translation or normalization such as HTML escaping. Element and attribute
 * markup is not generated; only the names, values and text passed in are
 * written.
 *
 */
public class PassthruResponseWriter extends ResponseWriter {
    /**
     * Leaves the target Writer null, so output is discarded until setWrapped is called.
     */
    public PassthruResponseWriter() {
    }

    public PassthruResponseWriter(Writer wrapped) {
        this();
        setWrapped(wrapped);
    }

    /**
     * Returns the wrapped Writer's own result, so chained appends continue on the target rather
     * than on this writer.
     */
    public Writer append(char c) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            return(wrapped.append(c));
        }
        return(this);
    }

    public Writer append(CharSequence csq, int start, int end) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            return(wrapped.append(csq, start, end));
        }
        return(this);
    }

    public Writer append(CharSequence csq) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            return(wrapped.append(csq));
        }
        return(this);
    }

    public void close() throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            wrapped.close();
        }
    }

    public void flush() throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            wrapped.flush();
        }
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            wrapped.write(cbuf, off, len);
        }
    }

    public void write(char[] cbuf) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            wrapped.write(cbuf);
        }
    }

    public void write(int c) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            wrapped.write(c);
        }
    }

    public void write(String str, int off, int len) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            wrapped.write(str, off, len);
        }
    }

    public void write(String str) throws IOException {
        Writer wrapped = getWrapped();
        if (wrapped != null) {
            wrapped.write(str);
        }
    }

    /**
     * Returns a new writer around the given Writer; this writer keeps its own target.
     */
    public ResponseWriter cloneWithWriter(Writer writer) {
        return(new PassthruResponseWriter(writer));
    }

    public void endDocument() throws IOException {
    }

    /**
     * Writes the bare name, so startElement and endElement of div each emit just div, with no
     * angle brackets or slash.
     */
    public void endElement(String name) throws IOException {
        write(name);
    }

    /**
     * Fixed values, whatever the wrapped Writer actually encodes or produces.
     */
    public String getCharacterEncoding() {
        return("UTF-8");
    }

    public String getContentType() {
        return("text/html");
    }

    public void startDocument() throws IOException {
    }

    public void startElement(String name, UIComponent component) throws IOException {
        write(name);
    }

    /**
     * For name id and value x this writes idx; a null value becomes the text null, and the
     * property argument is ignored.
     */
    public void writeAttribute(String name, Object value, String property) throws IOException {
        write(name);
        write(String.valueOf(value));
    }

    public void writeComment(Object comment) throws IOException {
        write(String.valueOf(comment));
    }

    public void writeText(char[] text, int off, int len) throws IOException {
        write(text, off, len);
    }

    /**
     * Any object is written through String.valueOf, so markup characters inside text reach the
     * output unescaped.
     */
    public void writeText(Object text, String property) throws IOException {
        write(String.valueOf(text));
    }

    public void writeURIAttribute(String name, Object value, String property) throws IOException {
        write(name);
        write(String.valueOf(value));
    }

    public Writer getWrapped() {
        return(m_wrapped);
    }

    public void setWrapped(Writer wrapped) {
        m_wrapped = wrapped;
    }

    protected Writer m_wrapped;
}
