package com.talrero.rtl.markup.css;

/**
 * CSSException is the Exception class that can be thrown from an ICSSHandler
 * methods to indicate that a CSS error occured during stylesheet processing.
 */
public class CSSException extends Exception {
    /**
     * Current line number (= 0 if unknown)
     */
    protected int m_line = 0;
    
    /**
     * Current column number (= 0 if unknown)
     */
    protected int m_column = 0;
    
    /**
     * Current stylesheet encoding
     */
    protected String m_charset = null;
    
    /**
     * Stylesheet URI
     */
    protected String m_uri = null;
    
    /**
     * Creates a CSSException exception object.
     *
     * @param msg Exception message
     */
    public CSSException(String msg) {
        super(msg);
    }

    /**
     * Creates a CSSException exception object.
     *
     * @param  cause The exception causing this exception to be thrown
     */
    public CSSException(Exception  cause) {
        super(cause);
    }
    
    /**
     * Creates a CSSException exception object.
     *
     * @param msg Exception message
     * @param cause Exception causing this exception to be thrown
     */
    public CSSException(String msg, Exception cause) {
        super(msg, cause);
    }
    
    /**
     * This method gets the current exception message, containing current location (line and column)
     * in the CSS source, if any of it is available.
     */
    public String getMessage() {
        // Location is appended only when a URI is set; line and column alone never change the
        // message.
        String msg = super.getMessage();
        
        if (m_uri != null) {
            // Sized for the message, the URI and about 32 characters of separators, numbers and
            // charset, so most messages need no regrowth.
            StringBuffer buf = new StringBuffer((msg != null ? msg.length() : 0) + m_uri.length()
                                     + 32);
            // A null message is appended as the text "null", giving e.g. "null (3:7:a.css)".
            buf.append(msg);
            buf.append(" (");
            // Produces "msg (line:column:uri[:charset])", for example "bad token
            // (12:5:site.css:UTF-8)".
            buf.append(m_line).append(':').append(m_column);
            buf.append(':').append(m_uri);
            if(m_charset != null) {
                buf.append(':').append(m_charset);
            }
            buf.append(")");
            msg = buf.toString();
        }
        
        return msg;
    }

    /**
     * Gets the current line number where the stylesheet processing error occured.
     * The method returns zero if the line number cannot be established.
     * 
     */
    public int getLine() {
        return m_line;
    }

    /**
     * Sets the current line number where the stylesheet processing error occured.
     * 
     */
    public void setLine(int line) {
        m_line = line;
    }
    
    /**
     * Gets the current column number where the stylesheet processing error occured.
     * The method returns zero if the column number cannot be established.
     * 
     */
    public int getColumn() {
        return m_column;
    }

    /**
     * Sets the current column number where the stylesheet processing error occured.
     * 
     */
    public void setColumn(int column) {
        m_column = column;
    }
    
    /**
     * Gets the URI of the stylesheet that is being processed.
     * 
     */
    public String getUri() {
        return m_uri;
    }

    /**
     * Sets the URI of the stylesheet that is being processed.
     * 
     */
    public void setUri(String uri) {
        m_uri = uri;
    }

    /**
     * Returns the stylesheet encoding that is being processed.
     *
     */
    public String getCharset() {
        return m_charset;
    }

    /**
     * Sets the stylesheet encoding that is being processed.
     * 
     */
    public void setCharset(String charset) {
        m_charset = charset;
    }
}
