/*
 * Negates EqualsComparator: the equality evaluator comes from the superclass and its answer is
 * inverted, so the same coercion rules apply. It parses from "notEquals", "neq" and "!=".
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class NotEqualsComparator extends EqualsComparator
{
  public static class NotEqualsComparatorDef extends BaseComparatorDef
  {
    public NotEqualsComparatorDef()
    {
      super(null, "notEquals.description", NOT_EQUALS, new BaseTermFactory(NotEqualsComparator.class)); //$NON-NLS-1$
      m_parseableTerms = NOT_EQUALS_TERMS;
    }
  }

  public NotEqualsComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  protected IEvaluator getEvaluator()
  {
    final IEvaluator evaluator = super.getEvaluator();

    return new IEvaluator()
    {
      public boolean doCompare(Object arg1, Object arg2) throws RuleException
      {
        // E.g. 5 and "5" are equal after coercion, so this gives false.
        return !evaluator.doCompare(arg1, arg2);
      }
    };
  }
}
