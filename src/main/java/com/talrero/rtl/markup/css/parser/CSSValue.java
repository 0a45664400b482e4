package com.talrero.rtl.markup.css.parser;

import com.talrero.rtl.markup.css.ICSSValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of the ICSSValue interface
 *
 */
public class CSSValue implements ICSSValue {
    
    /**
     * Initial default constructor, with TYPE_NONE type
     */
    public CSSValue() {
    }

    /**
     * Builds the CSSValue based on the parameter value.
     * @param value string representation of the value
     */
    public CSSValue(String value) {
        setString(value);
    }
    
    /**
     * Returns the type of the descriptor whose value this Value object
     * represents.
     */
    public int getType() {
        return m_type;
    }
    
    /**
     * The string representation of the value.
     * 
     */
    public String getValue() {
        return m_value;
    }
    
    /**
     * Returns the units of the value.
     * @return The units for the numerical value or
     *          <code>null</code> if none are set.
     */
    public String getUnits() {
        return m_units;
    }

    /**
     * Returns the list of ICSSValue that this ICSSValue represents.
     * The string is split on whitespace and commas outside of quotes and parentheses.
     * @return A list of ICSSValue, empty if there is no value string.
     */
    public List<ICSSValue> getList() {
        // Computed once and cached; setString clears the cache.
        if(m_list == null) {
            if (m_string != null && m_string.length() > 0) {
                m_list = new ArrayList<>(8);
                int start = 0, paren = 0;
                char quote = 0;

                for(int i = 0; i < m_string.length(); ++i) {
                    char ch = m_string.charAt(i);
                    switch (ch) {
                        case ' ':
                        case '\n':
                        case '\r':
                        case '\f':
                        case '\t':                   
                        case ',':
                            // Separators inside quotes or parentheses are kept, so "url(a b), x"
                            // splits into "url(a b)" and "x".
                            if (paren == 0 && quote == 0) {
                                // Consecutive separators produce no empty items.
                                if (start  < i) {
                                    m_list.add(valueOf(m_string.substring(start, i)));
                                }
                                start = i + 1;
                            }
                            break;

                        case '"':
                        case '\'':
                            // Only the quote character that opened the string closes it; the other
                            // kind inside it is literal.
                            if (quote == ch) {
                                quote = 0;
                            } else if (quote == 0) {
                                quote = ch;
                            }
                            break;

                        case '(':
                            ++paren;
                            break;

                        case ')':
                            --paren;
                            break;

                    }
                }
                // A trailing item with unbalanced quotes or parentheses is dropped.
                if (paren == 0 && quote == 0 && start < m_string.length()) {
                    m_list.add(valueOf(m_string.substring(start)));
                }
            } else {
                m_list = new ArrayList<>();
            }
        }
        
        return m_list;
    }

    /**
     * Parses a value string and returns an ICSSValue Object.
     * @param value the CSS value as a string.
     */
    public ICSSValue valueOf(String value) {
        return new CSSValue(value);
    }
    
    /**
     * Gets the string representation of this ICSSValue.
     */
    public String toString() {
        return m_string != null ? m_string : "";
    }
    
    /**
     * Sets the string representation for the CSSValue.
     * @param value new string representation
     */
    public void setString(String value) {
        // All derived fields are reset first so no state from a previous string remains.
        m_type = TYPE_NONE;
        m_value = null;
        m_units = null;
        m_list = null;
        
        // The untrimmed input is kept for toString and getList; only the type detection works on
        // the trimmed copy.
        m_string = value;
        
        if (value != null) {
            value = value.trim();
            // Any value beginning with "url", including a keyword like "urlfoo", is treated as a
            // URI, and m_value may be null.
            if (value.startsWith(ICSSValue.SYMBOL_URI)) {
                m_type = TYPE_URI;
                m_value = parseUri(value);
            }
            else if (value.startsWith("\"") || value.startsWith("'")) {
                char quote = value.charAt(0);
                int end = value.indexOf(quote, 1);
                // A quote preceded by a backslash is skipped as escaped, so 'it\'s' yields it\'s.
                while (end != -1 && value.charAt(end-1) == '\\') {
                    end = value.indexOf(quote, end + 1);
                }
                // An unclosed quoted string keeps TYPE_NONE with a null value.
                if (end != -1) {
                    m_type = TYPE_STRING;
                    m_value = value.substring(1, end);
                }
            }
            else {
                // naive implementation for enum detection
                int end = value.indexOf(' ');
                m_type = TYPE_KEYWORD;
                // Only the first space-separated word becomes the value, e.g. "bold italic" gives
                // "bold".
                m_value = (end  != -1? value.substring(0, end) : value);                
            }
        }
    }
    
    /**
     * Parses the URI value found in the parameter value
     * @param value CSS string containing the URI
     * @return URI value, without any quotes, or null if no parentheses are found
     *         
     */
    public String parseUri(String value) {
        int start = value.indexOf('(');
        if (start == -1) {
            return null;
        }
        // Returns null when nothing but whitespace follows '('.
        if (value.substring(start + 1).trim().isEmpty()) {
            return null;
        }
        char ch = value.charAt(++start);
        while(ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f') {
            ch = value.charAt(++start);
        }
        if (ch == '"' || ch == '\'') {
            ++start;
        }

        // The last ')' is used, so parentheses inside the URI are kept.
        int end = value.lastIndexOf(')');
        if (end == -1) {
            return null;
        }
        ch = value.charAt(--end);
        while(ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f') {
            ch = value.charAt(--end);
        }
        if (ch == '"' || ch == '\'') {
            // check escape character
            ch = value.charAt(end - 1);
            // An escaped closing quote is kept as part of the URI.
            if (ch != '\\') {
                --end;
            }
        }
        
        // For url( "a.png" ), start lands on 'a' and end on 'g', giving a.png.
        return value.substring(start, end + 1);
    }
        
    protected int m_type = TYPE_NONE;
    protected String m_units = null;
    protected String m_value = null;
    protected List<ICSSValue> m_list = null;
    protected String m_string = null;
}
