package com.talrero.caf.faces.data;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.el.ValueBindingRowComparator;
import com.talrero.caf.faces.data.el.ValueExpressionRowComparator;
import com.talrero.caf.faces.data.object.DefaultComparator;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.rtl.encode.RegexpEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * provides utility methods related to collections and their rows.
 */
public class CollectionUtils {
    // -------------------------------------------------------------------------
    // SORTING
    // -------------------------------------------------------------------------

    /**
     * sorts the collection using the DefaultComparator.
     * the list passed by reference can be of any type, but to be useful,
     * it must be a List of comparable items.
     * @param list the list of objects to sort
     * @param ascending true for ascending order, false for descending order
     */
    public static void sort(List<?> list, boolean ascending) {
        // Sorts the list in place; an unmodifiable list makes Collections.sort throw.
        Collections.sort(list, new DefaultComparator(ascending));
    }

    /**
     * sorts the collection using RowComparator and SortInfo.
     * @param list the list of objects to sort
     * @param sort the ISortInfo containing the information on what (column order)
     *          and which direction (ascending or descending) to sort
     * @param rowVariable the name of the EL variable to use for the sort row
     *          when evaluating value expressions
     */
    public static void sort(List<?> list, ISortInfo sort, String rowVariable) {
        Collections.sort(list, new ValueExpressionRowComparator(sort, rowVariable));
    }

    /**
     * sorts the collection using RowComparator and SortInfo.
     * @param list the list of objects to sort
     * @param binding a value EL binding to use to evaluate each sort column
     * @param ascending true for ascending order, false for descending order
     * @param rowVariable the name of the EL variable to use for the sort row
     *          when evaluating value expressions
     * @deprecated use sort(List, ValueExpression, boolean, String)
     */
    @Deprecated
    public static void sort(List<?> list, ValueBinding binding, 
        boolean ascending, String rowVariable) {
        SortInfo sort = new SortInfo();
        // Wraps the single binding as a one-column SortInfo so the row comparator can be reused.
        sort.add(binding, ascending);
        Collections.sort(list, new ValueBindingRowComparator(sort, rowVariable));
    }

    /**
     * sorts the collection using RowComparator and SortInfo.
     * @param list the list of objects to sort
     * @param binding a value EL binding to use to evaluate each sort column
     * @param ascending true for ascending order, false for descending order
     * @param rowVariable the name of the EL variable to use for the sort row
     *          when evaluating value expressions
     */
    public static void sort(List<?> list, ValueExpression binding, 
        boolean ascending, String rowVariable) {
        SortInfo sort = new SortInfo();
        sort.add(binding, ascending);
        Collections.sort(list, new ValueExpressionRowComparator(sort, rowVariable));
    }

    // -------------------------------------------------------------------------
    // FILTERING
    // -------------------------------------------------------------------------

    /**
     * filters a collection of objects by a filter expression. walks the collection
     * and calls valueDecorator on each item in the collection; the result is then 
     * filtered against the filter expression. if it matches, the item is kept, 
     * else it is removed from the collection.
     * @param collection the collection to filter (for performance reasons, the 
     *          collection is passed by reference and will itself be filtered).
     * @param filter the filter expression to use to filter the values, as 
     *          calculated by valueDecorator
     * @param valueDecorator the IFilterableValueDecorator used to calculate the
     *          value of a single row of the collection
     */
    public static void filter(Collection<?> collection, String filter, IFilterableValueDecorator valueDecorator) {
        filter(collection,new FilterExpression(filter),valueDecorator);
    }

    /**
     * filters a collection of objects by a filter expression. walks the collection
     * and calls valueDecorator on each item in the collection; the result is then 
     * filtered against the filter expression. if it matches, the item is kept, 
     * else it is removed from the collection.
     * @param collection the collection to filter (for performance reasons, the 
     *          collection is passed by reference and will itself be filtered).
     * @param filter the filter expression to use to filter the values, as 
     *          calculated by valueDecorator
     * @param valueDecorator the IFilterableValueDecorator used to calculate the
     *          value of a single row of the collection
     */
    public static void filter(Collection<?> collection, FilterExpression filter, IFilterableValueDecorator valueDecorator) {
        // Removes rows from the collection passed in, so a read-only collection will throw on the
        // first row that does not match.
        filter.filter(collection, valueDecorator);
    }

