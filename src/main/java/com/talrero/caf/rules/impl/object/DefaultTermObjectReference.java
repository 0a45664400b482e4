package com.talrero.caf.rules.impl.object;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IFunction;
import com.talrero.caf.rules.ILogicalOp;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleContextPolicy;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleValidationException;
import com.talrero.caf.rules.impl.BaseTerm;
import com.talrero.caf.rules.impl.BaseTermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.util.Map;

/**
 * DefaultTermObjectReference - Default implementation of a reference to an object.
 *
 */
public class DefaultTermObjectReference extends BaseTerm implements ITermObjectReference {

    protected String m_objectName;
    /**
     * Subclasses that find their target through child terms turn this off so an empty name still
     * passes validation.
     */
    protected boolean m_shouldValidateObjectName = true;

    public DefaultTermObjectReference(ITermDef termDef) {
        super(termDef);
    }

    /**
     * Returns the object name
     *
     * @return String The name of this object
     * @throws RuleException if there is an error
     */
    public String getObjectName() throws RuleException {
        return m_objectName;
    }

    /**
     * Sets the object name
     *
     * @param objectName The name of the object to use
     * @throws RuleException if there is an error
     */
    public void setObjectName(String objectName) throws RuleException {
        m_objectName = objectName;
    }

    /**
     * Validates the term. When the object name is to be validated, it must not be empty.
     *
     * @param ruleContext The runtime context of this rule
     * @throws RuleException if the term is not valid.
     */
    protected void validateInternal(IRuleContext ruleContext) throws RuleException {
        if (m_shouldValidateObjectName && StringTools.isEmpty(m_objectName)) {
            throw new RuleValidationException(this, "POP.015.0008"); // NOI18N
        }

        // Obtain the object so that it is placed into the attributes
        obtainObject(ruleContext);
    }

    /**
     * Returns the value of this object
     * @param ruleContext The runtime context of this rule
     * @return Object The bean object
     */
    public Object evaluate(IRuleContext ruleContext) throws RuleException {
        Object value = obtainObject(ruleContext);
        if (ruleContext.getLogger().isDebugEnabled()) {
            ruleContext.getLogger().debug(getTermName() + ": " + getObjectName() + "=" + StringTools.toString(value)); // NOI18N
        }

        return value;
    }

    /**
     * Only functions may contain child terms, and never logical operators.
     *
     * @param term the term object
     * @return boolean If true, then this term can add another term as a child.
     * @throws RuleException if there is an error.
     */
    public boolean canAdd(ITerm term) throws RuleException {
        // Only function subclasses accept children, since plain objects and properties of other
        // kinds return false; even then, logical operators are refused.
        if (super.canAdd(term) && this instanceof IFunction) {
            return (!(term instanceof ILogicalOp));
        }
        else {
            return false;
        }
    }

    protected Object obtainObject(IRuleContext ruleContext) throws RuleException, RuleValidationException {
        // A named object in the context wins; child terms are evaluated only when the name
        // resolves to null.
        Object object = ruleContext.getObject(m_objectName);
        if (object == null) {
            Object[] values = null;
            try {
                values = evaluateChildren(ruleContext);
            }
            catch (Exception e) {
                IRuleContextPolicy policy = ruleContext.getRuleContextPolicy();
                if (policy.getShouldIgnoreMissingObjects() || policy.isCurrentlyValidating()) {
                    // Ignore errors when the object may not yet be resolved, during validation
                    // or when the policy says to ignore them.
                    object = IRuleContextPolicy.UNDETERMINED;
                }
                else {
                    // We should throw the exception when we're evaluating and it could not be resolved
                    throw new RuleException("POP.015.0007", new Object[] {m_objectName}); // NOI18N
                }
            }
            // An empty child result is treated the same as a failed evaluation.
            if (values != null && values.length >= 1) {
                // There should be a value returned for the object
                object = values[0];
            }
            else {
                IRuleContextPolicy policy = ruleContext.getRuleContextPolicy();
                if (policy.getShouldIgnoreMissingObjects() || policy.isCurrentlyValidating()) {
                    // Ignore errors when the object may not yet be resolved, during validation
                    // or when the policy says to ignore them.
                    object = IRuleContextPolicy.UNDETERMINED;
                }
                else {
                    // We should throw the exception when we're evaluating and it could not be resolved
                    throw new RuleException("POP.015.0007", new Object[] {m_objectName}); // NOI18N
                }
            }
        }
        // A null object, possible only when the first child evaluates to null, is neither stored
        // nor flagged, so later validation skips method checks for it.
        if (object != null) {
            ruleContext.setAttribute(this, object);
            if (IRuleContextPolicy.UNDETERMINED.equals(object)) {
                // Records this term as the one whose object could not be resolved, so the context
                // knows the rule outcome depends on it.
                ruleContext.setUndeterminedObject(this);
            }
        }
        return object;
    }

    /**
     * TermObjectReferenceDef general term definition class
     */
    public static class TermObjectReferenceDef extends BaseTermDef {

        public TermObjectReferenceDef() {
            super(null, "object.description", "default", // NOI18N
                new BaseTermFactory(DefaultTermObjectReference.class) {
                /**
                 * Returns the tag name for this item.
                 * @param term the term definition
                 * @return String The tag name for this term.
                 */
                protected String getTagName(ITermDef term) { return "object"; } // NOI18N

                /**
                 * Returns a list of properties to write.
                 * @param term the BaseTermObjectReference object
                 * @return Map A list of properties used to initialize the object
                 * @throws RuleException if there is an error.
                 */
                protected Map<String, Object> getPropertiesForXML(ITerm term) throws RuleException {
                    Map<String, Object> props = super.getPropertiesForXML(term);
                    props.put("objectName", ((ITermObjectReference) term).getObjectName()); // NOI18N
                    return props;
                }
            });
            m_parseableTerms = new String[] {getID()};
        }


        public int getNumberOfRequiredChildTerms() {
            // Differs from the function and property definitions, which return -1; the meaning of
            // the negative code is defined by BaseTermDef.
            return ZERO_OR_ONE_NUMBER_OF_CHILDREN;
        }
    }
}
