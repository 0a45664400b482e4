package com.talrero.caf.faces.context;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.ResponseWriter;

/**
 * This {@link javax.faces.context.ResponseWriter ResponseWriter} wrapper pretty prints the element hierarchy.
 * <p>
 * 
 * The tab size is 2 and is hardcoded. Also, normal text is not indented. Note that the stack pop and push is
 * performed by element names only. It is not based on attributes or any other distinguishing feature. You are responsible for
 * proper matching element names and closing.
 */
public class PrettyPrintingResponseWriter extends ResponseWriter
{

    /** This WebContext parameter indicates if the HTML output should be pretty printed or not ("true"). */
    public static final String INIT_PARAM_PRETTY_PRINT = "com.talrero.caf.faces.context.PRETTY_PRINT";

    /** Tabs for the supported indentation depth */
    protected static final char[] TABS = createTabs();

    /** This indicates if the current element was just opened, and had no body elements or text written to it. */
    protected boolean m_empty = false;

    /** This indicates if the current element is a leaf node or not. */
    protected boolean m_leaf = false;

    /** The child stack */
    protected List<String> m_stack = new ArrayList<String>(32);

    /** The wrapped writer */
    protected ResponseWriter m_writer = null;

    /**
     * Utility method to initialize the tabs
     * 
     * @return The char[] of tabs
     */
    protected static char[] createTabs()
    {
        // Holds 1000 spaces. Indent widths above that, about 500 nesting levels, make write throw
        // an index exception.
        StringBuffer b = new StringBuffer(1000);

        for (int i = 0; i < 1000; i++)
        {
            b.append(" ");
        }

        return b.toString().toCharArray();
    }

    /**
     * Constructor with the wrapped writer set
     */
    public PrettyPrintingResponseWriter(ResponseWriter writer)
    {
        m_writer = writer;
    }

    /**
     * Returns the clone with the specified {@link java.io.Writer Writer}.
     * 
     * @see javax.faces.context.ResponseWriter#cloneWithWriter(Writer)
     */
    @Override
    public ResponseWriter cloneWithWriter(Writer writer)
    {
        return new PrettyPrintingResponseWriter(m_writer.cloneWithWriter(writer));
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#endDocument()
     */
    @Override
    public void endDocument() throws IOException
    {
        m_writer.endDocument();
    }

    /**
     * Pop the stack to ensure the name is the same as the expected name. Indent the tag
     * 
     * @see javax.faces.context.ResponseWriter#endElement(String)
     */
    @Override
    public void endElement(String name) throws IOException
    {
        if (m_stack.isEmpty())
        {
            throw new IllegalStateException(ContextUtils.localizeMessage("POP.016.0001", new Object[] { "null", name }, true));
        }

        // Only the element name is checked, never attributes, so matching names must be closed in
        // reverse order.
        String expected = m_stack.remove(m_stack.size() - 1);

        if (!expected.equals(name))
        {
            throw new IllegalStateException(ContextUtils.localizeMessage("POP.016.0001", new Object[] { expected, name }, true));
        }

        // A closing tag goes on its own indented line only if the element had children. Empty
        // elements and elements with text only are closed on the same line.
        if (!(m_empty || m_leaf))
        {
            m_writer.write("\n");
            // The stack has already been popped, so the +1 puts the closing tag at the same width
            // as its start tag: depth times 2 spaces.
            m_writer.write(TABS, 0, (m_stack.size() + 1) * 2);
        }

        // Reset so that the enclosing element, which now has a child, closes on a new line.
        m_empty = false;
        m_leaf = false;

        m_writer.endElement(name);
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#flush()
     */
    @Override
    public void flush() throws IOException
    {
        m_writer.flush();
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#getCharacterEncoding()
     */
    @Override
    public String getCharacterEncoding()
    {
        return m_writer.getCharacterEncoding();
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#getContentType()
     */
    @Override
    public String getContentType()
    {
        return m_writer.getContentType();
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#startDocument()
     */
    @Override
    public void startDocument() throws IOException
    {
        m_writer.startDocument();
    }

    /**
     * Cache the current stack level and name. Indent based on the stack level
     * 
     * @see javax.faces.context.ResponseWriter#startElement(String, UIComponent)
     */
    @Override
    public void startElement(String name, UIComponent component) throws IOException
    {
        m_stack.add(name);

        m_writer.write("\n");
        // Width is depth times 2 after the push, so a top-level element gets 2 spaces and a child
        // gets 4.
        m_writer.write(TABS, 0, (m_stack.size() * 2));

        // preset to empty prior to attribute writing
        m_empty = true;
        // Children clear m_leaf, and text or raw writes clear m_empty, so endElement knows whether
        // to break the line.
        m_leaf = true;

        m_writer.startElement(name, component);
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#writeAttribute(String, Object, String)
     */
    @Override
    public void writeAttribute(String name, Object value, String property) throws IOException
    {
        m_writer.writeAttribute(name, value, property);
    }

    /**
     * Indent based on the current stack level
     * 
     * @see javax.faces.context.ResponseWriter#writeComment(Object)
     */
    @Override
    public void writeComment(Object comment) throws IOException
    {
        m_writer.write("\n");
        // Comment indent is depth plus 1 spaces, not the doubled width elements use.
        m_writer.write(TABS, 0, (m_stack.size() + 1));

        m_empty = false;
        m_leaf = false;

        m_writer.writeComment(comment);
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#writeText(char[], int, int)
     */
    @Override
    public void writeText(char[] text, int off, int len) throws IOException
    {
        // Text clears only m_empty; m_leaf stays true, so text-only elements still close on the
        // same line.
        m_empty = false;

        m_writer.writeText(text, off, len);
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#writeText(Object, String)
     */
    @Override
    public void writeText(Object text, String property) throws IOException
    {
        m_empty = false;

        m_writer.writeText(text, property);
    }

    /**
     * Call the underlying writer
     * 
     * @see javax.faces.context.ResponseWriter#writeURIAttribute(String, Object, String)
     */
    @Override
    public void writeURIAttribute(String name, Object value, String property) throws IOException
    {
        m_writer.writeURIAttribute(name, value, property);
    }

    /**
     * Call the underlying writer
     * 
     * @see java.io.Writer#close()
     */
    @Override
    public void close() throws IOException
    {
        m_writer.close();
    }

    /**
     * Call the underlying writer
     * 
     * @see java.io.Writer#write(char[], int, int)
     */
    @Override
    public void write(char[] cbuf, int off, int len) throws IOException
    {
        m_empty = false;

        m_writer.write(cbuf, off, len);
    }

    /**
     * Call the underlying writer
     * 
     * @see java.io.Writer#write(char[])
     */
    @Override
    public void write(char[] cbuf) throws IOException
    {
        m_empty = false;

        m_writer.write(cbuf);
    }

    /**
     * Call the underlying writer
     * 
     * @see java.io.Writer#write(int)
     */
    @Override
    public void write(int c) throws IOException
    {
        m_empty = false;

        m_writer.write(c);
    }

    /**
     * Call the underlying writer
     * 
     * @see java.io.Writer#write(String, int, int)
     */
    @Override
    public void write(String str, int off, int len) throws IOException
    {
        m_empty = false;

        m_writer.write(str, off, len);
    }

    /**
     * Call the underlying writer
     * 
     * @see java.io.Writer#write(String)
     */
    @Override
    public void write(String str) throws IOException
    {
        m_empty = false;

        m_writer.write(str);
    }

}
