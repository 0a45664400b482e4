/*
 * Equality term built on the shared EqualsEvaluator, so its string-to-number coercion, numeric
 * widening and array comparison apply; it parses from "equals", "eq" and "==".
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class EqualsComparator extends BaseComparator
{
  public static class EqualsComparatorDef extends BaseComparatorDef
  {
    public EqualsComparatorDef()
    {
      super(null, "equals.description", EQUALS, new BaseTermFactory(EqualsComparator.class)); //$NON-NLS-1$
      m_parseableTerms = EQUALS_TERMS;
    }
  }

  public EqualsComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  protected IEvaluator getEvaluator()
  {
    return new EqualsEvaluator();
  }
}
