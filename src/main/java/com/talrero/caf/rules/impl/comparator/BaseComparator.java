/*
 * Shared base for two-operand comparison terms: evaluateBoolean evaluates the child terms and
 * hands the first two results to whatever evaluator the subclass returns from getEvaluator.
 * EqualsEvaluator and compareNumbers hold the type coercion and numeric widening that the equality
 * and ordering subclasses reuse. canAdd keeps logical operators out of the children, so a
 * comparator only takes value terms.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.rules.IComparator;
import com.talrero.caf.rules.ILogicalOp;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.logicalOp.BaseLogicalOp;

import java.util.Arrays;

public abstract class BaseComparator extends BaseLogicalOp implements IComparator
{
  /**
   * Called on every evaluation, so subclasses may build a new evaluator or wrap another one each
   * time.
   */
  protected abstract IEvaluator getEvaluator();

  public BaseComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  public boolean evaluateBoolean(IRuleContext ruleContext) throws RuleException
  {
    Object[] objects = evaluateChildren(ruleContext);
    // Only the first two child results are compared; any further children are ignored.
    return getEvaluator().doCompare(objects[0], objects[1]);
  }

  @Override
  public boolean canAdd(ITerm term) throws RuleException
  {
    // A term is accepted only when the inherited check passes and the term is not itself a logical
    // operator.
    if (super.canAdd(term))
      return !(term instanceof ILogicalOp);

    return false;
  }

  protected static interface IEvaluator
  {
    public boolean doCompare(Object arg1, Object arg2) throws RuleException;
  }

  protected class EqualsEvaluator implements IEvaluator
  {
    public boolean doCompare(Object pArg1, Object pArg2) throws RuleException
    {
      try
      {
        Object arg1 = pArg1;
        Object arg2 = pArg2;

        // A Number facing a String converts the String to the number's class, so 5 and "5" can
        // compare equal.
        if (arg1 instanceof Number && arg2 instanceof String)
          arg2 = ObjectUtil.convertToType(arg2, arg1.getClass());

        else
        if (arg1 instanceof String && arg2 instanceof Number)
          arg1 = ObjectUtil.convertToType(arg1, arg2.getClass());

        // Numbers of different classes go through compareNumbers, so Integer 5 and Long 5 are
        // equal.
        if (arg1 instanceof Number && arg2 instanceof Number)
        {
          Number num1 = (Number) arg1;
          Number num2 = (Number) arg2;
          return compareNumbers(num1, num2) == 0;
        }

        if (arg1 instanceof Comparable && arg2 instanceof Comparable)
        {
          Comparable comp1 = (Comparable) arg1;
          Comparable comp2 = (Comparable) arg2;

          // For differing Comparable classes the first value is converted to the second's class; a
          // conversion that yields null makes the pair unequal.
          if (!comp1.getClass().equals(comp2.getClass()))
            comp1 = (Comparable) ObjectUtil.convertToType(comp1, comp2.getClass());

          if (comp1 == null)
            return false;

          return comp1.compareTo(comp2) == 0;
        }

        // Object arrays compare element by element.
        if (arg1 instanceof Object[] && arg2 instanceof Object[])
          return Arrays.equals((Object[]) arg1, (Object[]) arg2);

        // Everything else, including null operands, is decided by ObjectUtil.equal.
        return ObjectUtil.equal(arg1, arg2);
      }
      catch (Exception e)
      {
        throw new RuleException(e);
      }
    }
  }

  /**
   * Widens both numbers to the widest type either side has, checking Double, Float, Long, Integer,
   * Short, then Byte; e.g. Integer 3 and Double 3.5 compare as 3.0 against 3.5 and give -1. When
   * neither side is one of these six boxed types a RuleException is thrown.
   */
  protected int compareNumbers(Number num, Number o) throws RuleException
  {
    if (num instanceof Double || o instanceof Double)
    {
      Double num1 = Double.valueOf(num.doubleValue());
      Double num2 = Double.valueOf(o.doubleValue());
      return num1.compareTo(num2);
    }

    if (num instanceof Float || o instanceof Float)
    {
      Float num1 = Float.valueOf(num.floatValue());
      Float num2 = Float.valueOf(o.floatValue());
      return num1.compareTo(num2);
    }

    if (num instanceof Long || o instanceof Long)
    {
      Long num1 = Long.valueOf(num.longValue());
      Long num2 = Long.valueOf(o.longValue());
      return num1.compareTo(num2);
    }

    if (num instanceof Integer || o instanceof Integer)
    {
      Integer num1 = Integer.valueOf(num.intValue());
      Integer num2 = Integer.valueOf(o.intValue());
      return num1.compareTo(num2);
    }

    if (num instanceof Short || o instanceof Short)
    {
      Short num1 = Short.valueOf(num.shortValue());
      Short num2 = Short.valueOf(o.shortValue());
      return num1.compareTo(num2);
    }

    if (num instanceof Byte || o instanceof Byte)
    {
      Byte num1 = Byte.valueOf(num.byteValue());
      Byte num2 = Byte.valueOf(o.byteValue());
      return num1.compareTo(num2);
    }

    throw new RuleException("POP.015.0006", new Object[] { num.getClass(), o.getClass() }); //$NON-NLS-1$
  }

}
