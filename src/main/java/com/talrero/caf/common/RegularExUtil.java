package com.talrero.caf.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Basic wrapper for regular expression operations.
 *
 * 
 */
public class RegularExUtil {

    public static final String RE_BACK_DASH  = "/";

    public static final String RE_SUBST_START = "s" + RE_BACK_DASH;

    public static final String RE_SUBST_END = RE_BACK_DASH + "g";

    public static final String RE_MATCH_START = "m" + RE_BACK_DASH;

    public static final String RE_MATCH_END = RE_BACK_DASH + "s";

    public static final String RE_MATCH_CASEINSENSITIVE = "i";

    /**
     * Returns <code>true</code> if a string matches a regular expression, ignoring case.
     *
     * @param regularExpression The regular expression to match on
     * @param inputText The text to match on
     * @return true If there is a match; returns false otherwise.
     */
    public static boolean match(String regularExpression, String inputText) {
        // The default is case-insensitive.
        return match(regularExpression, inputText, true);
    }

    /**
     * Returns <code>true</code> if a string matches a regular expression.
     *
     * @param regularExpression The regular expression to match on
     * @param inputText The text to match on
     * @param caseInsenstive whether matches ignore case
     * @return true If there is a match; returns false otherwise.
     */
    public static boolean match(String regularExpression, 
                                String inputText, 
                                boolean caseInsenstive) {
        Pattern pattern = 
            Pattern.compile(regularExpression, caseInsenstive ? Pattern.CASE_INSENSITIVE : 0);
        Matcher matcher = pattern.matcher(inputText);
        // find() accepts a match anywhere in the input; whole-text matching needs ^ and $. The
        // pattern is compiled again on every call.
        boolean matches = matcher.find();
        return matches;
    }

    /**
     * Returns a regular expression to replace all occurrences in a string
     * with a specified value
     *
     * @param oldValue The value to replace
     * @param newValue The value to replace with
     *
     * @return the regular expression string
     */
    public static String getReplacementRE(String oldValue, String newValue) {

        // Builds the form s/old/new/g, e.g. ("a", "b") gives "s/a/b/g". Neither value is escaped.
        StringBuffer buffer = new StringBuffer(RE_SUBST_START);
        buffer.append(oldValue);
        buffer.append(RE_BACK_DASH);
        buffer.append(newValue);
        buffer.append(RE_SUBST_END);
        return buffer.toString();
    }
    
    /**
     * Returns the match regular expression for the given value.
     *
     * @param value The string to match on
     *
     * @return the given value unchanged
     */
    public static String getMatchRE(String value) {
        // Returns value unchanged.
        return getMatchRE(value, true);
    }

    /**
     * Returns the match regular expression for the given value.
     *
     * @param value The string to match on
     * @param caseSensitive ignored
     * 
     * @return the given value unchanged
     */
    public static String getMatchRE(String value, boolean caseSensitive) {
        // Returns value unchanged; the case flag has no effect.
        return value;
    }    
    
}
