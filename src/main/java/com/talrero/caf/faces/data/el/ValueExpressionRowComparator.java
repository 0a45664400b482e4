package com.talrero.caf.faces.data.el;

import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.DefaultComparator;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * Compares rows by the sort keys of an {@link ISortInfo}: each key is an expression evaluated with
 * the row bound to the row variable in the request map. Keys are taken in ordinal order until one
 * tells the rows apart; strings are compared with the collator of {@link DefaultComparator}.
 */
public class ValueExpressionRowComparator extends DefaultComparator {
  protected ISortInfo m_sortInfo;

  protected String m_rowVariable;

  public ValueExpressionRowComparator(ISortInfo sortInfo, String rowVariable) {
    m_sortInfo = sortInfo;
    m_rowVariable = rowVariable;
  }

  /**
   * Needs a current faces context, since the row variable and the value cache live in it. Returns
   * 0 when every key ties or no key is a ValueExpression.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public int compare(Object rowData1, Object rowData2) {
    int diff = 0;

    FacesContext context = FacesContext.getCurrentInstance();
    Map<String, Object> vars = context.getExternalContext().getRequestMap();

    // Sort values are cached per faces context, keyed on expression text plus the row data's
    // hashCode. An expression is evaluated at most once per distinct row data within a request.
    Map<Object, Object> sortValueCache = (Map<Object, Object>) context.getAttributes().get("_sortValueCache");
    // The cache is created on first use in this faces context and is then shared by every
    // comparator running in it.
    if (sortValueCache == null) {
      sortValueCache = new HashMap<Object, Object>(16);
      context.getAttributes().put("_sortValueCache", sortValueCache);
    }

    // Sort ordinals are 1-based. Comparison stops at the first key that tells the two rows
    // apart.
    for (int i = 1; i <= m_sortInfo.size() && diff == 0; i++) {
      boolean ascending = m_sortInfo.isAscending(i);
      Object key = m_sortInfo.getKey(i);
      // Only ValueExpression keys take part. Other key types contribute 0, which leaves the
      // order to later keys.
      if (key instanceof ValueExpression) {
        ValueExpression binding = (ValueExpression) key;
        // Saved before any row is bound, so the finally block can put it back once both values are
        // read.
        Object originalVariableValue = vars.get(m_rowVariable);
        try {
          // The cache key is the expression text followed by the row's hashCode, so "#{row.name}"
          // and hashCode 42 give "#{row.name}42".
          String cacheKey1 = ((ValueExpression) key).getExpressionString() + rowData1.hashCode();
          Object v1 = sortValueCache.get(cacheKey1);
          // A null result is never cached, so it is evaluated again on each comparison.
          if (v1 == null) {
            vars.put(m_rowVariable, rowData1);
            v1 = binding.getValue(context.getELContext());
            sortValueCache.put(cacheKey1, v1);
          }
          String cacheKey2 = ((ValueExpression) key).getExpressionString() + rowData2.hashCode();
          Object v2 = sortValueCache.get(cacheKey2);
          if (v2 == null) {
            vars.put(m_rowVariable, rowData2);
            v2 = binding.getValue(context.getELContext());
            sortValueCache.put(cacheKey2, v2);
          }
          // Perform null-safe normalization of return
          if (v1 == null) {
            // Null values sort after non-null values when ascending. With v1 = null and v2 = 5,
            // diff is 1.
            diff = v2 == null ? 0 : 1;
          } else if (v1 instanceof Comparable) {
            // A non-null value sorts before null when ascending. This mirrors the branch above, so
            // v1 = 5 and v2 = null give -1.
            if (v2 == null) {
              diff = -1;
            } else if (v1 instanceof String) {
              // String comparisons are sensitive to locale
              diff = m_collator.compare((String) v1, v2.toString());
            } else {
              diff = ((Comparable) v1).compareTo(v2);
            }
          }
          // Descending negates the result, which also puts nulls first. A v1 that is neither null
          // nor Comparable leaves diff at 0 for this key.
          if (!ascending) {
            diff = 0 - diff;
          }
        } finally {
          // The request variable that was temporarily bound to row data is restored, or removed
          // if it was absent, even when evaluation throws.
          if (originalVariableValue != null) {
            vars.put(m_rowVariable, originalVariableValue);
          } else {
            vars.remove(m_rowVariable);
          }
        }
      }
    }

    return diff;
  }
}
