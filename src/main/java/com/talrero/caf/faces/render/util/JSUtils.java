package com.talrero.caf.faces.render.util;

import com.talrero.rtl.encode.JSEncoder;

/**
 * JavaScript helpers for renderers: string quoting and identifiers.
 */
public class JSUtils
{
    /**
     * Escapes a string so that it can be written inside a single- or double-quoted JavaScript
     * string literal (the quotes themselves are not added).
     *
     * @param s the string; null gives ""
     * @return the escaped string
     */
    public static String quote(String s)
    {
        // Empty input gives "" without calling the encoder.
        if (s == null || s.length() == 0)
        {
            return "";
        }
        return JSEncoder.encoder().encode(s);
    }

    /**
     * Makes a JavaScript identifier of a string: every character that can't stand in an identifier
     * becomes '_', and a leading digit gets a '_' in front. For example "form:s" gives "form_s".
     *
     * @param s the string; null or empty gives "_"
     * @return the identifier
     */
    public static String identifier(String s)
    {
        return identifier(s, false);
    }

    /**
     * Same as {@link #identifier(String)}, but keeps only ASCII letters, digits, '_' and '$'.
     */
    public static String asciiIdentifier(String s)
    {
        return identifier(s, true);
    }

    /**
     * With ascii set, only ASCII letters, digits, '_' and '$' are kept; otherwise any Java
     * identifier character that is not ignorable is kept.
     */
    private static String identifier(String s, boolean ascii)
    {
        if (s == null || s.length() == 0)
        {
            return "_";
        }
        StringBuilder b = new StringBuilder(s.length() + 1);
        for (int i = 0, len = s.length(); i < len; i++)
        {
            char c = s.charAt(i);
            boolean ok = ascii
                ? (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '$'
                : Character.isJavaIdentifierPart(c) && !Character.isIdentifierIgnorable(c);
            // A leading digit keeps its place behind the added '_', so "1a" gives "_1a". In ASCII
            // mode a non-ASCII leading digit is itself replaced as well, giving two underscores.
            if (i == 0 && Character.isDigit(c))
            {
                b.append('_');
            }
            b.append(ok ? c : '_');
        }
        return b.toString();
    }
}
