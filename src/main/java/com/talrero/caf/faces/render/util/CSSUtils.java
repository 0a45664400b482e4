package com.talrero.caf.faces.render.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * CSS helpers for renderers: value checks for lengths and alignments.
 */
public class CSSUtils
{
    /**
     * A CSS length: group 1 is the number, group 2 the unit (empty for a bare number).
     */
    public static final Pattern RE_LENGTH = Pattern.compile(
        "\\s*([+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+))\\s*(px|em|ex|rem|%|pt|pc|in|cm|mm|vw|vh)?\\s*",
        Pattern.CASE_INSENSITIVE);

    /**
     * The keywords of the text-align property.
     */
    public static final Set<String> TEXT_ALIGN_VALUES = Collections.unmodifiableSet(new HashSet<String>(
        Arrays.asList("left", "right", "center", "justify", "start", "end", "inherit")));

    /**
     * The keywords of the vertical-align property.
     */
    public static final Set<String> VERTICAL_ALIGN_VALUES = Collections.unmodifiableSet(new HashSet<String>(
        Arrays.asList("baseline", "sub", "super", "top", "text-top", "middle", "bottom", "text-bottom",
            "inherit")));

    /**
     * @return true when the value is a CSS length such as "10", "1.5em" or "50%"
     */
    public static boolean isValidLength(String value)
    {
        return value != null && RE_LENGTH.matcher(value).matches();
    }
}
