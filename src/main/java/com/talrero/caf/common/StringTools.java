package com.talrero.caf.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.LoggerFactory;

/**
 * The StringTools class defines various static String based helper methods.
 */
public class StringTools
{
    private static org.slf4j.Logger logger = LoggerFactory.getLogger(StringTools.class);

    public static final String STR_EMPTY = "";

    public static final String STR_SUCCESSFUL = "SUCCESSFUL";

    public static final String STR_FAILED = "FAILED";

    public static final String SYSTEM_ENCODING = StandardCharsets.UTF_8.toString();

    public static final String BOOLEAN_ON = "on";
    public static final String BOOLEAN_OFF = "off";

    public static final String BOOLEAN_YES = "yes";
    public static final String BOOLEAN_NO = "no";

    public static final String BOOLEAN_FALSE = Boolean.FALSE.toString();
    public static final String BOOLEAN_TRUE = Boolean.TRUE.toString();

    public static final String STR_COMMA = ",";

    public static final String STR_SEMICOLON = ";";

    public static final String STR_QUESTION = "?";

    public static final String STR_EQUALS = "=";

    public static final String STR_AND = "&";

    public static final String STR_SPACE = " ";

    public static final char CHR_DOT = '.';

    public static final char CHR_FORWARD_SLASH = '/';

    public static final char CHR_BACK_SLASH = '\\';

    public static final char CHR_TAB = '\t';

    static final String STR_FORMAT_CHARS = "\n\t";

    public static String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final int NO_ACTION = -1;

    protected static final String STRING_TOOLS_TLS_KEY =
        StringTools.class.getName();

    /**
     * hasSuccess.
     * <p>
     * Convenience method that returns a String success message if the instance
     * specified is not null, otherwise a failure message is returned.
     * <p>
     *
     * @param instance
     * @return String
     */
    public static String hasSuccess(Object instance)
    {
        if (instance != null)
        {
            return STR_SUCCESSFUL;
        }
        else
        {
            return STR_FAILED;
        }
    }

