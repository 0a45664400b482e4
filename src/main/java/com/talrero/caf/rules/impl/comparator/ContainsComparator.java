/*
 * Containment test where the left operand's type decides the rule: a String is searched for a
 * substring, a Collection for an element, a Map for a key and an object array for an element.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class ContainsComparator extends StringComparator
{
  public static class ContainsComparatorDef extends BaseComparatorDef
  {
    public ContainsComparatorDef()
    {
      super(null, "contains.description", CONTAINS, new BaseTermFactory(ContainsComparator.class)); //$NON-NLS-1$
    }
  }

  public ContainsComparator(ITermDef termDef)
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
        // Both operands pass through convertToStrings before the substring search.
        if (arg1 instanceof String)
        {
          String[] args = convertToStrings(arg1, arg2);
          return args[0].indexOf(args[1]) != -1;
        }

        if (arg1 instanceof Collection)
        {
          Collection col = (Collection) arg1;
          return col.contains(arg2);
        }

        if (arg1 instanceof Map)
        {
          Map map = (Map) arg1;
          // Only keys are checked, not values.
          return map.containsKey(arg2);
        }

        if (arg1 instanceof Object[])
        {
          return Arrays.asList((Object[]) arg1).contains(arg2);
        }

        // Any other left operand, including null, gives false.
        return false;
      }
    };
  }
}
