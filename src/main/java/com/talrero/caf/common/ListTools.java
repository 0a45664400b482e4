package com.talrero.caf.common;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListTools {

    /**
     * Set once at class load: a "java.vendor" value starting with "IBM" makes listToString use
     * listToString_ibm.
     */
    static boolean s_isIBM_JVM;

    static {
        String vmVendor = System.getProperty("java.vendor");
        s_isIBM_JVM = vmVendor.startsWith("IBM");
    }

    // --------------------------------------------------------------------------------------------
    // List <-> String conversion

    public static List<String> stringToList(String s) {
        // Splits on commas that are not escaped by a backslash and un-escapes each item. Null or
        // empty input gives an immutable empty list. Otherwise there is always at least one item,
        // and a trailing comma adds an empty last item, e.g. "a," gives ["a", ""].
        if (s == null || s.length() < 1) {
            return Collections.emptyList();
        }

        List<String> l = new ArrayList<String>(16);

        StringBuilder escaped = null;
        int start = 0;
        int end = s.indexOf(',');
        while (end != -1) {

            // count the number of backslashes before this comma. If this number is even, then the comma is a
            // valid list separator. Otherwise it is an escaped comma.
            int backslashes = 0;
            // An even run of backslashes before the comma makes it a separator. For example a\,b
            // is the single item a,b, while a\\,b gives the items a\ and b.
            for (int backindex = end - 1; backindex >= 0 && s.charAt(backindex) == '\\'; backindex--) {
                backslashes++;
            }

            // if this is a valid comma
            if (backslashes % 2 == 0) {
                if (escaped != null) {
                    escaped.append(s.substring(start, end));

                    // append the unescaped result
                    l.add(unescapeValue(escaped));
                    escaped = null;
                } else {
                    l.add(unescapeValue(s.substring(start, end)));
                }
            } else {
                // An item that spans escaped commas is collected here until the next real
                // separator; the backslash before each escaped comma is dropped.
                if (escaped == null) {
                    escaped = new StringBuilder(s.length());
                }

                // remove the escape character
                escaped.append(s.substring(start, end - 1)).append(',');
            }

            // and continue with the next comma
            start = end + 1;
            end = s.indexOf(',', start);
        }

        // append the rest
        if (start > 0) {
            if (escaped != null) {
                escaped.append(s.substring(start));
                l.add(unescapeValue(escaped));
            } else {
                l.add(unescapeValue(s.substring(start)));
            }
        } else {
            // No comma was found, so the whole string is the single item.
            l.add(unescapeValue(s));
        }

        return l;
    }

    /**
     * Un-escapes the given value, trimming the value if required.
     * 
     * @param v the value to un-escape.
     * @return the un-escaped value.
     */
    protected static String unescapeValue(String v) {
        // Fast path: returns v itself when it has no backslash and no trimmable first or last
        // character. Anything else goes to the builder version. Null or empty gives "".
        if (v == null || v.length() < 1) {
            return "";
        } else {

            // check if trimming is required
            int backslash = v.indexOf('\\');
            if (backslash != -1) {
                return unescapeValue(new StringBuilder(v));
            } else {
                int start = v.charAt(0);
                if (start == ' ' || start == '\t' || start == '\n' || start == '\r') {
                    return unescapeValue(new StringBuilder(v));
                } else {
                    int end = v.charAt(v.length() - 1);
                    if (end == ' ' || end == '\t' || end == '\n' || end == '\r') {
                        return unescapeValue(new StringBuilder(v));
                    } else {
                        return v;
                    }
                }
            }
        }
    }

    /**
     * Un-escapes the given value, trimming the value if required.
     * 
     * @param b the buffer with the value to un-escape.
     * @return the un-escaped value.
     */
    protected static String unescapeValue(StringBuilder b) {
        // Edits b in place. Trims space, tab, newline and carriage return on the left, then on the
        // right. A trailing whitespace character directly after a backslash is kept because it
        // counts as escaped.
        if (b == null) {
            return "";
        }

        // remove trimmable characters on the left
        int length = b.length();
        while (length > 0) {
            char ch = b.charAt(0);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
                b.deleteCharAt(0);
                length--;
            } else {
                break;
            }
        }

        // remove trimmable characters on the right, stopping at one that is escaped by a backslash
        while (length > 1) {
            char ch = b.charAt(length - 1);
            if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
                if (b.charAt(length - 2) != '\\') {
                    b.deleteCharAt(length - 1);
                    length--;
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        if (length < 1) {
            return "";
        } else {

            // remove all escaping backslashes
            int index = b.indexOf("\\");
            if (index == -1) {
                return b.toString();
            } else {
                // Searching from index + 1 after a deletion skips the escaped character, so a
                // doubled backslash leaves one: a\\b becomes a\b.
                while (index != -1) {
                    b.deleteCharAt(index);
                    index = b.indexOf("\\", index + 1);
                }

                return b.toString();
            }
        }
    }

    /**
     * Consumes the iterator into a new mutable list; a null iterator throws NullPointerException.
     */
    public static List iteratorToList(Iterator i) {
        List l = new ArrayList(16);
        while (i.hasNext()) l.add(i.next());
        return l;
    }

    public static List mapToList(Map m) {
        // Each entry becomes "key=value" without escaping, and null keys or values become empty
        // text. A null or empty map gives the immutable Collections.EMPTY_LIST.
        if (m == null || m.size() < 1) {
            return Collections.EMPTY_LIST;
        }

        List l = new ArrayList(m.size());
        Iterator i = m.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            String key = entry.getKey() != null ? entry.getKey().toString() : "";
            String value = entry.getValue() != null ? entry.getValue().toString() : "";
            String s = new StringBuilder(key.length() + value.length() + 1).append(key).append("=").append(value).toString();
            l.add(s);
        }
        return l;
    }

    public static List objectToList(Object o) {
        // The order of tests matters. List is tested before Collection, so a list is returned as
        // the same instance rather than copied. Object arrays come back as a fixed-size view
        // backed by the array, and iterators and enumerations are consumed. Null and unsupported
        // types give an immutable empty list.
        if (o instanceof String) {
            return stringToList((String)o);
        } else if (o instanceof List) {
            return (List)o;
        } else if (o instanceof Collection) {
            return new ArrayList((Collection)o);
        } else if (o instanceof Iterator) {
            return iteratorToList((Iterator)o);
        } else if (o instanceof Enumeration) {
            return Collections.list((Enumeration)o);
        } else if (o instanceof Object[]) {
            return Arrays.asList((Object[])o);
        } else if (o instanceof Map) {
            return mapToList((Map)o);
        } else if (o != null && o.getClass().isArray() && o.getClass().getComponentType().isPrimitive()) {
            // Primitive arrays are boxed one element at a time, e.g. int[]{1, 2} gives [1, 2] as
            // Integer objects.
            int len = Array.getLength(o);
            List l = new ArrayList(len);
            for (int i = 0; i != len; i++) {
                l.add(Array.get(o, i));
            }
            return l;
        } else {
            return Collections.EMPTY_LIST;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Collection <-> String conversion

    public static Collection iteratorToCollection(Iterator i) {
        return iteratorToList(i);
    }

    public static Collection objectToCollection(Object o) {
        // Collections are returned as the same instance; everything else goes through
        // objectToList.
        if (o instanceof Collection) {
            return (Collection)o;
        } else {
            return objectToList(o);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Map <-> String conversion

    public static Map<String, String> stringToMap(String aString) {
        // Uses the same comma splitting as stringToList, but here the backslash before an escaped
        // comma is kept; unescapeValue in addToMap removes it later. Keys keep first-insertion
        // order, and a repeated key takes the last value.
        if (aString == null || aString.length() < 1) {
            return Collections.emptyMap();
        }

        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>(16);

        StringBuilder tmpParticlesBuffer = null;
        int start = 0;
        int end = aString.indexOf(',');

        while (end != -1) {
            // an odd number of backslashes before the comma means the comma is escaped
            int backslashes = 0;
            for (int backindex = end - 1; backindex >= 0 && aString.charAt(backindex) == '\\'; backindex--) {
                backslashes++;
            }
            if (backslashes % 2 != 0) {
                if (tmpParticlesBuffer == null) {
                    tmpParticlesBuffer = new StringBuilder(aString.length());
                }
                tmpParticlesBuffer.append(aString.substring(start, end)).append(',');
            } else {
                if (tmpParticlesBuffer != null) {
                    tmpParticlesBuffer.append(aString.substring(start, end));
                    addToMap(result, tmpParticlesBuffer.toString());
                    tmpParticlesBuffer = null;
                } else {
                    addToMap(result, aString.substring(start, end));
                }
            }

            start = end + 1;
            end = aString.indexOf(',', start);
        }

        // add the remaining items
        if (start > 0) {

            // drop a trailing unpaired backslash
            end = aString.length();
            // Applies only when a comma was seen. An odd run of trailing backslashes loses its
            // last backslash, e.g. "a=1,b=2\" ends with b mapped to "2".
            int backslashesNum = 0;
            for (int i = end - 1; i >= 0 && aString.charAt(i) == '\\'; i--) {
                backslashesNum++;
            }

            if (backslashesNum % 2 != 0) {
                end--;
            }

            if (tmpParticlesBuffer != null) {
                tmpParticlesBuffer.append(aString.substring(start, end));
                addToMap(result, tmpParticlesBuffer.toString());
            } else {
                addToMap(result, aString.substring(start, end));
            }
        } else {
            // With no comma the whole string is one entry, and there is no trailing-backslash
            // handling.
            addToMap(result, aString);
        }
        return result;
    }

    /**
     * Splits the given "key=value" string on its first unescaped '=' and puts the un-escaped key and value
     * into the map.
     * 
     * @param aMap the map to add to
     * @param aString the "key=value" string
     */
    protected static void addToMap(Map aMap, String aString) {
        // Limit -1 keeps trailing empty parts.
        String[] particles = aString.split("=", -1);
        StringBuffer mapKey = new StringBuffer(16);
        StringBuffer mapValue = new StringBuffer(16);
        int tmpIndex;
        // Builds the key up to the first '=' that is not preceded by an odd run of backslashes,
        // restoring each escaped '='. For example a\=b=c gives key "a=b" and value "c". When there
        // is no unescaped '=', the whole text becomes the key and the value is "".
        for (tmpIndex = 0; tmpIndex < particles.length; tmpIndex++) {
            String tmpParticle = particles[tmpIndex];
            int tmpBackSlashesNum = 0;
            for (int i = tmpParticle.length() - 1; i >= 0 && tmpParticle.charAt(i) == '\\'; i--) {
                tmpBackSlashesNum++;
            }
            if (tmpBackSlashesNum % 2 == 0) {
                mapKey.append(tmpParticle);
                // Steps past the separator so the value loop starts at the following part.
                tmpIndex++;
                break;
            }
            tmpParticle = tmpParticle.substring(0, tmpParticle.length() - 1);
            mapKey.append(tmpParticle);
            mapKey.append("=");
        }
        for (; tmpIndex < particles.length; tmpIndex++) {
            String tmpParticle = particles[tmpIndex];
            int tmpBackSlashesNum = 0;
            for (int i = tmpParticle.length() - 1; i >= 0 && tmpParticle.charAt(i) == '\\'; i--) {
                tmpBackSlashesNum++;
            }
            // An escaped '=' in the value is restored, e.g. k=x\=y gives value "x=y".
            if (tmpBackSlashesNum % 2 != 0) {
                tmpParticle = tmpParticle.substring(0, tmpParticle.length() - 1) + "=";
            }
            mapValue.append(tmpParticle);
        }
        aMap.put(unescapeValue(mapKey.toString()), unescapeValue(mapValue.toString()));
    }

    /**
     * Both implementations produce the same text.
     */
    public static String listToString(List l) {
        if (ListTools.s_isIBM_JVM) {
            return listToString_ibm(l);
        }
        else {
            return listToString_sun(l);
        }
    }

    protected static String listToString_sun(List l) {
        if (l == null) {
            return "";
        }

        // Null elements and empty strings both become empty fields, so [null] and [""] give ""
        // just like an empty list.
        int size = l.size();
        if (size < 1) {
            return "";
        }

        StringBuilder b = new StringBuilder(size * 32);
        for (int i = 0; i < size; i++) {
            Object o = l.get(i);
            if (i > 0) {
                b.append(",");
            }
            b.append(escapeListValue(o));
        }

        return b.toString();
    }

    protected static String listToString_ibm(List l) {
        if (l == null) {
            return "";
        }

        int size = l.size();
        if (size < 1) {
            return "";
        }

        // Builds the result by string concatenation; the output matches listToString_sun.
        String result = "";

        for (int i = 0; i < size; i++) {
            Object o = l.get(i);
            if (i > 0) {
                result = result + ",";
            }
            result = result + escapeListValue(o);
        }

        return result;
    }

    /**
     * Escapes a whitespace character only at the very start or end, plus every comma and
     * backslash. For example " a,b" becomes "\ a\,b", which stringToList reads back as " a,b".
     */
    protected static final Pattern RE_ESCAPE_LIST_VALUE = Pattern.compile("^\\s|\\s$|,|\\\\");

    /**
     * Escapes the given value for use in a list. Leading and trailing white-space, commas and backslashes
     * will be escaped.
     * 
     * @param v The value to escape.
     * @return The value escaped for use in a list. If the value is <code>null</code> or empty an empty string will be
     *         returned.
     */
    protected static String escapeListValue(Object v) {
        return escapeValue(v, RE_ESCAPE_LIST_VALUE);
    }

    /**
     * Adds '=' to the list-value set so that keys and values survive stringToMap.
     */
    protected static final Pattern RE_ESCAPE_MAP_VALUE = Pattern.compile("^\\s|\\s$|,|=|\\\\");

    /**
     * Escapes the given value for use in a map. Leading and trailing white-space, commas, equal signs and
     * backslashes will be escaped.
     * 
     * @param v The value to escape.
     * @return The value escaped for use in a map. If the value is <code>null</code> or empty an empty string will be
     *         returned.
     */
    protected static String escapeMapValue(Object v) {
        return escapeValue(v, RE_ESCAPE_MAP_VALUE);
    }

    /**
     * Escapes the given value by inserting a backslash before each match of the given pattern.
     * 
     * @param v     The value to escape.
     * @param p     The precompiled pattern to use.
     * @return The value escaped. If the value is <code>null</code> or empty an empty string will be returned.
     */
    protected static String escapeValue(Object v, Pattern p) {
        if (v == null) {
            return "";
        }

        String s = v.toString();
        if (s.length() < 1) {
            return "";
        }

        Matcher matcher = p.matcher(s);
        StringBuilder b = null;
        int i = 0;
        // Match offsets refer to s, and i counts the backslashes already inserted so that later
        // inserts shift. For example a,b\ matches at 1 and 3, inserts at 1 and 4, and gives
        // a\,b\\. The builder is created only on the first match; with no match, s is returned
        // unchanged.
        while (matcher.find()) {
            if (b == null) {
                b = new StringBuilder(s.length() + 8);
                b.append(s);
            }

            b.insert(matcher.start() + i, '\\');
            i++;
        }

        return b != null ? b.toString() : s;
    }

    public static String mapToString(Map m) {
        if (m == null || m.size() < 1) {
            return "";
        }

        StringBuilder b = new StringBuilder(256);

        Iterator i = m.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();

            Object key = entry.getKey();
            Object value = entry.getValue();

            // Keys and values are escaped so stringToMap can split them back. Entries follow the
            // map's iteration order.
            b.append(escapeMapValue(key));
            b.append("=");
            b.append(escapeMapValue(value));
            if (i.hasNext()) {
                b.append(',');
            }
        }
        return b.toString();
    }

    public static String iteratorToString(Iterator i) {
        // Consumes the iterator; null elements become empty fields.
        if (i == null || !i.hasNext()) {
            return "";
        }

        StringBuilder b = new StringBuilder(256);

        while (i.hasNext()) {
            Object o = i.next();
            b.append(escapeListValue(o));
            if (i.hasNext()) {
                b.append(",");
            }
        }

        return b.toString();
    }

    public static String collectionToString(Collection c) {
        if (c == null || c.isEmpty()) {
            return "";
        } else {
            return iteratorToString(c.iterator());
        }
    }

    public static String objectToString(Object o) {
        // A String is returned as it is, not escaped as a list item.
        if (o instanceof String) {
            return (String)o;
        } else if (o instanceof List) {
            return listToString((List)o);
        } else if (o instanceof Collection) {
            return collectionToString((Collection)o);
        } else if (o instanceof Iterator) {
            return iteratorToString((Iterator)o);
        } else if (o instanceof Enumeration) {
            return iteratorToString(new EnumerationIterator((Enumeration)o));
        } else if (o instanceof Object[]) {
            return listToString(Arrays.asList((Object[])o));
        } else if (o instanceof Map) {
            return mapToString((Map)o);
        } else if (o != null && o.getClass().isArray() && o.getClass().getComponentType().isPrimitive()) {
            return listToString(objectToList(o));
        } else if (o != null) {
            // Any other object uses its toString, and null gives "".
            return o.toString();
        } else {
            return "";
        }
    }

    /**
     * Read-only adapter from Enumeration to Iterator; remove always throws
     * UnsupportedOperationException.
     */
    public static class EnumerationIterator implements Iterator {

        protected Enumeration e = null;

        public EnumerationIterator(Enumeration e) {
            this.e = e;
        };

        public boolean hasNext() {
            return e.hasMoreElements();
        }

        public Object next() {
            return e.nextElement();
        }

        public void remove() {
            throw new java.lang.UnsupportedOperationException();
        }
    }

    /**
     * Splits the given array into multiple arrays.
     * @param array the array to split
     * @param chunkSize the individual chunk size to split into
     * @return a list of individual arrays. An empty list is returned if the given array was <code>null</code> or empty.
     */
    public static <T> List<T[]> splitArray(T[] array, int chunkSize) {
        // A chunkSize of zero or less puts the original array itself into the result, not a copy.
        // Otherwise each chunk is a copy: length 7 with size 3 gives chunks of 3, 3 and 1.
        List<T[]> result = new ArrayList<T[]>();
        if (array != null && array.length > 0) {
            if (chunkSize > 0) {
                int times = array.length / chunkSize;
                for (int i = 0; i < times; i++) {
                    result.add(Arrays.copyOfRange(array, i * chunkSize, (i + 1) * chunkSize));
                }
                // last chunk
                if (array.length % chunkSize != 0) {
                    result.add(Arrays.copyOfRange(array, times * chunkSize, array.length));
                }
            } else {
                result.add(array);
            }
        }
        return result;
    }

    /**
     * Splits the given list into multiple lists.
     * @param list the list to split
     * @param chunkSize the individual chunk size to split into
     * @return a list of individual lists. An empty list is returned if the given list was <code>null</code> or empty.
     */
    public static <T> List<List<T>> splitList(List<T> list, int chunkSize) {
        // Chunks are subList views of list, not copies, so a structural change to list invalidates
        // them. A chunkSize of zero or less returns list itself as the only chunk. Size 7 with
        // chunk 3 gives sizes 3, 3 and 1.
        List<List<T>> result = new ArrayList<List<T>>();
        if (list != null && list.size() > 0) {
            if (chunkSize > 0) {
                int times = list.size() / chunkSize;
                for (int i = 0; i < times; i++) {
                    result.add(list.subList(i * chunkSize, (i + 1) * chunkSize));
                }
                // last chunk
                if (list.size() % chunkSize != 0) {
                    result.add(list.subList(times * chunkSize, list.size()));
                }
            } else {
                result.add(list);
            }
        }
        return result;
    }
}