    /**
     * getListFromDelimitedString Convenience method for getting a List of
     * delimited elements based on the specified String delimited list and the
     * specified delimiters.
     *
     * @param data
     *            String delimited list.
     * @param delimiter
     *            String delimiter characters.
     * @return A List of delimited elements or an empty List if the data String
     *         is not specified.
     */
    public static List<String> getListFromDelimitedString(
        String data,
        String delimiter)
    {
        if (!isEmpty(data) && !isEmpty(delimiter))
        {
            List<String> list = new LinkedList<String>();
            StringTokenizer tokenizer = new StringTokenizer(data, delimiter);
            while (tokenizer.hasMoreTokens())
            {
                list.add(tokenizer.nextToken());
            }
            return (list);
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * getIntArrayFromDelimitedString Method that returns an int array of
     * delimited elements based on the specified String delimited list and the
     * specified delimiters.
     *
     * @param data
     *            String delimited list.
     * @param delimiter
     *            String delimiter characters.
     * @return An int array of delimited elements or an empty array if the data
     *         String is not specified.
     */
    public static int[] getIntArrayFromDelimitedString(
        String data,
        String delimiter)
    {
        if (isEmpty(data))
        {
            return new int[0];
        }

        StringTokenizer tokenizer = new StringTokenizer(data, delimiter);
        int[] result = new int[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            result[i++] = Integer.parseInt(tokenizer.nextToken());
        }
        return result;
    }

    /**
     * getArrayFromCsvString.
     * <p>
     *
     * @param csv
     * @return String[]
     */
    public static String[] getArrayFromCsvString(String csv)
    {
        if (isEmpty(csv))
        {
            return new String[0];
        }
        List<String> list = new LinkedList<String>();
        StringTokenizer tokenizer = new StringTokenizer(csv, STR_COMMA);
        while (tokenizer.hasMoreTokens())
        {
            list.add(tokenizer.nextToken());
        }
        return list.toArray(new String[0]);
    }

    /**
     * Get a List of comma delimited items from a String.
     * <p>
     *
     * @param value
     * @return List
     */
    public static List<String> getListFromCsv(String value)
    {
        return getListFromCsv(value, true);
    }

    /**
     * Get a List of comma delimited items from a String.
     * <p>
     *
     * @param value
     * @param allowDups
     * @return List
     */
    public static List<String> getListFromCsv(String value, boolean allowDups)
    {
        if (value == null)
        {
            return null;
        }
        List<String> list = new LinkedList<String>();
        StringTokenizer tokenizer = new StringTokenizer(value, STR_COMMA);
        while (tokenizer.hasMoreTokens())
        {
            String obj = tokenizer.nextToken();
            if (allowDups)
            {
                list.add(obj);
            }
            else
            {
                if (!list.contains(obj))
                {
                    list.add(obj);
                }
            }
        }
        return (list);
    }

    public static List<Long> getLongsListFromCsv(String value)
    {
        List<Long> list = new LinkedList<Long>();
        StringTokenizer tokenizer = new StringTokenizer(value, STR_COMMA);
        String token = null;
        while (tokenizer.hasMoreTokens())
        {
            token = tokenizer.nextToken();
            list.add(Long.valueOf(token));
        }
        return (list);
    }

    /**
     * Construct a comma separated String from the specified list by calling
     * toString on each list element.
     * 
     * @param list
     *            The list to be formatted
     * @return The comma separated string
     */
    public static String getCsvFromList(List<?> list)
    {
        StringBuffer buffer = new StringBuffer();
        Iterator<?> longsIter = list.iterator();
        while (longsIter.hasNext())
        {
            buffer.append(longsIter.next().toString());
            if (longsIter.hasNext())
            {
                buffer.append(STR_COMMA);
            }
        }
        return (buffer.toString());
    }

    /**
     * getFirstSegment
     * <p>
     * Get the first segment (starting at the beginning) of a string delimited
     * by the delimiter string. For example:
     * "root/boot/first/seperated/by/forward/slash" would return "root".
     * Returns null if the delimiter is not found after the first character.
     * <p>
     *
     * @param value
     * @param separator
     * @return String
     */
    public static String getFirstSegment(String value, String separator)
    {
        if (value == null)
        {
            return null;
        }
        int pos = value.indexOf(separator);
        // pos > 0 rather than >= 0, so a value starting with the separator (e.g. "/root") returns
        // null, not an empty segment.
        return pos > 0 ? value.substring(0, pos) : null;
    }

    /**
     * Get the last segment (starting at the very end) of a String delimited by
     * the delimiter string. For example, "/root/boot/seperated/by/forward/slash
     * would be "/slash".
     * <p>
     *
     * @param value
     * @param separator
     * @return String
     */
    public static String getLastSegment(String value, String separator)
    {
        return getLastSegment(value, separator, true);
    }

    /**
     * Get the last segment (starting at the very end) of a String delimited by
     * the delimiter string. For example, "/root/boot/seperated/by/forward/slash
     * would be "/slash". Optionally the delimiter string itself can be included
     * or omitted.
     * <p>
     *
     * @param value
     * @param separator
     * @param includeSeperator
     * @return String
     */
    public static String getLastSegment(
        String value,
        String separator,
        boolean includeSeperator)
    {
        if (value == null)
        {
            return null;
        }
        int pos = value.lastIndexOf(separator);
        if (includeSeperator)
        {
            // As in getFirstSegment, a separator only at index 0 yields null.
            return pos > 0 ? value.substring(pos) : null;
        }
        else
        {
            // pos + 1 skips exactly one character, so this drops the whole separator only when it
            // is one character long.
            return pos > 0 ? value.substring(pos + 1) : null;
        }
    }

    /**
     * Get a segment by index value from a String delimited by the string
     * delimiter. For example, using the method
     * call: str.getSegment("/mystring/to/be/parsed/", "/", 2) the return value
     * would be "be". Using the delimeter string of "\\" and a segment of 1, you
     * can traverse UNC paths until you return the hostname.
     * <p>
     *
     * @param str
     * @param segdelim
     * @param segment
     * @return String
     */
    public static String getSegment(String str, String segdelim, int segment)
    {
        if (str == null || segdelim == null)
        {
            return null;
        }
        int len = segdelim.length();
        int pos = 0;
        int next = -1;
        for (int i = 0; i < segment; i++)
        {
            // Each step searches past the current delimiter (pos + len), so for "/a/b/c/" and
            // segment 2 pos moves 0 -> 2 -> 4 and "c" lies between index 5 and the next "/".
            pos = str.indexOf(segdelim, pos + len);
            // A delimiter found at index 0 counts as not found here, so a string whose only
            // delimiter is its first character yields null.
            if (pos <= 0)
            {
                return null;
            }
        }
        next = str.indexOf(segdelim, pos + len);
        // With no closing delimiter the segment runs to the end of the string.
        if (next <= 0)
        {
            next = str.length();
        }
        // For segment 0, pos stays 0 and this returns null, so index 0 is never reachable this
        // way.
        return pos > 0 ? str.substring(pos + len, next) : null;
    }

    /**
     * Strip the first segment, starting from the beginning, of a String, as
     * delimited by the delimiter string.
     */
    public static String stripFirstSegment(String value, String separator)
    {
        if (value == null)
        {
            return null;
        }
        int pos = value.indexOf(separator);
        // Unlike getFirstSegment, a separator at index 0 is found here and stripped, giving
        // "root/x" from "/root/x".
        return pos >= 0 ? value.substring(pos + separator.length()) : value;
    }

    /**
     * Strip (remove) the last segment of a String, as delimited by the
     * delimiter string.
     * <p>
     *
     * @param value
     * @param separator
     * @return String
     */
    public static String stripLastSegment(String value, String separator)
    {
        if (value == null)
        {
            return null;
        }
        int pos = value.lastIndexOf(separator);
        return pos >= 0 ? value.substring(0, pos) : value;
    }

    /**
     * Faster than is empty string if null possible for possibly not trimmed.
     * <p>
     *
     * @param str
     * @return boolean
     */
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * Faster than not empty string if null possible for possibly not trimmed.
     * <p>
     *
     * @param str
     * @return boolean
     */
    public static boolean notEmpty(String str)
    {
        return str != null && str.length() > 0;
    }

    /**
     * Removes new line characters.
     * <p>
     *
     * @param s
     * @return String
     */
    public static String removeCR(String s)
    {
        return s.replace('\n', ' ');
    }

    /**
     * Converts a String to an int or default value.
     * <p>
     *
     * @param s
     * @param def
     * @return int
     */
    public static int parseIntDef(String s, int def)
    {
        if (isEmpty(s))
        {
            return def;
        }
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return def;
        }
    }

    /**
     * parseBooleanDef.
     * <p>
     *
     * @param s
     * @param def
     * @return boolean
     */
    public static boolean parseBooleanDef(String s, boolean def)
    {
        if (isEmpty(s))
        {
            return def;
        }
        if (s.equalsIgnoreCase("true"))
        {
            return true;
        }
        if (s.equalsIgnoreCase("false"))
        {
            return false;
        }
        return (def);
    }

    /**
     * parseLongDef.
     * <p>
     *
     * @param s
     * @param def
     * @return long
     */
    public static long parseLongDef(String s, long def)
    {
        if (isEmpty(s))
        {
            return def;
        }
        try
        {
            return fastParseLong(s);
        }
        catch (NumberFormatException exc)
        {
            return def;
        }
    }

    /**
     * Parse a string for value pairs. For example, in the URL
     * http://www.mysite.example/a/dir?param1=value1&param2=value2
     * "param1=value1&param2=value2" would parse out key value pairs and assign
     * them to the hash map passed in as a parameter.
     * <p>
     *
     * @param url
     * @param start
     * @param parameters
     */
    public static void parseParameters(
            String url,
            int start,
            Map<String,String> parameters)
    {
        // Each pass takes the text from start up to the next '&'; the last pair, with no trailing
        // '&', is handled after the loop.
        for (int end = url.indexOf('&', start); end != -1; end = url.indexOf(
                '&',
                start))
        {
            int eq = url.indexOf('=', start);
            // The '=' must come before this '&' to belong to this pair; otherwise the whole piece
            // is a key with an empty value.
            if (eq != -1 && eq < end)
            {
                // A later pair with the same key overwrites the earlier one in the map.
                parameters.put(url.substring(start, eq), url
                        .substring(eq + 1, end));
            }
            else
            {
                parameters.put(url.substring(start, end), "");
            }
            start = end + 1;
        }

        // The final pair runs to the end of the string, so a trailing '&' leaves an empty key
        // mapped to "".
        int eq = url.indexOf('=', start);
        if (eq != -1)
        {
            parameters.put(url.substring(start, eq), url.substring(eq + 1));
        }
        else
        {
            parameters.put(url.substring(start), "");
        }
    }

    /**
     * change polymorphic method.
     * <p>
     *
     * @param s
     * @param oldp
     * @param newp
     * @param start
     * @param maxChanges
     * @param ignoreCase
     * @return The string with all occurrences of old changed to new.
     */
    public static String change(
        String s,
        String oldp,
        String newp,
        int start,
        int maxChanges,
        boolean ignoreCase)
    {
        int lo = oldp.length();
        int ln = newp.length();
        int ls = s.length();
        int newlen = ls;
        int nchg = 0;

        // An empty oldp would match at every position, so it is treated as no change; a start at
        // or past the end also leaves s as is.
        if ((lo == 0) || (start >= ls))
        {
            return s;
        }

        if (start < 0)
        {
            start = 0;
        }

        int lastPos = start;

        if (ln > lo)
        {
            // Allocate enough space to hold it all.
            int n = occurrencesOf(s, oldp, start, ignoreCase);
            newlen = ls + (n * (ln - lo));
        }

        // When ln > lo the buffer is grown by one (ln - lo) per match counted from start; when ln
        // <= lo the original length ls is always enough, since each change can only shrink or keep
        // the text.
        char[] buf = new char[newlen];
        // Characters before start are copied through unchanged, so only matches at or after start
        // are replaced.
        s.getChars(0, start, buf, 0);
        int lastDest = start;

        // The match test runs before nchg++ so the count only rises for a real match; once nchg
        // reaches maxChanges the loop stops and the rest of s is copied unchanged.
        for (int fpos; (fpos = indexOf(s, oldp, lastPos, ignoreCase)) >= 0
                && (nchg++ < maxChanges);)
        {
            s.getChars(lastPos, fpos, buf, lastDest);
            lastDest += fpos - lastPos;
            newp.getChars(0, ln, buf, lastDest);
            lastPos = fpos + lo;
            lastDest += ln;
        }

        s.getChars(lastPos, ls, buf, lastDest);
        // Final length is everything written so far (lastDest) plus the tail copied from lastPos,
        // e.g. s="aXbXc", X->"YY": lastDest=7 after "aYYbYY", tail "c" gives 8.
        return new String(buf, 0, lastDest - lastPos + ls);
    }

    /**
     * change overloaded method.
     * <p>
     *
     * @param s
     * @param oldp
     * @param newp
     * @param start
     * @param ignoreCase
     * @return The string with all occurrences of old changed to new.
     */
    public static String change(
            String s,
            String oldp,
            String newp,
            int start,
            boolean ignoreCase)
    {
        return change(s, oldp, newp, start, Integer.MAX_VALUE, ignoreCase);
    }

    /**
     * change overloaded method.
     * <p>
     *
     * @param s
     * @param oldp
     * @param newp
     * @param start
     * @param maxChanges
     * @return The string with all occurrences of old changed to new.
     */
    public static String change(
            String s,
            String oldp,
            String newp,
            int start,
            int maxChanges)
    {
        return change(s, oldp, newp, start, maxChanges, false);
    }

    /**
     * change overloaded method.
     * <p>
     *
     * @param s
     * @param oldp
     * @param newp
     * @param start
     * @return The string with all occurrences of old changed to new.
     */
    public static String change(String s, String oldp, String newp, int start)
    {
        return change(s, oldp, newp, start, Integer.MAX_VALUE);
    }

    /**
     * change overloaded method.
     * <p>
     *
     * @param s
     * @param oldp
     * @param newp
     * @param ignoreCase
     * @return The string with all occurrences of old changed to new.
     */
    public static String change(
            String s,
            String oldp,
            String newp,
            boolean ignoreCase)
    {
        return change(s, oldp, newp, 0, Integer.MAX_VALUE, ignoreCase);
    }

    /**
     * change overloaded method.
     * <p>
     *
     * @param s
     * @param oldp
     * @param newp
     * @return The string with all occurrences of old changed to new.
     */
    public static String change(String s, String oldp, String newp)
    {
        if (s == null)
        {
            return null;
        }

        return change(s, oldp, newp, 0, Integer.MAX_VALUE, false);
    }

    /**
     * Find how many times one string occurs in another.
     * <p>
     *
     * @param s
     * @param c
     * @param start
     * @param ignoreCase
     * @return int
     */
    public static int occurrencesOf(
            String s,
            String c,
            int start,
            boolean ignoreCase)
    {
        int lc = c.length();
        int n = 0;

        // No match can begin after s.length() - lc, so counting stops early; e.g. s="abc", c="bc"
        // allows start up to 1.
        if (start > (s.length() - lc))
        {
            return 0;
        }

        if (lc > 0)
        {
            // The search resumes after each whole match, so matches never overlap: "aaaa" holds
            // "aa" twice, not three times.
            for (int i; (i = indexOf(s, c, start, ignoreCase)) >= 0; n++, start = i
                    + lc);
        }

        return n;
    }

    /**
     * Find how many times a character occurs in a String.
     * <p>
     *
     * @param str
     * @param ch
     * @param start
     * @return The number of times a character occurs in a String.
     */
    public static int occurrencesOf(String str, int ch, int start)
    {
        if (str == null)
        {
            return 0;
        }

        int count = 0;

        // A start past the last index cannot match, so the count is 0.
        if (start > (str.length() - 1))
        {
            return 0;
        }

        // Each match resumes one char later, so every occurrence of the char is counted once.
        for (int i; (i = str.indexOf(ch, start)) >= 0; count++, start = i + 1);

        return count;
    }

    /**
     * indexOf polymorphic method.
     * <p>
     *
     * @param s
     * @param c
     * @param start
     * @param ignoreCase
     * @return int index in string where substring found
     */
    public static int indexOf(
            String s,
            String c,
            int start,
            boolean ignoreCase)
    {
        if (ignoreCase)
        {
            // ls = string length; lc = substring length; lc1 = substring length-1;
            // le = last possible match position
            int ls = s.length();
            int lc = c.length();
            int lc1 = lc - 1;
            int le = ls - lc;

            // Simple case checks
            if ((lc == 0) || (start > le))
            {
                return -1;
            }

            // Case independent checks
            char c0 = c.charAt(0);
            // A negative start is clamped to 0, the same way String.indexOf treats it.
            int ns = (start < 0) ? 0 : start;
            for (; ns <= le; ns++)
            {
                // Scan charAt + remaining substring
                if (equals(s.charAt(ns), c0, ignoreCase)
                        && s.regionMatches(ignoreCase, ns + 1, c, 1, lc1))
                {
                    return ns;
                }
            }
            return -1;
        }
        // quick out to java substring
        return s.indexOf(c, start);
    }

    /**
     * equals overloaded method.
     * <p>
     *
     * @param c1
     * @param c2
     * @param ignoreCase
     * @return boolean.
     */
    public static boolean equals(char c1, char c2, boolean ignoreCase)
    {
        if (ignoreCase)
        {
            // Both upper and lower case are compared because some letters only match in one of the
            // two mappings.
            return ((Character.toUpperCase(c1) == Character.toUpperCase(c2)) || (Character
                    .toLowerCase(c1) == Character.toLowerCase(c2)));
        }
        else
        {
            return (c1 == c2);
        }
    }

    /** Check if two strings are equal with optional case ignored */
    public static boolean equals(String s1, String s2, boolean ignoreCase)
    {
        if (s1 == null && s2 == null)
        {
            return true;
        }
        if ((s1 == null) || (s2 == null))
        {
            return false;
        }
        else if (ignoreCase)
        {
            return s1.equalsIgnoreCase(s2);
        }
        else
        {
            return s1.equals(s2);
        }
    }

    /** Check if two strings are not equal with optional case ignored */
    public static boolean notEquals(String s1, String s2, boolean ignoreCase)
    {
        return !equals(s1, s2, ignoreCase);
    }

    /**
     * Compares two (possibly null) string. <br>
     * Treats uppercase and lowercase characters the same if ignoreCase is
     * true. A null string sorts after any non-null string.
     * 
     * @param s1
     *            The first string
     * @param s2
     *            The second string
     * @param ignoreCase
     *            Whether case differences are ignored
     * @return A negative value if s1 < s2; zero if s1 == s2; and a positive
     *         value if s1 > s2
     */
    public static int compareStrings(String s1, String s2, boolean ignoreCase)
    {
        if (s1 == null && s2 == null)
        {
            return 0;
        }
        // Nulls sort after every non-null string, so a null s1 is the greater one.
        if (s1 == null)
        {
            return 1;
        }
        if (s2 == null)
        {
            return -1;
        }
        if (ignoreCase)
        {
            return s1.compareToIgnoreCase(s2);
        }
        else
        {
            return s1.compareTo(s2);
        }
    }

    /**
     * This method implements a simple batch-style multiple substitution of
     * substrings within the source string with the values of a Map.
     * <p>
     *
     * @param source
     *            The source string.
     * @param valuesMap
     *            The values mapping.
     * @return The converted string.
     */
    public static String substituteBatch(
        String source,
        Map<String, String> valuesMap)
    {
        if (isEmpty(source))
        {
            return source;
        }
        Map.Entry<String, String> mapSubst = null;
        String sLookFor = null;
        String sSubstWith = null;
        String sTempValue = source;

        // Entries are applied in the map's iteration order, each to the result of the one before,
        // so a value added by one key can be changed again by a later key.
        Iterator<Map.Entry<String, String>> mapEntries = valuesMap.entrySet().iterator();

        while (mapEntries.hasNext())
        {
            mapSubst = mapEntries.next();
            sLookFor = mapSubst.getKey();
            sSubstWith = mapSubst.getValue();
            sTempValue = change(sTempValue, sLookFor, sSubstWith);
        }

        return sTempValue;
    }

    /**
     * intToHex.
     * <p>
     *
     * @param value
     * @param padding
     * @return String
     */
    public static String intToHex(int value, boolean padding)
    {
        String result = Integer.toHexString(value);
        if (padding && result.length() < 8)
        {
            // Pads with leading zeros to 8 hex digits, e.g. 255 -> "ff" -> "000000ff"; negative
            // values already have 8 digits.
            result = "00000000".substring(0, 8 - result.length())
                    .concat(result);
        }
        return result;
    }

    /**
     * smallIntToHex.
     * <p>
     *
     * @param value
     * @param padding
     * @return String
     */
    public static String smallIntToHex(int value, boolean padding)
    {
        String result = Integer.toHexString(value);
        if (padding && result.length() < 4)
        {
            // Pads to 4 digits, e.g. 10 -> "000a"; values above 0xffff come out longer than 4.
            result = "0000".substring(0, 4 - result.length()).concat(result);
        }
        return result;
    }

    public static String ensureTrailing(String value, String suffix)
    {
        return value.endsWith(suffix) ? value : value + suffix;
    }

    public static String ensureLeading(String value, String prefix)
    {
        return value.startsWith(prefix) ? value : prefix + value;
    }

    public static String toString(InputStream stream)
            throws IOException
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte bbuf[] = new byte[2048];
        int len = -1;

        while ((len = stream.read(bbuf)) != -1)
        {
            outputStream.write(bbuf, 0, len);
        }

        outputStream.flush();

        byte rawBytes[] = outputStream.toByteArray();

        // Bytes are decoded as UTF-8 only after the whole stream is read, so a multi-byte char
        // split across two 2048-byte reads is still decoded whole.
        return new String(rawBytes, SYSTEM_ENCODING);
    }

