/*
 * Negates ContainsComparator: the contains evaluator comes from the superclass and its answer is
 * inverted, so the same rules for strings, collections, maps and arrays apply.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class DoesNotContainComparator extends ContainsComparator
{
  public static class DoesNotContainComparatorDef extends BaseComparatorDef
  {
    public DoesNotContainComparatorDef()
    {
      super(null, "doesNotContain.description", DOES_NOT_CONTAIN, new BaseTermFactory(DoesNotContainComparator.class)); //$NON-NLS-1$
    }
  }

  public DoesNotContainComparator(ITermDef termDef)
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
        // Left operands that contains rejects outright, such as null or a number, give true here.
        return !evaluator.doCompare(arg1, arg2);
      }
    };
  }
}
