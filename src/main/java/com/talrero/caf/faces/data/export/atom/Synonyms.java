/*
 * Picks, for a known Atom term, the best-fitting string from a set of candidate names. A static
 * table maps each term to a regex whose capturing groups are alternatives ordered from most to
 * least preferred. findBestMatch scores each candidate by the number of the group that matched and
 * keeps the lowest score. The table is filled once in the static initializer and is a public
 * mutable map, so entries can be added or replaced at run time.
 */
package com.talrero.caf.faces.data.export.atom;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Holds synonyms for values used for attribute defaults. The option matching
 * the earliest group of a term's pattern is taken as the best match.
 * </p>
 * 
 */
public class Synonyms
{
    /**
     * Keyed by the exact, case-sensitive term string; a term with no entry makes findBestMatch
     * return null.
     */
    public static Map<String, Pattern> map = new HashMap<String, Pattern>(32);

    public static String findBestMatch(String term, Collection<String> options)
    {
        // Returns null for a null or empty term, or for a null or empty option collection.
        if ((term == null) || (term.length() < 1) || (options == null)
                || options.isEmpty())
        {
            return null;
        }
        Pattern pattern = map.get(term);
        if (pattern == null)
        {
            return null;
        }
        // score holds the group number of the best match so far. It starts above every group count
        // in the table, so any group wins the first time.
        String match = null;
        int score = 100;
        for (String option : options)
        {
            // find takes the leftmost match within the option, so the group scored is the one for
            // that match, not the lowest alternative present anywhere. For author, userAuthor
            // matches use?r at index 0 and scores group 6.
            Matcher matcher = pattern.matcher(option);
            if (matcher.find())
            {
                int l = matcher.groupCount();
                // Group 1 returns at once. Otherwise an option replaces the current best only with
                // a lower group, because the loop stops at i == score, and ties keep the earlier
                // option. Trace for author with options createdBy then owner: createdBy matches
                // [^aeiou]by$ as group 9, then owner matches group 5, so owner is returned.
                for (int i = 1; ((i <= l) && (i < score)); ++i)
                {
                    String group = matcher.group(i);
                    if (group != null)
                    {
                        if (i == 1)
                        {
                            return option;
                        }
                        else
                        {
                            match = option;
                            score = i;
                        }
                    }
                }
            }
        }
        // Still null when no option matched any alternative.
        return match;
    }

