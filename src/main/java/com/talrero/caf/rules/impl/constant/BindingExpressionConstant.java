package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IBindingExpression;
import com.talrero.caf.rules.IBindingExpressionEvaluator;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;

/**
 * A binding expression is a string constant in the form of {object.property[.property...]} which is used to retrieve
 * data from some context.  It is evaluated by the context's binding expression evaluator, so it can return
 * any kind of object.
 */
public class BindingExpressionConstant extends StringConstant implements IBindingExpression {
    // whether the expression denotes a method
    private boolean method;

    // cached split of the expression into the part left of the last "." (assignmentBody)
    // and the target property right of it (assignmentProperty), so it is parsed only once
    private transient String assignmentBody;
    private transient String assignmentProperty;

    public BindingExpressionConstant(ITermDef termDef) {
        super(termDef);
    }

    /**
     * While validating, the base behaviour is used because binding values may not be available
     * yet.
     */
    @Override
    public Object evaluate(IRuleContext context) throws RuleException {
        // Are we in validation mode?
        if (context.getRuleContextPolicy().isCurrentlyValidating()) {
            // Then just use the base (as we don't know all values yet)
            return super.evaluate(context);
        }

        // Is there a variable to lookup?
        if (getVariableInfo().isEnabled()) {
            Object ret = context.getVariable(getVariableInfo().getName());
            if (ret != null) {
                //Just return it
                return ret;
            }
            
            // the variable doesn't exist
            ret = getVariableInfo().getDefaultValue();
            // Same rule as the base class: an empty default or the text "null" is ignored and the
            // expression is evaluated instead.
            if (!StringTools.isEmpty((String)ret) && !"null".equals(ret)) {
                // we have a default, so return that.
                return ret;
            }
        }

        // Get the evaluator
        IBindingExpressionEvaluator evaluator = context.getBindingExpressionEvaluator();
        if (evaluator == null) {
            // A context without an evaluator cannot resolve expressions, so this is an error
            // rather than a null result.
            throw new RuleException("POP.015.0028");
        }

        // get the expression
        String expression = (String) getConstant();

        // Now have the evaluator do it for you
        Object ret = evaluator.evaluate(context, this, expression);

        if (context.getLogger().isDebugEnabled()) {
            context.getLogger().debug(getTermName() + ": " + expression + "=" + StringTools.toString(ret));
        }

        return ret;
    }

    /**
     * Evaluates the owning object of the expression, not the property itself. For {a.b.c} this
     * evaluates {a.b}.
     */
    @Override
    public Object evaluateForAssignment(IRuleContext context) throws RuleException {
        // call this to make sure we set up assignmentProperty/assignmentBody if they aren't already
        initAssignmentValues();

        // Get the evaluator
        IBindingExpressionEvaluator evaluator = context.getBindingExpressionEvaluator();
        // Same requirement as evaluate: an evaluator must be present.
        if (evaluator == null) {
            throw new RuleException("POP.015.0028");
        }

        // Now have the evaluator do it for you
        Object ret = evaluator.evaluate(context, this, assignmentBody);
            
        if (context.getLogger().isDebugEnabled()) {
            context.getLogger().debug(getTermName() + ": " + assignmentBody + "=" + StringTools.toString(ret));
        }

        return ret;
    }

    @Override
    public String getTargetPropertyForAssignment() throws RuleException {
        // call this to make sure we set up assignmentProperty/assignmentBody if they aren't already
        initAssignmentValues();

        // Empty when the expression has no dot.
        return assignmentProperty;
    }

    //--------------------------------------------------------------------
    public boolean isMethod() {
        return method;
    }
    public void setMethod(boolean method) {
        this.method = method;
    }

    //--------------------------------------------------------------------
    @Override
    public void setVariableInfo(IVariableInfo var) {
        // Stores the info directly without any base-class processing.
        m_variableInfo = var;
    }

    //--------------------------------------------------------------------
    @Override
    protected Class<?> getExpectedType() {
        //By default, return an object since it can store anything
        return Object.class;
    }

    //--------------------------------------------------------------------
    // private helpers
    //--------------------------------------------------------------------
    private void initAssignmentValues() throws RuleException {
        // Computed lazily once. The fields are transient, so after deserialization they are
        // rebuilt on the next call.
        if (assignmentBody == null || assignmentProperty == null) {
            // get the expression
            String expression = (String) getConstant();
            // now find the body and property
            int pos = expression.lastIndexOf('.');
            // Without a dot the whole expression is the body and the property is empty.
            if(pos == -1) {
                // then this is a single property with no children, so treat it as an object property which is just "self"
                assignmentBody = expression;
                assignmentProperty = "";
            } else {
                // slice it up!
                assignmentBody = expression.substring(0, pos) + '}';
                assignmentProperty = expression.substring(pos + 1, expression.length() - 1);
            }
        }
    }
    //-------------------------------------------------------------------
    // Term Definition
    //-------------------------------------------------------------------
    public static class BindingExpressionConstantDef extends BaseConstantDef {
        // ---------------------------------------------------------------------
        public BindingExpressionConstantDef() {
            // Registered under the bindingExpression id; constants are written with the constant
            // factory.
            super(null,
                  "bindingexpression.description",
                  BINDING_EXPRESSION,
                  new BaseConstantTermFactory(BindingExpressionConstant.class));
        }
    }
}
