/*
 * Filters markup before it reaches a wrapped ResponseWriter. startElement checks each element name
 * against the element white- and blacklists, and writeAttribute and writeURIAttribute check
 * attribute names against the attribute lists. A rejected element raises the m_depth counter.
 * While m_depth is above zero, every write, append, text, comment, attribute and nested element
 * call is dropped, so the whole subtree is suppressed. Calls that pass are delegated through
 * getWrapped(), which returns the writer given to setWrapped. The lists are read at each check, so
 * changing them between calls takes effect at once.
 */
package com.talrero.caf.faces.render;

import java.io.IOException;
import java.io.Writer;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;

/**
 * {@link ResponseWriter} that can either allow or deny certain HTML elements
 * and their attributes from being written in a response. For it to work, pass
 * the sets of white-listed element names and attribute names in the
 * constructor, or set white- and black-lists through the setters (white- and
 * black- list may be used both).
 * 
 * HTML elements may be nested. Once a block of HTML that must not be written
 * opens, nothing is written until the corresponding endElement() is invoked.
 *
 */
public class LimitedElementsResponseWriter extends ResponseWriterWrapper {
    /**
     * Leaves the wrapped writer and all four lists null and m_depth at zero. With null lists every
     * element and attribute is allowed, but a writer must be set with setWrapped before any call
     * is delegated.
     */
    public LimitedElementsResponseWriter() {
    }

    public LimitedElementsResponseWriter(ResponseWriter wrapped) {
        this();
        setWrapped(wrapped);
    }

    public LimitedElementsResponseWriter(ResponseWriter wrapped, Set<String> whitelistElements) {
        this(wrapped);
        setWhitelistElements(whitelistElements);
    }

    public LimitedElementsResponseWriter(ResponseWriter wrapped, Set<String> whitelistElements, Set<String> whitelistAttributes) {
        this(wrapped, whitelistElements);
        setWhitelistAttributes(whitelistAttributes);
    }

    /**
     * Like the other write and append overrides, this drops output while inside a suppressed
     * element. It still returns this writer, so chained appends keep working.
     */
    public Writer append(char c) throws IOException {
        if (m_depth > 0) {
            return this;
        }
        return super.append(c);
    }

    public Writer append(CharSequence csq, int start, int end) throws IOException {
        if (m_depth > 0) {
            return this;
        }
        return super.append(csq, start, end);
    }

    public Writer append(CharSequence csq) throws IOException {
        if (m_depth > 0) {
            return this;
        }
        return super.append(csq);
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.write(cbuf, off, len);
    }

