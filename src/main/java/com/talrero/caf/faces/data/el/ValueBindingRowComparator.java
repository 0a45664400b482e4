package com.talrero.caf.faces.data.el;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.SortInfo;

import javax.faces.el.ValueBinding;

/**
 * Row comparator for sort keys given as (deprecated) {@link ValueBinding}s: they are wrapped as the
 * value expressions that {@link ValueExpressionRowComparator} evaluates.
 * @deprecated use {@link ValueExpressionRowComparator}
 */
@Deprecated
public class ValueBindingRowComparator extends ValueExpressionRowComparator {
  public ValueBindingRowComparator(ISortInfo sortInfo, String rowVariable) {
    super(toExpressions(sortInfo), rowVariable);
  }

  /**
   * Copies the sort info ordinal by ordinal and keeps each direction. Only ValueBinding keys are
   * wrapped; other keys are added as they are.
   */
  private static ISortInfo toExpressions(ISortInfo sortInfo) {
    SortInfo expressions = new SortInfo();
    // Ordinals run from 1 to size(), the same range the comparator walks.
    for (int i = 1; i <= sortInfo.size(); i++) {
      Object key = sortInfo.getKey(i);
      expressions.add(key instanceof ValueBinding ? new ValueExpressionValueBindingAdapter((ValueBinding) key) : key,
          sortInfo.isAscending(i));
    }
    return expressions;
  }
}
