/*
 * Keeps EL variable names mapped to value expressions in a HashMap, so resolveVariable gives null
 * for an unknown name and setVariable replaces and returns any earlier expression.
 */
package com.talrero.caf.faces.context.inproc;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.el.VariableMapper;

class Variables extends VariableMapper {

    final Map<String, ValueExpression> map = new HashMap<String, ValueExpression>();

    @Override
    public ValueExpression resolveVariable(String variable) {
        return map.get(variable);
    }

    @Override
    public ValueExpression setVariable(String variable, ValueExpression expression) {
        return map.put(variable, expression);
    }
}
