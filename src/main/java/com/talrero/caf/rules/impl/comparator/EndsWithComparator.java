/*
 * Tests that the left operand, taken as text, ends with the right one, after both pass through
 * convertToStrings.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

public class EndsWithComparator extends StringComparator
{
  public static class EndsWithComparatorDef extends BaseComparatorDef
  {
    public EndsWithComparatorDef()
    {
      super(null, "endsWith.description", ENDS_WITH, new BaseTermFactory(EndsWithComparator.class)); //$NON-NLS-1$
    }
  }

  public EndsWithComparator(ITermDef termDef)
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
        // E.g. "report.pdf" with ".pdf" gives true.
        return args[0].endsWith(args[1]);
      }
    };
  }
}
