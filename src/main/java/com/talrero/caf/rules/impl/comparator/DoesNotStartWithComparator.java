/*
 * Tests that the left operand, taken as text, does not start with the right one; both operands
 * pass through convertToStrings first.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class DoesNotStartWithComparator extends StringComparator
{
  public static class DoesNotStartWithComparatorDef extends BaseComparatorDef
  {
    public DoesNotStartWithComparatorDef()
    {
      super(null, "doesNotStartWith.description", DOES_NOT_START_WITH, new BaseTermFactory(DoesNotStartWithComparator.class)); //$NON-NLS-1$
    }
  }

  public DoesNotStartWithComparator(ITermDef termDef)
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
        // E.g. "invoice-7" with "inv" gives false, and with "ord" gives true.
        return !args[0].startsWith(args[1]);
      }
    };
  }
}