    // -------------------------------------------------------------------------
    // IFilterableValueDecorator
    // -------------------------------------------------------------------------

    /**
     * interface for calculating a single value based on a row in a collection
     */
    public interface IFilterableValueDecorator {
        /**
         * calculates the value of a single row in a collection
         * @param obj a row in the collection
         * @return the value decorator of the row
         */
        public String calculateValue(Object obj);
    }

    // -------------------------------------------------------------------------
    // SelectItemFilterableValueDecorator
    // -------------------------------------------------------------------------

    /**
     * a filterable value decorator for the rows of classes implementing
     * the ISelectItemProvider.
     */
    public static class SelectItemFilterableValueDecorator implements IFilterableValueDecorator {
        public String calculateValue(Object o) {
            if (o==null) {
                throw new NullPointerException();
            }
            if (!(o instanceof ISelectItemProvider)) {
                // Rows that are not select item providers fail loudly instead of being silently
                // dropped from the filter.
                throw new ClassCastException(o.getClass().toString());
            }
            ISelectItemProvider provider = (ISelectItemProvider) o;
            String value = provider.getLabel();
            // Falls back to the value when the label is empty, so unlabeled items can still be
            // matched.
            if (ConvertUtils.isEmpty(value)) {
                value = ConvertUtils.toString(provider.getValue());
            }
            return value;
        }
    }
    
    // -------------------------------------------------------------------------
    // RowValueBindingFilterableValueDecorator
    // -------------------------------------------------------------------------