    static
    {
        // One pattern per term. Terms share alternatives, so a candidate can fit several terms;
        // for example, a name ending in dn matches both author and contributor.
        map
                .put(
                        "author",
                        Pattern
                                .compile(
                                        "(^author$)|" + "(author)|" +
                                        // Creation/modification
                                                "(creator)|" + "(publisher)|" +
                                                "(owner)|" + "(use?r)|" +
                                                "((?:^|[^g])uid$)|" +
                                                "(dn$)|" +
                                                "([^aeiou]by$)",
                                        Pattern.CASE_INSENSITIVE));
        map.put("base", Pattern.compile("(^base$)|" + "(base)",
                Pattern.CASE_INSENSITIVE));
        map.put(
                "category",
                Pattern.compile(
                        "(^category$)|" + "(categor(?:y|ies))|" + "(keywo?rd)|"
                        // Taxonomy
                                + "(tag)|" + "(subject)|" + "(cat$)",
                        Pattern.CASE_INSENSITIVE));
        map.put("content", Pattern.compile("(^content$)|" + "(content)|"
        // Textual
                + "(te?xt)|" + "(html)|" + "(value)", Pattern.CASE_INSENSITIVE));
        map
                .put(
                        "contributor",
                        Pattern
                                .compile(
                                        "(^contributor$)|" + "(contributor)|" +
                                                "(group)|" + "(dn$)|" +
                                                "(by$)",
                                        Pattern.CASE_INSENSITIVE));
        map.put("email", Pattern.compile("(^email$)|" + "(mail)",
                Pattern.CASE_INSENSITIVE));
        // Compiled without CASE_INSENSITIVE, unlike the other entries, so only the lower-case
        // spelling generator matches.
        map.put("generator",
                Pattern.compile("(^generator$)|" + "(generator)"));
        map.put("href", Pattern.compile("(^href$)|" + "(href)|" + "(link)|"
                + "(url)|" + "(src)|" + "(uri$)|" + "(ref)",
                Pattern.CASE_INSENSITIVE));
        map.put("hreflang", Pattern.compile("(^hreflang$)|" + "(lang)",
                Pattern.CASE_INSENSITIVE));
        map.put("icon", Pattern.compile("(^icon$)|" + "(icon)",
                Pattern.CASE_INSENSITIVE));
        // An exact uri outranks names that merely end in id: uri scores 2, while userId scores 3
        // through id$.
        map.put("id", Pattern.compile("(^id$)|" + "(^uri$)|" + "(id$)|"
        // General
                + "(uri$)|" + "(identifier)", Pattern.CASE_INSENSITIVE));
        map.put("label", Pattern.compile("(^label$)|" + "(label)|"
        // Textual
                + "(title)|" + "(name)", Pattern.CASE_INSENSITIVE));
        map.put("lang", Pattern.compile("(^lang$)|" + "(lang)",
                Pattern.CASE_INSENSITIVE));
        map.put("length", Pattern.compile("(^length$)|" + "(length)",
                Pattern.CASE_INSENSITIVE));
        map.put("link", Pattern.compile("(^link$)|" + "(link)|"
        // Links
                + "(href)|" + "(url)|" + "(src)|" + "(uri$)|" + "(ref)",
                Pattern.CASE_INSENSITIVE));
        map.put("logo", Pattern.compile("(^logo$)|" + "(logo)|"
        // Images
                + "(ima?g)|" + "(icon)", Pattern.CASE_INSENSITIVE));
        map.put("name", Pattern.compile("(^name$)|" + "(name)|" + "(label)|"
        // Textual
                + "(title)", Pattern.CASE_INSENSITIVE));
        // Date terms rank the exact word first, then creation and pub-prefixed date names, then
        // anything containing date or time, then words ending in on after a consonant, and last
        // available and issued. For published, createdOn scores 3, pubDate 4 and timestamp 7; in
        // the updated pattern below, modifiedOn scores 3 and published scores 4.
        map
                .put(
                        "published",
                        Pattern
                                .compile(
                                        "(^published$)|" +
                                        // Specific
                                                "(published)|" +
                                                "(creat(?:e|ed|ion)[.-_]?(?:date|on|$))|"
                                                + "(^pub[.-_]?(?:date|on|$))|"
                                                + "(^date$)|"
                                                // Date like?
                                                + "(date)|" + "(time)|"
                                                + "(^on$)|" + "([^aeiou]on$)|"
                                                // Earlier matches favored
                                                + "(available)|" + "(issued)",
                                        Pattern.CASE_INSENSITIVE));
        map.put("rel", Pattern.compile("(^rel$)|" + "(relat)",
                Pattern.CASE_INSENSITIVE));
        map.put("rights", Pattern.compile("(^rights$)|" + "(right)|"
        // Permissions
                + "(license)", Pattern.CASE_INSENSITIVE));
        map.put("scheme", Pattern.compile("(^scheme$)|" + "(scheme)|"
        // General
                + "(format)|" + "(type)", Pattern.CASE_INSENSITIVE));
        map.put("source", Pattern.compile("(^source$)|" + "(source)|"
        // Links
                + "(src)|" + "(origin)", Pattern.CASE_INSENSITIVE));
        map.put("src", Pattern.compile("(^src$)|" + "(src)|" + "(href)|"
        // Links
                + "(link)|" + "(url)|" + "(uri$)|" + "(ref)",
                Pattern.CASE_INSENSITIVE));
        map.put("subtitle", Pattern.compile("(^subtitle$)|" + "(subtitle)|"
        // Textual
                + "(summary)|" + "(de?sc)|" + "(abstract)|" + "(caption)|"
                + "(note)|" + "(info)", Pattern.CASE_INSENSITIVE));
        map.put("summary", Pattern.compile("(^summary$)|" + "(summary)|"
        // General synonyms
                + "(subtitle)|" + "(de?sc)|" + "(abstract)|" + "(caption)|"
                + "(note)|" + "(info)", Pattern.CASE_INSENSITIVE));
        map.put("term", Pattern.compile("(^term$)|" + "(term)|"
        // Alternate names for category
                + "(subject)|" + "(topic)", Pattern.CASE_INSENSITIVE));
        // An exact label or name outranks a name that only contains title: label scores 2, while
        // subTitle scores 4.
        map.put("title", Pattern.compile("(^title$)|" + "(^label$)|"
                + "(^name$)|" + "(title)|"
                // Fall-backs
                + "(label)|" + "(name)", Pattern.CASE_INSENSITIVE));
        map.put("type", Pattern.compile("(^type$)|" + "(type)",
                Pattern.CASE_INSENSITIVE));
        map
                .put(
                        "updated",
                        Pattern
                                .compile(
                                        "(^updated$)|" +
                                        // Specific
                                                "(updated)|" +
                                                "(modif(?:y|ied|cation)[.-_]?(?:date|on|$))|"
                                                + "(published)|" +
                                                "(creat(?:e|ed|ion)[.-_]?(?:date|on|$))|"
                                                + "(^pub[.-_]?(?:date|on|$))|"
                                                + "(^date$)|"
                                                // Date like?
                                                + "(date)|" + "(time)|"
                                                + "(^on$)|" + "([^aeiou]on$)|"
                                                // Earlier matches favored
                                                + "(available)|" + "(issued)",
                                        Pattern.CASE_INSENSITIVE));
        // Names ending in uri rank above those containing url, href, link, src or ref.
        map.put("uri", Pattern.compile("(^uri$)|" + "(uri$)|"
        // More general than link
                + "(url)|" + "(href)|" + "(link)|" + "(src)|" + "(ref)",
                Pattern.CASE_INSENSITIVE));
        map.put("version", Pattern.compile("(^version$)|" + "(vers)",
                Pattern.CASE_INSENSITIVE));
    }
}
