/*
 * Strict greater-than term whose comparison is done by a GreaterThenEvaluator given this
 * comparator; it parses from "greaterThen", "gt" and ">".
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class GreaterThenComparator extends NumericComparator
{
  public static class GreaterThenComparatorDef extends BaseComparatorDef
  {
    public GreaterThenComparatorDef()
    {
      super(null, "greaterThen.description", GREATER_THEN, new BaseTermFactory(GreaterThenComparator.class)); //$NON-NLS-1$
      m_parseableTerms = GREATER_THEN_TERMS;
    }
  }

  public GreaterThenComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  protected IEvaluator getEvaluator()
  {
    return new GreaterThenEvaluator(this);
  }
}
