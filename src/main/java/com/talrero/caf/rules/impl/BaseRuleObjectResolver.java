package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IRuleObjectResolver;
import com.talrero.caf.rules.RuleException;

import java.lang.reflect.Method;

/**
 * Base implementation for rule Object resolvers.
 */
public abstract class BaseRuleObjectResolver implements IRuleObjectResolver {
  /**
   * Invoke the method using a reflection based approach.
   *
   * @param methodName the name of the method to be invoked
   * @param object the object on which to invoke the mthod
   * @param args the arguments to be passed to the method invocation
   * @return the object result of the invocation
   * @exception RuleException if there was an error executing a rule or during invocation/reflection 
   */
  protected Object invokeWithReflection(
    String methodName, Object object, Object[] args
  ) throws RuleException {
    // A null args array is looked up as a zero-argument method, so only a no-arg overload can
    // match.
    Method method = getMethod(methodName, object, args == null ? 0 : args.length);
    try {
      return method.invoke(object, args);
    } catch(Exception e) {
      // Any reflection or target failure, including an exception thrown by the invoked method
      // itself, is wrapped so callers only see RuleException.
      throw new RuleException(e);
    }
  }

  /**
   * Helper to select a method from an object based on the function nane
   *
   * @param methodName the name of the method to search for
   * @param object the target object for the method invocation
   * @return the <code>Method</code> to be searched for
   * @exception RuleException if there was an error executing a rule or during invocation/reflection 
   */
  protected Method getMethod(String methodName, Object object) throws RuleException {
    return getMethod(methodName, object, -1);
  }

  /**
   * Helper to select a method from an object based on the function nane
   *
   * @param methodName the name of the method to search for
   * @param object the target object for the method invocation
   * @param numOfArgs the number of args that will be passed to the method invocation. -1 if the
   *        the number of args is undefined.
   * @return the <code>Method</code> to be searched for
   * @exception RuleException if there was an error executing a rule or during invocation/reflection 
   */
  protected Method getMethod(String methodName, Object object, int numOfArgs)
    throws RuleException
  {
    Method method = null;
    // Only public methods, including inherited ones, are searched; the order of this array is not
    // defined, so with several overloads of equal arity the first hit is arbitrary.
    Method[] methods = object.getClass().getMethods();

    for (int i = 0; method == null && i < methods.length; ++i) {
      Method candidate = methods[i];
      // Names match case-insensitively, so "name" finds getName only after the "get" retry below,
      // and "getname" finds getName directly.
      if(methodName.equalsIgnoreCase(candidate.getName())
        && (numOfArgs == -1 || numOfArgs == candidate.getParameterTypes().length)) {
        method = candidate;
      }
    }

    if(method == null) {
      // Retry with a "get" prefix before giving up
      if (!methodName.startsWith("get")) {
        methodName = "get" + methodName;
        // Recursion happens at most once, because the prefixed name always starts with "get"; a
        // failed retry reports the prefixed name, e.g. "getFoo" for "foo".
        return getMethod(methodName, object, numOfArgs);
      } else {
        throw
          new RuleException(
            "POP.015.0011",
            new Object[] { methodName }
          );
      }
    }

    return method;
  }
}
