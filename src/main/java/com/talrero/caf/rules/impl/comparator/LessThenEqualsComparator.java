/*
 * Less-or-equal term made of two checks: equality through EqualsEvaluator and then strict ordering
 * through LessThenEvaluator. It parses from "lessThenEquals", "lte" and "<=".
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class LessThenEqualsComparator extends NumericComparator
{
  public static class LessThenEqualsComparatorDef extends BaseComparatorDef
  {
    public LessThenEqualsComparatorDef()
    {
      super(null, "lessThenEquals.description", LESS_THEN_EQUALS, new BaseTermFactory(LessThenEqualsComparator.class)); //$NON-NLS-1$
      m_parseableTerms = LESS_THEN_EQUALS_TERMS;
    }
  }

  public LessThenEqualsComparator(ITermDef termDef)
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
        IEvaluator lessThenEvaluator = new LessThenEvaluator(LessThenEqualsComparator.this);
        return lessThenEvaluator.doCompare(arg1, arg2);
      }
    };
  }
}
