/*
 * Strict less-than term whose comparison is done by a LessThenEvaluator given this comparator; it
 * parses from "lessThen", "lt" and "<".
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class LessThenComparator extends NumericComparator
{
  public static class LessThenComparatorDef extends BaseComparatorDef
  {
    public LessThenComparatorDef()
    {
      super(null, "lessThen.description", LESS_THEN, new BaseTermFactory(LessThenComparator.class)); //$NON-NLS-1$
      m_parseableTerms = LESS_THEN_TERMS;
    }
  }

  public LessThenComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  protected IEvaluator getEvaluator()
  {
    return new LessThenEvaluator(this);
  }
}
