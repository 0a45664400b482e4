package com.talrero.caf.faces.render.util;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.HTMLResponseWriter;

import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * HTML markup utilities.
 */
public class HTMLUtils
{
	/** HTML element or attribute name pattern. Note that this only does a rough check. */
	public static final Pattern RE_HTML_NAME = Pattern.compile("[a-z]([a-z0-9\\-_:\\.]*)", Pattern.CASE_INSENSITIVE);
	
	/** Pattern to identify UTF-16 character escapes in client ID names, escaped strings will have a format of "u_[0-9a-f]{4}_". */
	protected final static Pattern RE_CLIENT_ID_ESCAPES = Pattern.compile("u_([\\da-f]{4})_");

	//-------------------------------------------------------------------------
	// Entry point methods
	//-------------------------------------------------------------------------

    /**
     * Quotes a string for use in attribute markup.
     * @see #quote(String, boolean)
     */
	public static String quote(String s)
	{
		return quote(s, false);
	}

	/**
	 * Quotes a string for use in HTML or XML markup. Only the unavoidable minimum of characters
	 * is quoted. In attribute mode (the default) quotes are quoted as well; element content
	 * can contain unquoted quotes.
	 */
	public static String quote(String s, boolean elementContent)
	{
		if (s == null || s.length() < 1) return "";
		boolean attr = !elementContent;
		int len = s.length();
		StringBuilder b = null;
		for (int i = 0, j = 0; i < len; i++, j++)
		{
			char ch = s.charAt(i);

			// Check special characters
			if (ch == '&')
			{
				if (b == null) b = new StringBuilder(s);
				b.replace(j, j + 1, "&amp;");
				j += 4;
				continue;
			}
			if (ch == '<')
			{
				if (b == null) b = new StringBuilder(s);
				b.replace(j, j + 1, "&lt;");
				j += 3;
				continue;
			}
			if (ch == '>')
			{
				if (b == null) b = new StringBuilder(s);
				b.replace(j, j + 1, "&gt;");
				j += 3;
				continue;
			}
			if (ch == '"' && attr)
			{
				if (b == null) b = new StringBuilder(s);
				b.replace(j, j + 1, "&quot;");
				j += 5;
				continue;
			}

			// If in attribute mode also quote single quotes
			if ((ch == '\'' && attr) ||
				// Quote control characters but do not break on line breaks and tabs
				(ch < 0x20 && ch != '\n' && ch != '\r' && ch != '\t') ||
    			// Quote deletion character
				ch == 0x7F)
			{
			    // Add a decimal character reference
			    if (b == null) b = new StringBuilder(s);
				String decimal = Integer.toString(ch);
				b.replace(j, j + 1, "&#;");
				b.insert(j + 2, decimal);
				j += 2 + decimal.length();
			}
		}
		return (b != null ? b.toString() : s);
	}

	/**
	 * Returns <code>true</code> if the specified string is considered to represent a valid HTML element or
	 * attribute name.
	 */
	public static boolean isValidName(String name)
	{
		return (name != null && RE_HTML_NAME.matcher(name).matches());
	}

    /**
     * Encodes a string to a client ID compliant name by replacing any character
     * not matching <code>[a-z] | [A-Z] | [0-9] | '_' | '-' | ':' | '.'</code> with an escape
     * of the format "u_[0-9a-f]{4}_" (where the hex digits represent the replaced UTF-16 character).
     * @see #decodeClientId(String)
     */
    public static String encodeClientId(String id)
    {
    	if (ConvertUtils.isEmpty(id)) { return ""; }
    	StringBuffer b = null;
    	int i = 0, length = id.length();
    	char ch = '\u0000';
    	while (b != null ? (i < b.length()) : (i < length))
    	{
    		ch = (b != null ? b.charAt(i) : id.charAt(i));
    		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
    			|| ch == '_' || ch == '-' || ch == ':' || ch == '.')
    		{
    			i++;
    			continue;
    		}
    		if (b == null)
    		{
    			b = new StringBuffer(length * 2)
    				.append(id);
    		}
    		b.replace(i, i + 1, "u_0000_");
    		i += "u_0000_".length();
    		String unicode = Integer.toHexString(ch & 0xFFFF);
    		b.replace(i - unicode.length() - 1, i - 1, unicode);
    	}
    	return (b != null ? b.toString() : id);
    }

    /**
     * Decodes a string created with {@link #encodeClientId(String)} to its original UTF-16
     * name string.
     * @see #encodeClientId(String)
     */
    public static String decodeClientId(String id)
    {
    	if (ConvertUtils.isEmpty(id)) { return ""; }
    	StringBuffer b = null;
        int i = 0;
        Matcher matcher = RE_CLIENT_ID_ESCAPES.matcher(id);
        while (matcher.find())
        {
        	if (b == null) b = new StringBuffer(id);
        	int start = (matcher.start() - i);
        	int end = (matcher.end() - i);
        	String escape = matcher.group(1);
        	char ch = (char) Integer.parseInt(escape, 16);
        	b.delete(start, end);
            b.insert(start, ch);
            // Each 7 character escape is replaced by a single character
            i += 6;
        }
        return (b != null ? b.toString() : id);
    }

    /**
     * Helper method to create an {@link HTMLResponseWriter}.
     */
    public static ResponseWriter createHTMLResponseWriter(FacesContext context, Writer out)
    {
        ResponseWriter writer = context.getRenderKit().createResponseWriter(out, "text/html", "UTF-8");
        writer = new HTMLResponseWriter(writer);
        return writer;
    }

}
