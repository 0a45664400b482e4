/*
 * Resolves rule function calls on Map objects as key lookups, for example "getName" reads key
 * "Name". Any other object falls back to a reflective method lookup.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.RuleException;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Rule object resolver for Map type objects. Asumes get`PropertyName`
 */
public class MapRuleObjectResolver extends BaseRuleObjectResolver {
  public boolean handlesObject(Object object) throws RuleException {
    return object instanceof Map;
  }
 
  public Object invoke(String functionName, Object object, Object[] args)
    throws Exception 
  {
    // Only the exact lowercase prefix "get" is stripped, and keys are case-sensitive. For maps,
    // args are ignored and a missing key yields null.
    if (object instanceof Map) {
      if(functionName.startsWith("get")) {
        functionName = functionName.substring("get".length());
      }
      return ((Map)object).get(functionName);
    }

    // Matches method names case-insensitively with any parameter count, and retries with a "get"
    // prefix before raising a RuleException.
    Method method = getMethod(functionName, object);

    if (method != null) {
      return method.invoke(object, args);
    }
    else {
      return null;
    }
  }
}