    public static String toString(Reader reader)
    {
        try
        {
            return loadStringFromReader(reader);
        }
        catch (IOException exc)
        {
            logger.error(exc.getMessage(), exc);
        }
        return null;
    }

    public static String toString(Map<?,?> map, String[] ignoreKeys)
    {
        Set<String> ignoreSet = null;

        if (ignoreKeys == null || ignoreKeys.length == 0)
        {
            ignoreSet = Collections.emptySet();
        }
        else
        {
            ignoreSet = new HashSet<String>(Arrays.asList(ignoreKeys));
        }

        StringBuffer b = new StringBuffer();
        b.append("{");
        Iterator<?> it = map.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
            // A key is skipped only when it equals one of the ignore strings, so non-String keys
            // are never skipped.
            if (!ignoreSet.contains(entry.getKey()))
            {
                b.append(toString(entry.getKey())).append("=").append(toString(entry.getValue()));
                // The comma depends on whether any entry follows, not on whether it will be shown,
                // so a skipped last entry leaves a trailing ", " before "}".
                if (it.hasNext())
                {
                    b.append(", ");
                }
            }
        }
        b.append("}");
        return b.toString();
    }

    public static String toString(Map<?,?> map)
    {
        return toString(map, null);
    }

    public static String toString(Object[] array)
    {
        StringBuffer b = new StringBuffer();
        b.append("[");

        for (int i = 0; i < array.length; i++)
        {
            b.append(toString(array[i]));
            if (i < array.length - 1)
            {
                b.append(", ");
            }
        }
        b.append("]");

        return b.toString();
    }

    public static String toString(Object object)
    {
        try
        {
            // The stream or reader is read to its end, so after this call it is used up.
            if (object instanceof Reader)
            {
                return toString((Reader) object);
            }
            if (object instanceof InputStream)
            {
                return toString((InputStream) object);
            }
            if (object instanceof Map<?,?>)
            {
                return toString((Map<?,?>) object);
            }
            if (object instanceof Object[])
            {
                return toString((Object[]) object);
            }

            if (object != null)
            {
                return object.toString();
            } 
            // A null object becomes the text "null"; only an IOException while reading gives null
            // back.
            return "null";
        }
        catch (IOException exc)
        {
            logger.error(exc.getMessage(), exc);
        }

        return null;
    }

    public static String toString(String[] array)
    {
        return toString(array, LINE_SEPARATOR);
    }

    public static String toString(Collection<?> collection,
                                         String lineSeperator)
    {
        if (collection == null)
            return null;

        StringBuffer sb = new StringBuffer(32);
        for (Iterator<?> it = collection.iterator(); it.hasNext();)
        {
            sb.append(it.next());
            if (it.hasNext())
            {
                sb.append(lineSeperator);
            }
        }
        return sb.toString();
    }

    public static String toString(String[] array,
                                         String lineSeparator)
    {
        if (array == null)
        {
            return null;
        }

        StringBuffer buffer = new StringBuffer();

        // Each element, the last one too, is followed by the separator.
        for (int i = 0; i < array.length; i++)
        {
            buffer.append(array[i]);
            buffer.append(lineSeparator);
        }

        return buffer.toString();
    }

    public static String replaceHiAsciChars(String orig, char replacementChar)
    {
        StringBuffer buffer = new StringBuffer();
        int origSize = orig.length();

        for (int index = 0; index < origSize; index++)
        {
            char textChar = orig.charAt(index);
            // Any char above 0x7F, i.e. outside 7-bit ASCII, is replaced.
            if (textChar > 0x7F)
            {
                buffer.append(replacementChar);
            }
            else
            {
                buffer.append(textChar);
            }
        }

        return buffer.toString();
    }

    public static String replaceChars(
            String orig,
            String chars,
            char replace)
    {
        int origSize = orig.length();
        StringBuffer buffer = new StringBuffer(origSize);
        for (int index = 0; index < origSize; index++)
        {
            char textChar = orig.charAt(index);
            if (chars.indexOf(textChar) >= 0)
            {
                buffer.append(replace);
            }
            else
            {
                buffer.append(textChar);
            }
        }
        return buffer.toString();
    }

    public static String replaceChars(
            String orig,
            String chars,
            String replace)
    {
        int origSize = orig.length();
        StringBuffer buffer = new StringBuffer(origSize);
        for (int index = 0; index < origSize; index++)
        {
            char textChar = orig.charAt(index);
            if (chars.indexOf(textChar) >= 0)
            {
                buffer.append(replace);
            }
            else
            {
                buffer.append(textChar);
            }
        }
        return buffer.toString();
    }

    public static boolean toBoolean(String value)
    {
        if (value == null)
        {
            return false;
        }
        else if (value.equalsIgnoreCase(BOOLEAN_ON))
        {
            return true;
        }
        else if (value.equalsIgnoreCase(BOOLEAN_OFF))
        {
            return false;
        }
        else
        {
            // Any other text counts true only when it is "true" ignoring case; "yes" and "1" give
            // false.
            return Boolean.valueOf(value).booleanValue();
        }
    }

    public static String wrap(String value, String prefix, String postfix)
    {
        if (value == null)
        {
            return value;
        }
        return prefix + value + postfix;
    }

    public static String unwrap(String value, String prefix, String postfix)
    {
        if (value == null)
        {
            return null;
        }
        // Prefix and postfix must both be present without overlapping, so a value shorter than
        // both together (e.g. "ab" with "ab" and "b") gives null.
        if ((value.startsWith(prefix)) && (value.endsWith(postfix))
                && (value.length() >= prefix.length() + postfix.length()))
        {
            int lastIndex = value.lastIndexOf(postfix);
            return value.substring(prefix.length(), lastIndex);
        }
        else
        {
            return null;
        }
    }

    public static String truncate(String value, int maxLength)
    {
        if (value == null)
        {
            return value;
        }
        if (value.length() <= maxLength)
        {
            return value;
        }
        return value.substring(0, maxLength);
    }

    public static void truncateArray(Object[] values, int[] actions)
    {
        int maxLength = -1;
        for (int i = 0; i < actions.length; i++)
        {
            maxLength = actions[i];
            // Entries marked NO_ACTION (-1) are left as they are; any other entry is cast to
            // String, so the value there must be a String or null.
            if (maxLength != NO_ACTION)
            {
                String startValue = (String) values[i];
                values[i] = truncate(startValue, maxLength);
            }
        }
    }

    public static boolean isFloat(String value)
    {
        try
        {
            Float.valueOf(value);
            return true;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }

    public static String toCsv(List<?> strings)
    {
        StringBuffer buffer = new StringBuffer();
        Object value = null;
        Iterator<?> iterator = strings.iterator();
        while (iterator.hasNext())
        {
            value = (Object) iterator.next();
            buffer.append(value);
            if (iterator.hasNext())
            {
                buffer.append(STR_COMMA);
            }
        }
        return buffer.toString();
    }

    public static String toCsv(String[] array)
    {
        // The cast to Object sends the call to the private reflective toCsv, not back to this
        // overload.
        return toCsv((Object) array);
    }

    public static String toCsv(Object[] array)
    {
        return toCsv((Object) array);
    }

    public static String toCsv(int[] array)
    {
        return toCsv((Object) array);
    }

    public static String toCsv(short[] array)
    {
        return toCsv((Object) array);
    }

    public static String toCsv(long[] array)
    {
        return toCsv((Object) array);
    }

    public static String toCsv(boolean[] array)
    {
        return toCsv((Object) array);
    }

    public static String toCsv(float[] array)
    {
        return toCsv((Object) array);
    }

    public static String toCsv(double[] array)
    {
        return toCsv((Object) array);
    }

    public static String toCsv(byte[] array)
    {
        return toCsv((Object) array);
    }

    private static String toCsv(Object array)
    {
        if (array == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        // Array.get boxes each primitive, so every primitive array type shares this loop.
        for (int i = 0; i < Array.getLength(array); i++)
        {
            if (i > 0)
            {
                buffer.append(STR_COMMA);
            }
            buffer.append(Array.get(array, i));
        }
        return buffer.toString();
    }

    public static int[] getIntArrayFromCsv(String data)
    {
        return getIntArrayFromDelimitedString(data, STR_COMMA);
    }

    public static short[] getShortArrayFromCsv(String data)
    {
        if (isEmpty(data))
        {
            return new short[0];
        }

        StringTokenizer tokenizer = new StringTokenizer(data, STR_COMMA);
        short[] result = new short[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            result[i++] = Short.parseShort(tokenizer.nextToken());
        }
        return result;
    }

    public static long[] getLongArrayFromCsv(String data)
    {
        if (isEmpty(data))
        {
            return new long[0];
        }

        StringTokenizer tokenizer = new StringTokenizer(data, STR_COMMA);
        long[] result = new long[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            result[i++] = Long.parseLong(tokenizer.nextToken());
        }
        return result;
    }

    public static float[] getFloatArrayFromCsv(String data)
    {
        if (isEmpty(data))
        {
            return new float[0];
        }

        StringTokenizer tokenizer = new StringTokenizer(data, STR_COMMA);
        float[] result = new float[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            result[i++] = Float.parseFloat(tokenizer.nextToken());
        }
        return result;
    }

    public static double[] getDoubleArrayFromCsv(String data)
    {
        if (isEmpty(data))
        {
            return new double[0];
        }

        StringTokenizer tokenizer = new StringTokenizer(data, STR_COMMA);
        double[] result = new double[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            result[i++] = Double.parseDouble(tokenizer.nextToken());
        }
        return result;
    }

    public static boolean[] getBooleanArrayFromCsv(String data)
    {
        if (isEmpty(data))
        {
            return new boolean[0];
        }

        StringTokenizer tokenizer = new StringTokenizer(data, STR_COMMA);
        boolean[] result = new boolean[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            // Each token is true only when it is "true" ignoring case; any other text gives false
            // without an error.
            result[i++] = Boolean.valueOf(tokenizer.nextToken());
        }
        return result;
    }

    public static byte[] getByteArrayFromCsv(String data)
    {
        if (isEmpty(data))
        {
            return new byte[0];
        }

        StringTokenizer tokenizer = new StringTokenizer(data, STR_COMMA);
        byte[] result = new byte[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            result[i++] = Byte.parseByte(tokenizer.nextToken());
        }
        return result;
    }

    /**
     * transform string with comma separated values to set.
     * 
     * @param csvLine
     *            String with comma separated values.
     * @return Set of String values
     */
    @SuppressWarnings("unchecked")
    public static Set<String> csvToSet(String csvLine)
    {
        if (isEmpty(csvLine))
        {
            // The empty set cannot be changed, while a non-empty result is a new HashSet the
            // caller may change.
            return Collections.EMPTY_SET;
        }
        Set<String> set = new HashSet<String>();
        StringTokenizer tokenizer = new StringTokenizer(csvLine, STR_COMMA);
        while (tokenizer.hasMoreTokens())
        {
            set.add(tokenizer.nextToken());
        }
        return set;
    }

    /**
     * concat.
     * <p>
     *
     * @param s1
     * @param s2
     * @return String
     */
    public static String concat(String s1, String s2)
    {
        StringBuffer strBuffer = new StringBuffer(s1.length() + s2.length());
        strBuffer.append(s1).append(s2);
        return strBuffer.toString();
    }

    /**
     * concat.
     * <p>
     *
     * @param s1
     * @param s2
     * @param s3
     * @return String
     */
    public static String concat(String s1, String s2, String s3)
    {
        StringBuffer strBuffer = new StringBuffer(s1.length() + s2.length() +
                                                  s3.length());
        strBuffer.append(s1).append(s2).append(s3);
        return strBuffer.toString();
    }

    /**
     * concat.
     * <p>
     *
     * @param s1
     * @param s2
     * @param s3
     * @param s4
     * @return String
     */
    public static String concat(String s1, String s2, String s3, String s4)
    {
        StringBuffer strBuffer =
            new StringBuffer(s1.length() + s2.length() + s3.length() +
                             s4.length());
        strBuffer.append(s1).append(s2).append(s3).append(s4);
        return strBuffer.toString();
    }

    /**
     * fastParseLong.
     * <p>
     *
     * @param str
     * @return long
     */
    public static long fastParseLong(String str) throws NumberFormatException
    {
        if (str == null)
        {
            throw new NumberFormatException("null value specified");
        }

        long result = 0;
        boolean negative = false;
        int digitValue;
        int i = 0, max = str.length();

        if (max > 0)
        {
            // Only a leading '-' is taken; a '+' or any non-digit throws, and a lone "-" returns
            // 0.
            if (str.charAt(i) == '-')
            {
                negative = true;
                i++;
            }

            while (i < max)
            {
                digitValue = (str.charAt(i++)) - 48; // 48=='0'
                if ((digitValue < 0) || (digitValue > 9))
                {
                    throw new NumberFormatException(str);
                }
                // There is no overflow check: more than 19 digits wrap around silently rather than
                // throwing as Long.parseLong does.
                result *= 10;
                result += digitValue;
            }
            return (negative ? -result : result);
        }
        else
        {
            throw new NumberFormatException(str);
        }
    }

    public static ArrayList<String> getDelimitedList(
            String value,
            String delims,
            boolean includeDelim)
    {
        ArrayList<String> result = new ArrayList<String>();
        if (isEmpty(value))
        {
            return result;
        }
        if (isEmpty(delims))
        {
            result.add(value);
            return result;
        }
        StringTokenizer tokenizer =
            new StringTokenizer(value, delims, includeDelim);
        while (tokenizer.hasMoreTokens())
        {
            result.add(tokenizer.nextToken());
        }
        return result;
    }

    public static ArrayList<String> getDelimitedList(
            String value,
            String delims)
    {
        return getDelimitedList(value, delims, false);
    }

    public static String charStr(char ch, int count)
    {
        StringBuffer buffer = new StringBuffer(count);
        for (int i = 0; i < count; i++)
        {
            buffer.append(ch);
        }
        return buffer.toString();
    }

    public static String tabStr(int count)
    {
        return charStr(CHR_TAB, count);
    }

    public static boolean isEmpty(String s1, String s2)
    {
        return (s1 == null) || (s2 == null) || (s1.length() == 0) ||
               (s2.length() == 0);
    }

    public static boolean notEmpty(String s1, String s2)
    {
        return (s1 != null) && (s2 != null) && (s1.length() > 0) &&
               (s2.length() > 0);
    }

    public static boolean notNulls(String value1, String value2)
    {
        return (value1 != null) && (value2 != null);
    }

    public static String removeChars(String orig, String chars)
    {
        int origSize = orig.length();
        StringBuffer buffer = new StringBuffer(origSize);
        for (int index = 0; index < origSize; index++)
        {
            char textChar = orig.charAt(index);
            if (chars.indexOf(textChar) == -1)
            {
                buffer.append(textChar);
            }
        }
        return buffer.toString();
    }

    public static boolean isFormatCharsOnly(String value)
    {
        String test = removeChars(value, STR_FORMAT_CHARS);
        return isEmpty(test);
    }

    public static String replaceParams(String source, String[] params)
    {
        String result = source;
        // Params are replaced from the highest index down so that "%1" does not eat the start of
        // "%10" or higher.
        for (int i = params.length - 1; i >= 0; i--)
        {
            String param = params[i];
            result = StringTools.change(result, "%" + i, param);
        }
        return result;
    }

    public static String trimString(String s, String charsToTrim)
    {
        int len = s.length();
        int st = 0;

        while ((st < len) && (charsToTrim.indexOf(s.charAt(st)) >= 0))
        {
            st++;
        }
        // st < len stops a string made only of trim chars from being scanned twice; it then comes
        // back empty.
        while ((st < len) &&
               (charsToTrim.indexOf(s.charAt(len - 1)) >= 0))
        {
            len--;
        }
        return ((st > 0) || (len < s.length())) ? s.substring(st, len) : s;
    }

    public static String capitalizeName(String name)
    {
        int size = name.length();
        StringBuffer result = new StringBuffer(size);

        boolean needCapitalization = true;

        for (int i = 0; i < size; i++)
        {
            char ch = name.charAt(i);
            // Slashes become underscores and spaces are dropped, each word after a space gaining
            // an upper-case first char.
            if (ch == '/')
            {
                ch = '_';
            }
            if (ch == ' ')
            {
                needCapitalization = true;
            }
            else
            {
                if (needCapitalization)
                {
                    ch = Character.toUpperCase(ch);
                    needCapitalization = false;
                }
                result.append(ch);
            }
        }
        return result.toString();
    }

    public static String humanizeName(String name)
    {
        if ((name == null) || (name.length() == 0))
        {
            return name;
        }
        else if (name.indexOf(' ') > 0)
        {
            return name;
        }
        else
        {
            if (name.length() < 3)
            {
                // Names of one or two chars are treated as abbreviations and given all in upper
                // case.
                return name.toUpperCase();
            }
            else
            {
                StringBuffer sb = new StringBuffer();

                sb.append(Character.toUpperCase(name.charAt(0)));
                for(int i=1; i<name.length(); i++)
                {
                    char cc = name.charAt(i);
                    char pc = name.charAt(i-1);

                    // A space is put in only where a lower-case char is followed by an upper-case
                    // char or digit, so "myValue2" gives "My Value 2".
                    if(Character.isLowerCase(pc) && 
                      (Character.isUpperCase(cc) || Character.isDigit(cc)))
                    {
                        sb.append(' ').append(Character.toUpperCase(cc));
                    }
                    else
                        sb.append(cc);
                }
                return sb.toString();
            }
        }
    }

    public static String lowerCaseFirstChar(String s)
    {
        if ((s == null) || (s.length() == 0))
        {
            return s;
        }
        else
        {
            return s.substring(0, 1).toLowerCase() + ((s.length() > 1) ?
                                                      s.substring(1) : STR_EMPTY);
        }
    }

    public static String upperCaseFirstChar(String s)
    {
        if ((s == null) || (s.length() == 0))
        {
            return s;
        }
        else
        {
            return s.substring(0, 1).toUpperCase() + ((s.length() > 1) ?
                                                      s.substring(1) : STR_EMPTY);
        }
    }

    public static String getStackTrace(Throwable t)
    {
        try
        {
            StringWriter writer = new StringWriter(512);
            PrintWriter printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            printWriter.flush();
            return writer.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    public static String loadStringfromStream(InputStream input)
                                                    throws IOException
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        int len = -1;
        byte bbuf[] = new byte[256];
        while ((len = input.read(bbuf)) != -1)
        {
            output.write(bbuf, 0, len);
        }
        output.flush();
        return output.toString(SYSTEM_ENCODING);
    }

    public static String loadStringFromReader(Reader reader)
                                                    throws IOException
    {
        if (reader == null)
        {
            String msg = "loadStringFromReader: null reader";
            logger.error(msg);
            throw new IllegalArgumentException(msg);
        }

        StringWriter writer = new StringWriter();
        char[] bbuf = new char[256];
        int len;

        while ((len = reader.read(bbuf)) != -1)
        {
            writer.write(bbuf, 0, len);
        }
        writer.flush();
        return writer.toString();
    }

    public static String padLeft(String string, char padChar, int length)
    {
        StringBuffer buffer = new StringBuffer();
        for(int ix = 0; ix < length; ix++)
        {
            buffer.append(padChar);
        }
        buffer.append(string);
        // The last length chars are kept, so a longer string is cut from the left, e.g. "12345"
        // with length 3 gives "345".
        String paddedString =
            buffer.substring(buffer.length() - length);
        return paddedString;
    }
    
    public static boolean isEmptyString(Object obj)
    {
        boolean empty = true;
        if (obj != null)
        {
            if (obj instanceof String[])
            {
                // Any object that is not a String or a String[] counts as empty.
                empty = ((String[])obj).length == 0;
            }
            else if (obj instanceof String)
            {
                empty = ((String)obj).length() == 0;
            }
        }
        return empty;
    }
    
    public static String getFullStackTrace(Throwable t)
    {
        try
        {
            StringWriter writer = new StringWriter(512);
            PrintWriter printWriter = new PrintWriter(writer);
            try
            {
                 // The printFullStackTrace(PrintWriter) method is called on throwables that have
                 // it; all others use the standard stack trace.
                 Method method =
                            t.getClass().getMethod("printFullStackTrace",
                                                   new Class[] { PrintWriter.class });
                  Object[] args = new Object[] { printWriter };
                  method.invoke(t, args);
             }
             catch(NoSuchMethodException nsme)
             {
                t.printStackTrace(printWriter);
             }
            
            printWriter.flush();
            return writer.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Performs a check for non-printable/control characters. In case
     * a <value>key</value> is non-null it will be 
     * used within an error's message.
     * @param key 
     *                  an optional <value>key</value> related with the input value
     * @param value 
     *                  a string that should be checked for
     *                  non-printable/control characters.
     * @throws a
     *                  {@link InvalidParameterException} in case a
     *                  non-printable/control character is found within the
     *                  input <value>value</value>'s String.
     */

    public static void checkValueForControlCharacters(String key, String value)
    {

        if (value != null)
        {
            String original = value;
            String controlRgx = "[\\p{Cntrl}]";
            // The Java escapes are unescaped first, so an escaped control char such as "\\n" in
            // the text is also found.
            value = StringEscapeUtils.unescapeJava(value);
            String comparableText = value;
            value = value.replaceAll(controlRgx, "");
            String cleanedText = value;
            // A length change after stripping \p{Cntrl} chars means at least one control char was
            // present.
            if (comparableText.length() != cleanedText.length())
            {
                // The message holds the value as it was given, before unescaping.
                String errorMsg = (key == null)
                        ? ("Invalid request parameter [value] = " + original)
                        : "Invalid request parameter [key] = " + key
                                + "[value] = " + original;
                throw new InvalidParameterException(errorMsg);
            }
        }
    }

}
