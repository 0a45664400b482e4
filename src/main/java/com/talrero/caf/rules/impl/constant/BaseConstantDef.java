/*
 * Describes constant terms. They take no child terms, and their factory writes each term's
 * constant value into the property map that the parent factory builds for XML, under the key
 * "constant".
 */
package com.talrero.caf.rules.impl.constant;

import com.talrero.caf.rules.IConstant;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Base description of a constant.
 */
public abstract class BaseConstantDef extends BaseTermDef implements ICommonConstants {
    //------------------------------------------------------------------------
    protected BaseConstantDef(Class<? extends ResourceBundle> resourceBundleClass, String descriptionKey, String id, ITermFactory termFactory) {
        // The description is resolved through a resource bundle class and a key.
        super(resourceBundleClass, descriptionKey, id, termFactory);
    }
    protected BaseConstantDef(String description, String id, ITermFactory termFactory) {
        // The description is given directly as text rather than as a bundle key.
        super(description, id, termFactory);
    }

    //------------------------------------------------------------------------
    /**
     * Return the number of required terms this term needs.
     * Constants need no child terms.
     */
    public int getNumberOfRequiredChildTerms() {
        // A constant is a leaf, so rule building requires no children under it.
        return 0;
    }

    //---------------------------------------------------------------------
    protected static class BaseConstantTermFactory extends BaseTermFactory {
        protected BaseConstantTermFactory(Class<? extends ITerm> clazz) {
            super(clazz);
        }

        protected Map<String, Object> getPropertiesForXML(ITerm term) throws RuleException {
            final Map<String, Object> ret;
            // The parent factory's map is extended rather than replaced, so the common term
            // properties stay in the output.
            ret = super.getPropertiesForXML(term);

            // The cast expects the term to implement IConstant and throws ClassCastException for
            // any other term.
            IConstant constantTerm = (IConstant) term;
            final Object constant = constantTerm.getConstant();
            // Whatever getConstant returns is stored, including a subclass default such as the
            // object array's comma separator.
            ret.put("constant", constant);
            return ret;
        }
    }
}