    public void write(char[] cbuf) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.write(cbuf);
    }

    public void write(int c) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.write(c);
    }

    public void write(String str, int off, int len) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.write(str, off, len);
    }

    public void write(String str) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.write(str);
    }

    public ResponseWriter cloneWithWriter(Writer writer) {
        // The wrapped writer is cloned around the new Writer first. The new filtering writer then
        // gets the same set instances, not copies, and starts at depth zero even if this one is
        // inside a suppressed element.
        ResponseWriter wrapper = super.cloneWithWriter(writer);
        // The clone keeps the same white- and blacklists as this writer, so it filters alike.
        LimitedElementsResponseWriter clone = new LimitedElementsResponseWriter(wrapper, getWhitelistElements(), getWhitelistAttributes());
        clone.setBlacklistElements(getBlacklistElements());
        clone.setBlacklistAttributes(getBlacklistAttributes());
        return clone;
    }

    /**
     * No name check is made, so a start is matched to its end by nesting alone and start and end
     * calls must be balanced. For a suppressed script holding a span, the depth goes 1, 2, 1, 0,
     * and neither end tag nor anything between them is written. The next endElement is passed on.
     */
    public void endElement(String name) throws IOException {
        if (m_depth > 0) {
            m_depth--;
            return;
        }
        super.endElement(name);
    }

    /**
     * Resets the depth so that suppression left over from an unbalanced earlier document does not
     * swallow this one.
     */
    public void startDocument() throws IOException {
        m_depth = 0;
        super.startDocument();
    }

    /**
     * Once the depth is positive, every nested start counts up even if its own name is allowed.
     * This lets the matching endElement calls bring the counter back to exactly zero.
     */
    public void startElement(String name, UIComponent component) throws IOException {
        if (m_depth > 0 || !isElementAllowed(name)) {
            m_depth++;
            return;
        }
        super.startElement(name, component);
    }

    /**
     * A rejected attribute is dropped on its own; the element it belongs to is still written.
     */
    public void writeAttribute(String name, Object value, String property) throws IOException {
        if (m_depth > 0 || !isAttributeAllowed(name)) {
            return;
        }
        super.writeAttribute(name, value, property);
    }

    public void writeComment(Object comment) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.writeComment(comment);
    }

    public void writeText(char[] text, int off, int len) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.writeText(text, off, len);
    }

    public void writeText(Object text, String property) throws IOException {
        if (m_depth > 0) {
            return;
        }
        super.writeText(text, property);
    }

    public void writeURIAttribute(String name, Object value, String property) throws IOException {
        if (m_depth > 0 || !isAttributeAllowed(name)) {
            return;
        }
        super.writeURIAttribute(name, value, property);
    }

    public ResponseWriter getWrapped() {
        return(m_wrapped);
    }

    /**
     * A null or empty whitelist imposes no limit, and the blacklist is checked afterwards, so a
     * name in both lists is denied. With whitelist {div, span} and blacklist {span}, div passes,
     * span fails on the blacklist and script fails on the whitelist.
     */
    protected boolean isElementAllowed(String name) {
        Set<String> whitelist = getWhitelistElements();
        Set<String> blacklist = getBlacklistElements();
        if (whitelist != null && !whitelist.isEmpty() && !whitelist.contains(name)) {
            return(false);
        }
        if (blacklist != null && !blacklist.isEmpty() && blacklist.contains(name)) {
            return(false);
        }
        return(true);
    }

    /**
     * Applies the same whitelist-then-blacklist rule as isElementAllowed to attribute names. For
     * example, onclick is dropped when the attribute whitelist is non-empty and does not contain
     * it.
     */
    protected boolean isAttributeAllowed(String name) {
        Set<String> whitelist = getWhitelistAttributes();
        Set<String> blacklist = getBlacklistAttributes();
        if (whitelist != null && !whitelist.isEmpty() && !whitelist.contains(name)) {
            return(false);
        }
        if (blacklist != null && !blacklist.isEmpty() && blacklist.contains(name)) {
            return(false);
        }
        return(true);
    }

    public void setWrapped(ResponseWriter wrapped) {
        m_wrapped = wrapped;
    }

    public Set<String> getWhitelistElements() {
        return(m_whitelistElements);
    }

    public void setWhitelistElements(Set<String> whitelistElements) {
        m_whitelistElements = whitelistElements;
    }

    public Set<String> getBlacklistElements() {
        return(m_blacklistElements);
    }

    public void setBlacklistElements(Set<String> blacklistElements) {
        m_blacklistElements = blacklistElements;
    }

    public Set<String> getWhitelistAttributes() {
        return(m_whitelistAttributes);
    }

    public void setWhitelistAttributes(Set<String> whitelistAttributes) {
        m_whitelistAttributes = whitelistAttributes;
    }

    public Set<String> getBlacklistAttributes() {
        return(m_blacklistAttributes);
    }

    public void setBlacklistAttributes(Set<String> blacklistAttributes) {
        m_blacklistAttributes = blacklistAttributes;
    }

    protected ResponseWriter m_wrapped;

    /**
     * Counts start elements seen since the first rejected one that are not yet closed; zero means
     * output passes through.
     */
    protected int m_depth;

    protected Set<String> m_whitelistElements;

    protected Set<String> m_blacklistElements;

    protected Set<String> m_whitelistAttributes;

    protected Set<String> m_blacklistAttributes;
}
