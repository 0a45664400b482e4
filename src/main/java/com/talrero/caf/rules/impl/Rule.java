/*
 * Represents a rule as two term trees, a condition and a result, plus an attribute map created on
 * demand. Both terms must be set before validate is called.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermVisitor;
import com.talrero.caf.rules.RuleException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Rule implements IRule {
  // Map containing rule custom attributes
  private Map<String, Object> m_attributes;

  // Root Condition term
  private ITerm m_condition;

  // Root Result Term
  private ITerm m_result;

  public Rule() {
  }

  /**
   * A missing root raises NullPointerException before any validation runs. The condition is
   * validated before the result.
   */
  public IRule validate(IRuleContext ruleContext) throws RuleException {
    if (m_condition == null) {
      throw new NullPointerException();
    }
    if (m_result == null) {
      throw new NullPointerException();
    }
    m_condition.validate(ruleContext);
    m_result.validate(ruleContext);
    return this;
  }

  public boolean evaluateCondition(IRuleContext ruleContext) throws RuleException {
    Object result = m_condition.evaluate(ruleContext);

    // In the case of evaluation, should return boolean
    // For all other returned types, check for non-null
    if (result instanceof Boolean) {
      return ((Boolean)result).booleanValue();
    }
    // Any non-Boolean result counts as true when it is non-null, so 0 or an empty string still
    // satisfies the condition.
    return result != null;
  }

  public Object evaluateResult(IRuleContext ruleContext) throws RuleException {
    return m_result.evaluate(ruleContext);
  }

  public ITerm getConditionTerm() {
    return m_condition;
  }

  public void setConditionTerm(ITerm term) {
    m_condition = term;
  }

  public ITerm getResultTerm() {
    return m_result;
  }

  public void setResultTerm(ITerm term) {
    m_result = term;
  }

  /**
   * Condition variables come before result variables. A term reachable from both trees is added
   * twice.
   */
  public Collection<ITerm> getVariables() throws RuleException {
    List<ITerm> children = new ArrayList<ITerm>();
    if(m_condition != null) {
      m_condition.visit(new VariableVisitor(children));
    }
    if(m_result != null) {
      m_result.visit(new VariableVisitor(children));
    }

    return children;
  }

  private static final class VariableVisitor implements ITermVisitor {
    private List<ITerm> children;

    private VariableVisitor(List<ITerm> children) {
      this.children = children;
    }

    /**
     * supportsVariables is checked first, so getVariableInfo, which BaseTerm returns as null for
     * terms without variable support, is never dereferenced there.
     */
    public void visit(ITerm term) throws RuleException {
      if(term.supportsVariables() 
          && term.getVariableInfo().isEnabled()
      ) {
        // add to list
        children.add(term);
      }
    }
  }

  /**
   * The map is created on the first call and returned directly, so callers set attributes by
   * changing it.
   */
  public Map<String, Object> getAttributes() {
    if(m_attributes == null) {
      m_attributes = new HashMap<String, Object>();
    }
    return m_attributes;
  }
}