    /**
     * simple IFilterableValueDecorator that filters rows by a value binding
     * @deprecated use RowValueExpressionFilterableValueDecorator with a value 
     *        expression
     */
    @Deprecated
    public static class RowValueBindingFilterableValueDecorator implements IFilterableValueDecorator {
        protected ValueBinding m_valueBinding;
        protected String m_rowVariable;
        public RowValueBindingFilterableValueDecorator(ValueBinding valueBinding, String rowVariable) {
            m_valueBinding = valueBinding;
            m_rowVariable = rowVariable;
        }
        /**
         * calculates the value of a single row in a collection
         * @param o a row in the collection
         * @return the row binding value of the row
         */
        public String calculateValue(Object o) {
            if (o==null) {
                throw new NullPointerException();
            }
            FacesContext context = FacesContext.getCurrentInstance();
            Map<String,Object> vars = context.getExternalContext().getRequestMap();
            // The current request variable is remembered so that evaluating a nested row does not
            // overwrite an outer binding.
            Object originalVariableValue = vars.get(m_rowVariable);
            try {
                vars.put(m_rowVariable, o);
                Object value = m_valueBinding.getValue(context);
                return ConvertUtils.toString(value);
            } finally {
                // A variable that was not set before is removed rather than left pointing at the
                // last row. A variable that was set to null is removed as well, because null
                // cannot be told apart from absent here.
                if (originalVariableValue!=null) {
                    vars.put(m_rowVariable, originalVariableValue);
                }
                else {
                    vars.remove(m_rowVariable);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // RowValueExpressionFilterableValueDecorator
    // -------------------------------------------------------------------------

    /**
     * simple IFilterableValueDecorator that filters rows by a value expression
     */
    public static class RowValueExpressionFilterableValueDecorator implements IFilterableValueDecorator {
        protected ValueExpression m_valueBinding;
        protected String m_rowVariable;
        public RowValueExpressionFilterableValueDecorator(ValueExpression valueBinding, String rowVariable) {
            m_valueBinding = valueBinding;
            m_rowVariable = rowVariable;
        }
        /**
         * calculates the value of a single row in a collection
         * @param o a row in the collection
         * @return the row binding value of the row
         */
        public String calculateValue(Object o) {
            if (o==null) {
                throw new NullPointerException();
            }
            FacesContext context = FacesContext.getCurrentInstance();
            Map<String,Object> vars = context.getExternalContext().getRequestMap();
            // The same save and restore of the row variable as in the ValueBinding variant.
            Object originalVariableValue = vars.get(m_rowVariable);
            try {
                vars.put(m_rowVariable, o);
                Object value = m_valueBinding.getValue(context.getELContext());
                return ConvertUtils.toString(value);
            } finally {
                if (originalVariableValue!=null) {
                    vars.put(m_rowVariable, originalVariableValue);
                }
                else {
                    vars.remove(m_rowVariable);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // FilterExpression
    // -------------------------------------------------------------------------

    /**
     * filter expression that can be applied to a collection of objects whose
     * values are calculated by an IFilterableValueDecorator.
     *  text in double quotes is matched literally
     *  other text is split into words at spaces and tabs; each word must be found
     *  * (asterisk) inside a word is a wildcard matching any sequence of characters
     *  matching is case-insensitive
     */
    public static class FilterExpression {
        /**
         * Input made only of whitespace, asterisks and quotes produces no patterns, so every row
         * matches.
         */
        protected static Pattern RE_EMPTY = Pattern.compile("[\\s\\*\"]*");
        protected static Pattern RE_QUOTED = Pattern.compile("\"[^\"]*\"");
        /**
         * Matches an escaped asterisk as long as the character before it is not itself a
         * backslash, so a literal backslash before the asterisk is kept.
         */
        protected static Pattern RE_WILDCARD = Pattern.compile("(^|[^\\\\])\\\\\\*");
        protected String m_string;
        protected List<Pattern> m_patterns = new ArrayList<Pattern>(8);
        /**
         * constructor
         */
        public FilterExpression(String s) {
            setExpressionString(s);
        }
        /**
         * returns the filter expression
         */
        public String getExpressionString() {
            return m_string;
        }
        /**
         * changes the filter expression
         * @param s string with the new expression
         */
        public void setExpressionString(String s) {
            m_string = s;
            m_patterns.clear();
            // Null or empty-looking input leaves the pattern list empty, and filter then skips all
            // work.
            if (s==null || RE_EMPTY.matcher(s).matches()) {
                // empty string !!!
                return;
            }
            StringBuffer b = new StringBuffer(s.length());
            Matcher quoted = RE_QUOTED.matcher(s);
            while (quoted.find()) {
                // The text between the quotes is matched literally, so regex characters in it have
                // no special meaning. An empty pair "" compiles to a pattern that matches
                // everything.
                m_patterns.add(Pattern.compile(s.substring(quoted.start()+1, quoted.end()-1), Pattern.CASE_INSENSITIVE|Pattern.LITERAL|Pattern.UNICODE_CASE|Pattern.CANON_EQ));
                // Each quoted phrase is replaced by a space so its words are not also added as
                // separate word patterns.
                quoted.appendReplacement(b, " ");
            }
            quoted.appendTail(b);
            s = b.toString();
            StringTokenizer words = new StringTokenizer(s," \t");
            while (words.hasMoreTokens()) {
                String word = words.nextToken().trim();
                if (word.length()<1) {
                    continue;
                }
                // The word is escaped first so that only the asterisks turned into wildcards below
                // act as regex syntax.
                word = RegexpEncoder.encoder().encode(word);
                // Lazy .*? turns each asterisk into "any run"; for example a*c becomes a.*?c,
                // which finds "abbc".
                word = RE_WILDCARD.matcher(word).replaceAll("$1.*?");
                m_patterns.add(Pattern.compile(word, Pattern.CASE_INSENSITIVE|Pattern.DOTALL|Pattern.UNICODE_CASE|Pattern.CANON_EQ));
            }
        }
        /**
         * returns true if the string conforms to the filter
         */
        public boolean matches(String s) {
            for (Pattern p: m_patterns) {
                // find rather than matches: each pattern only has to occur somewhere in the value,
                // and all patterns must occur (AND).
                if (!p.matcher(s).find()) {
                    return false;
                }
            }
            return true;
        }
        /**
         * filters a collection, removing every item whose value, as calculated
         * by the value decorator, does not match the filter.
         */
        public void filter(Collection<?> collection, IFilterableValueDecorator valueDecorator) {
            if (m_patterns.isEmpty()) {
                return;
            }
            java.util.Iterator<?> i = collection.iterator();
            while (i.hasNext()) {
                Object o = i.next();
                String value = valueDecorator.calculateValue(o);
                // A decorator that returns null makes the matcher throw NullPointerException when
                // there are patterns.
                if (!matches(value)) {
                    i.remove();
                }
            }
        }
    }

}
