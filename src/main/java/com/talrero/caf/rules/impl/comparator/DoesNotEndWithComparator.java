/*
 * Tests that the left operand, taken as text, does not end with the right one; both operands pass
 * through convertToStrings first.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class DoesNotEndWithComparator extends StringComparator
{
  public static class DoesNotEndWithComparatorDef extends BaseComparatorDef
  {
    public DoesNotEndWithComparatorDef()
    {
      super(null, "doesNotEndWith.description", DOES_NOT_END_WITH, new BaseTermFactory(DoesNotEndWithComparator.class)); //$NON-NLS-1$
    }
  }

  public DoesNotEndWithComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  protected IEvaluator getEvaluator()
  {
    return new IEvaluator()
    {
      public boolean doCompare(Object arg1, Object arg2)
      {
        String[] args = convertToStrings(arg1, arg2);
        // E.g. "report.pdf" with ".txt" gives true, and with ".pdf" gives false.
        return !args[0].endsWith(args[1]);
      }
    };
  }
}
