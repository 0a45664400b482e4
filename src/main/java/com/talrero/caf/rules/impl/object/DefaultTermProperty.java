package com.talrero.caf.rules.impl.object;

import com.talrero.caf.rules.IProperty;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * DefaultTermProperty - Default implementation of a property.
 *
 */
public class DefaultTermProperty extends DefaultTermFunction implements IProperty {

    public DefaultTermProperty(ITermDef termDef) {
        super(termDef);
    }

    /**
     * Returns the name of the property.
     *
     * @return String The name of the property
     * @throws RuleException if there is an error.
     */
    public String getPropertyName() throws RuleException {
        return getObjectName();
    }

    /**
     * Sets the property name. This is equivalent to <code>setObjectName(String)</code>
     * @param propertyName The name of the property.
     * @throws RuleException if there is an error.
     */
    public void setPropertyName(String propertyName) throws RuleException {
        setObjectName(propertyName);
    }

    /**
     * Returns the name of the function to execute. For properties, the name of the
     * function is always "getXXX" with "XXX" being the property name.
     *
     * @return String The name of the function to invoke.
     * @throws RuleException if there is an error.
     */
    public String getFunctionName() throws RuleException {
        String functionName = getObjectName();
        // Names already starting with "get" are used as is; for example, "name" becomes "getName"
        // and "getName" stays unchanged.
        functionName = addGetPrefix(functionName);
        return functionName;
    }

    /**
     * If the property name does not begin with "get", then assume that the implied
     * meaning is to get the property value, so we assume that the method name
     * should be "getXXX" where "XXX" will be the property name.
     *
     * @param ruleContext the IRuleContext object
     * @param methodName the name of the method to find.
     * @param object the object on which to find the method
     * @param numArgs the number of arguments the method must have. If -1, then
     * the number of arguments is not considered when finding the method.
     * @return A Method (java.lang.reflect.Method) object
     * @throws RuleException if the method could not be found.
     */
    protected Method getMethod(IRuleContext ruleContext, String methodName, Object object,
                               int numArgs) throws RuleException {
        // The prefix is added before the base lookup so the exact "get" form is searched first;
        // the base class would otherwise try the bare name first and could match an unrelated
        // method such as name().
        methodName = addGetPrefix(methodName);
        return super.getMethod(ruleContext, methodName, object, numArgs);
    }


    /**
     * Unlike the other definitions, no m_parseableTerms are set here, so any BaseTermDef default
     * applies.
     */
    public static class DefaultTermPropertyDef extends BaseTermDef {

        public DefaultTermPropertyDef() {
            super(null, "property.description", "default", // NOI18N
                new BaseTermFactory(DefaultTermProperty.class) {
                /**
                 * Returns the tag name for this item.
                 * @param term the term definition
                 * @return String The tag name for this term.
                 */
                protected String getTagName(ITermDef term) { return "property"; } // NOI18N

                /**
                 * Returns a list of properties to write.
                 * @param term the BaseTermObjectReference object
                 * @return Map A list of properties used to initialize the object
                 * @throws RuleException if there is an error.
                 */
                protected Map<String, Object> getPropertiesForXML(ITerm term) throws RuleException {
                    Map<String, Object> props = super.getPropertiesForXML(term);
                    // The stored object name holds the bare property name, so "name" is written
                    // out rather than "getName".
                    props.put("objectName", ((ITermObjectReference) term).getObjectName()); // NOI18N
                    return props;
                }
            });
        }

        public int getNumberOfRequiredChildTerms() {
            return ONE_OR_MORE_NUMBER_OF_CHILDREN;
        }
    }

}
