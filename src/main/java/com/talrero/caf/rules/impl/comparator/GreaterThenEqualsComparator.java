/*
 * Greater-or-equal term made of two checks: equality through EqualsEvaluator and then strict
 * ordering through GreaterThenEvaluator. It parses from "greaterThenEquals", "gte" and ">=".
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class GreaterThenEqualsComparator extends NumericComparator
{
  public static class GreaterThenEqualsComparatorDef extends BaseComparatorDef
  {
    public GreaterThenEqualsComparatorDef()
    {
      super(null, "greaterThenEquals.description", GREATER_THEN_EQUALS, new BaseTermFactory(GreaterThenEqualsComparator.class)); //$NON-NLS-1$
      m_parseableTerms = GREATER_THEN_EQUALS_TERMS;
    }
  }

  public GreaterThenEqualsComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  protected IEvaluator getEvaluator()
  {
    return new IEvaluator()
    {
      public boolean doCompare(Object arg1, Object arg2) throws RuleException
      {
        // Equality is tried first with its coercion, so 5 and "5" succeed before any ordering is
        // attempted.
        IEvaluator equalsEvaluator = new EqualsEvaluator();
        if (equalsEvaluator.doCompare(arg1, arg2))
          return true;

        // Only reached when the operands are unequal.
        IEvaluator greaterThenEvaluator = new GreaterThenEvaluator(GreaterThenEqualsComparator.this);
        return greaterThenEvaluator.doCompare(arg1, arg2);
      }
    };
  }
}
