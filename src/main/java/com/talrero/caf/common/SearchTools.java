package com.talrero.caf.common;

import com.talrero.rtl.encode.RegexpEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * Tool for search operations
 */
public class SearchTools {

    /**
     * Build a list of java.util.regex.Pattern objects from the input search terms. (no flags)
     * 
     * @param terms
     * @return the list of patterns
     * @see #buildRegExForTerms(List, int)
     */
    public static List<Pattern> buildRegExForTerms(List<String> terms) {
        // no style flags
        return buildRegExForTerms(terms, 0);
    }
    
    /**
     * Build a list of java.util.regex.Pattern objects from the input search terms. 
     * 
     * The input terms can include * wildcards. Each resulting pattern matches
     * a string that contains the corresponding term as whitespace-delimited text,
     * where a * matches any run of non-whitespace characters.
     * 
     * @param terms
     * @param flags the pattern flags
     * @return the list of patterns
     */
    public static List<Pattern> buildRegExForTerms(List<String> terms, int flags) {
        List<Pattern> regexList = new ArrayList<Pattern>(terms.size());
        Pattern pattern;
        
        for (String term : terms) {
            pattern = buildPatternForTerm(term, flags);
            regexList.add(pattern);
        }
        return regexList;
    }

    /**
     * Convert input term to a regular expression, that can
     * be used with the java.util.regex classes.
     * 
     * @param term
     * @return the regular expression
     */
    public static String buildRegExForTerm(String term) {
        StringBuffer regexBuffer = new StringBuffer();
        // matches() must cover the whole value, so the leading .* lets the term start anywhere,
        // and (^|\s) makes it begin a word. So "foo*" matches "a foobar b" but not "afoo".
        regexBuffer.append(".*(^|\\s)");
        // With includeDelim true, each '*' comes back as its own token, which lets the loop tell
        // wildcards from literal text. An empty term gives no tokens at all.
        List<?> fragments = StringTools.getDelimitedList(term, "*", true);
        Iterator<?> it2 = fragments.iterator();
        while (it2.hasNext()) {
            String temp = (String) it2.next();
            if ("*".equals(temp)) {
                // \S* may match nothing and never crosses whitespace, so "foo*" matches "foo" and
                // "foobar", but a * never spans two words.
                regexBuffer.append("\\S*");
            }
            else {
                // literal text
                regexBuffer.append(RegexpEncoder.encoder().encode(temp));
            }
        }
        // The term must also end at whitespace or at the end, so "foo" does not match "foobar".
        // Unless DOTALL is in the flags, the .* parts stop at line breaks.
        regexBuffer.append("($|\\s).*");
        return regexBuffer.toString();
    }

    /**
     * Returns java.util.Regex.Pattern object for the input term. (no flags)
     * 
     * @see #buildPatternForTerm(String, int)
     * @param term
     * @return the pattern
     */
    public static Pattern buildPatternForTerm(String term) {
        // no style flags
        return buildPatternForTerm(term, 0);
    }

    /**
     * Weak keys let an entry drop once its term string is not held elsewhere. The get and put
     * below are separate calls, so two threads may both compile one term; the later put wins.
     */
    protected static Map<String, Pattern> regexPatternCache = Collections.synchronizedMap(new WeakHashMap<String, Pattern>());

    /**
     * Returns java.util.Regex.Pattern object for the input term. The input term can include * wildcard characters.
     * 
     * @param term
     * @param flags pattern flags, e.g. {@link java.util.regex.Pattern#CASE_INSENSITIVE}
     * @return the pattern
     */
    public static Pattern buildPatternForTerm(String term, int flags) {

        // NOTE that the cache is keyed by term only, while the flags can
        // have different values for the same term. So a cached pattern is only reused when its flags match.

        Pattern pattern = regexPatternCache.get(term);
        // A term used with two flag values in turn is compiled again on every switch, because the
        // cache holds one pattern per term.
        if (pattern != null && pattern.flags() == flags) {
            return pattern;
        }
        if (flags != 0) {
            pattern = Pattern.compile(buildRegExForTerm(term), flags);
        }
        else {
            pattern = Pattern.compile(buildRegExForTerm(term));
        }
        regexPatternCache.put(term, pattern);
        return pattern;
    }

    /**
     * Match the input string against all the input patterns.
     * 
     * @param value
     * @param patternList
     * @return true if the value matches every pattern
     */
    public static boolean matchesAllRegExPatterns(String value, List<Pattern> patternList) {
        // A null value never matches. A non-null value matches an empty pattern list.
        if (value == null) {
            return false;
        }
        for (Pattern pattern : patternList) {
            if (!pattern.matcher(value).matches()) {
                return false;
            }
        }
        return true;
    }

}
