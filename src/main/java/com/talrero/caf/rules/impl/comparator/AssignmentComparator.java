/*
 * Carries out an assignment term: the first child names the target object and every later
 * evaluated child becomes an argument to a setter called on it. evaluateBoolean evaluates all
 * children, then takes the target and property either from a binding expression or from the first
 * evaluated value with the default property. The call goes to the context's resolver when one
 * exists, otherwise to a public method found by reflection. The result is true on every path that
 * does not throw.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleContextPolicy;
import com.talrero.caf.rules.IRuleObjectResolver;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.lang.reflect.Method;

public class AssignmentComparator extends BaseComparator
{
  protected static final String DEFAULT_ASSIGNMENT = "value";
  protected static final String SET = "set";

  public static class AssignmentComparatorDef extends BaseComparatorDef
  {
    public AssignmentComparatorDef()
    {
      super(null, "assignment.description", ASSIGNMENT, //$NON-NLS-1$
          new BaseTermFactory(AssignmentComparator.class));
      // ASSIGNMENT_TERMS replaces the single id set by the base def, so both "assign" and "="
      // parse to this term.
      m_parseableTerms = ASSIGNMENT_TERMS;
    }
  }

  public AssignmentComparator(ITermDef termDef)
  {
    super(termDef);
  }

  @Override
  protected IEvaluator getEvaluator()
  {
    // Returns null because evaluateBoolean is overridden here and never asks for an evaluator.
    return null;
  }

  @Override
  public boolean evaluateBoolean(IRuleContext ruleContext) throws RuleException
  {
    Object[] objects = evaluateChildren(ruleContext);
    Object object = objects[0];
    // An undetermined target skips the assignment and still counts as success.
    if (IRuleContextPolicy.UNDETERMINED.equals(object))
      return true;

    // Arguments are the evaluated children after the first; e.g. three children give a two-element
    // array of values 1 and 2, while a single child leaves args null.
    Object[] args = null;
    if (objects.length > 1)
    {
      args = new Object[objects.length - 1];
      System.arraycopy(objects, 1, args, 0, args.length);
    }

    // Without a binding expression the setter name comes from this default, giving setValue.
    String functionName = DEFAULT_ASSIGNMENT;
    try
    {
      ITerm firstTerm = m_terms.get(0);
      if (firstTerm instanceof IBindingExpression)
      {
        IBindingExpression be = (IBindingExpression) firstTerm;
        // For a binding expression, the object it assigns into replaces the evaluated value as the
        // target, and its target property picks the setter name.
        be.setMethod(false);
        object = be.evaluateForAssignment(ruleContext);
        functionName = be.getTargetPropertyForAssignment();
      }

      IRuleObjectResolver resolver = ruleContext.getResolver(object);
      if (resolver != null)
      {
        resolver.invoke(getAssignmentFunction(functionName), object, args);
      }
      else
      {
        // The method is matched by name and argument count, and each argument is converted to its
        // declared parameter type before the call.
        Method method = getMethod(getAssignmentFunction(functionName), object, args == null ? 0 : args.length);
        Class<?>[] paramTypes = method.getParameterTypes();
        for (int i = 0; i < paramTypes.length; i++)
          args[i] = ObjectUtil.convertToType(args[i], paramTypes[i]);

        method.invoke(object, args);
      }
      return true;
    }
    catch (Exception e)
    {
      // Any failure, including exceptions thrown by the setter, is wrapped in a RuleException.
      throw new RuleException(e);
    }
  }

  protected String getAssignmentFunction(String name)
  {
    // Prefixes "set" to the name with its first character upper-cased, e.g. "value" becomes
    // "setValue".
    return SET + StringTools.upperCaseFirstChar(name);
  }

  protected Method getMethod(String methodName, Object object, int numArgs) throws RuleException
  {
    // Searches public methods, inherited ones included, matching names case-insensitively; the
    // first match in getMethods order wins, and a numArgs of -1 accepts any parameter count.
    Method[] methods = object.getClass().getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Method method = methods[i];
      if (methodName.equalsIgnoreCase(method.getName()))
        if (numArgs == -1)
          return method;
        else
        if (numArgs == method.getParameterTypes().length)
          return method;
    }
    throw new RuleException("POP.015.0011", new Object[] { methodName }); //$NON-NLS-1$
  }

}
