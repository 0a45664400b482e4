/*
 * Regular-expression match term whose operand order is a per-thread switch. Both operands pass
 * through convertToStrings, then by default the right operand goes first to RegularExUtil.match
 * and the left second. After setArgumentsReverseOrder(true) on a thread, that thread's later
 * evaluations pass them the other way round.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.common.RegularExUtil;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class MatchesComparator extends StringComparator
{
  /**
   * Each thread starts with false, and its value stays until that thread sets it again.
   */
  static ThreadLocal<AtomicBoolean> ARGUMENTS_REVERSE_ORDER = new ThreadLocal<AtomicBoolean>()
  {
    @Override
    protected AtomicBoolean initialValue()
    {
      AtomicBoolean value = new AtomicBoolean(false);
      return value;
    }
  };

  /**
   * Affects only the calling thread.
   */
  public static void setArgumentsReverseOrder(boolean reverse)
  {
    ARGUMENTS_REVERSE_ORDER.get().set(reverse);
  }

  public static class MatchesComparatorDef extends BaseComparatorDef
  {
    public MatchesComparatorDef()
    {
      super(null, "matches.description", MATCHES, new BaseTermFactory(MatchesComparator.class)); //$NON-NLS-1$
    }
  }

  public MatchesComparator(ITermDef termDef)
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

        // The flag is read on every comparison, so a change takes effect for the next evaluation
        // on that thread.
        boolean reverseOrder = ARGUMENTS_REVERSE_ORDER.get().get();
        if (reverseOrder)
          return RegularExUtil.match(args[0], args[1]);

        return RegularExUtil.match(args[1], args[0]);
      }
    };
  }
}
