package com.talrero.caf.rules.impl.object;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.rules.IFunction;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleContextPolicy;
import com.talrero.caf.rules.IRuleObjectResolver;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.ITermObjectReference;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.impl.BaseTermDef;
import com.talrero.caf.rules.impl.BaseTermFactory;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * DefaultTermFunction - Default implementation of a function.
 *
 */
public class DefaultTermFunction extends DefaultTermObjectReference implements IFunction {

    public static final String GET_PROPERTY_PREFIX = "get"; // NOI18N

    public DefaultTermFunction(ITermDef termDef) {
        super(termDef);
        // Functions take their target from the first child term rather than from the context by
        // name, so an empty object name is accepted here.
        m_shouldValidateObjectName = false;
    }

    /**
     * We override <code>validateInternal</code> so that we can validate the method's name.
     * We can only do this if we obtained the object earlier during validation
     * and no resolver handles that object.
     *
     * @param ruleContext The runtime context of this rule
     * @throws RuleException if an error occurs
     */
    protected void validateInternal(IRuleContext ruleContext) throws RuleException {
        super.validateInternal(ruleContext);

        // The attribute is present only if obtainObject stored it during super.validateInternal; a
        // null object means nothing can be checked yet.
        Object object = ruleContext.getAttribute(this);
        if (object != null) {
            IRuleObjectResolver resolver = ruleContext.getResolver(object);
            if (resolver == null) {
                // Passing -1 ignores arity, since child arguments are not evaluated during
                // validation; the only aim is to throw if no method of that name exists.
                getMethod(ruleContext, getFunctionName(), object, -1);
            }
        }
    }

    /**
     * This method introspects the bean object and invokes an appropriate method
     * and then returns the result from that method.
     *
     * @param ruleContext The runtime context of this rule
     * @return Object The value of the method
     */
    public Object evaluate(IRuleContext ruleContext) throws RuleException {
        Object[] values = evaluateChildren(ruleContext);
        // Element 0 is always the target object; the remaining elements are the method arguments.
        Object object = values[0];

        // An undetermined target is handed back unchanged so the caller can treat the whole
        // function as undetermined rather than failing on reflection.
        if (IRuleContextPolicy.UNDETERMINED.equals(object)) {
            return object;
        }

        // With only the target present, methodArgs stays null, which Method.invoke treats as an
        // empty argument list; the arity passed on below is then 0.
        Object[] methodArgs = null;
        if (values.length > 1) {
            methodArgs = new Object[values.length - 1]; // the first value is ALWAYS the object.
            System.arraycopy(values, 1, methodArgs, 0, methodArgs.length);
        }
        Object value = null;
        try {
            // A registered resolver takes over the call entirely, so reflective lookup is never
            // attempted for objects it handles.
            IRuleObjectResolver resolver = ruleContext.getResolver(object);
            if (resolver != null) {
                value = resolver.invoke(getFunctionName(), object, methodArgs);
            }
            else {
                // Get the most appropriate method and call it on this object
                Method method = getMethod(ruleContext, getFunctionName(), object, methodArgs == null?0:methodArgs.length);
                value = method.invoke(object, methodArgs);
            }
        }
        catch (Exception e) {
            // Lookup failures, reflection errors and exceptions thrown by the invoked method are
            // all wrapped in one RuleException, so callers see a single exception type.
            throw new RuleException(e);
        }
        if (ruleContext.getLogger().isDebugEnabled()) {
            ruleContext.getLogger().debug(getTermName() + ": " + getFunctionName() + "=" + StringTools.toString(value)); // NOI18N
        }
        return value;
    }

    /**
     * Returns the name of the function to execute. This default implementation
     * simply returns the object name. Subclasses should override this method
     * and return the name of the method they wish to invoke.
     *
     * @return String The name of the function to invoke.
     * @throws RuleException if an error occurs
     */
    public String getFunctionName() throws RuleException {
        return getObjectName();
    }

    /**
     * Sets the function name.
     *
     * @param functionName The name of the function
     * @throws RuleException if there is an error.
     */
    public void setFunctionName(String functionName) throws RuleException {
        setObjectName(functionName);
    }

    /**
     * Finds the method to execute.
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

        // Only public methods, inherited ones included, are searched. The order of getMethods is
        // unspecified, so with overloads of equal arity the match returned is arbitrary.
        Method[] methods = object.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            // This function may be called by DefaultTermProperty in which case the actual
            // method being searched for is prefixed with "get"
            if (methodName.equalsIgnoreCase(method.getName())) {
                // A name match is case-insensitive, so "GETNAME" and "getName" select the same
                // method.
                if (numArgs == -1) { // Number of args not considered
                    return method; // Just find one
                }
                else if (numArgs == method.getParameterTypes().length) {
                    return method; // Number of args in method signature is equals specified
                }
            }
        }
        // Couldn't find the method, see if they've omitted the "get" prefix for method name, and
        // we're looking for a PROPERTY, not a FUNCTION.
        String newName = addGetPrefix(methodName);
        // Recursion stops once the name already starts with "get", because addGetPrefix then
        // returns it unchanged; at most one retry happens. For example, "name" is retried as
        // "getName".
        if (!methodName.equals(newName)) {
            // Recursively try again, but this time with the new prefixed method name.
            return getMethod(ruleContext, newName, object, numArgs);
        }
        else {
            // If we're in validate mode and not yet sure, then return NULL. This will be
            // caught later when the object is being evaluated.
            if (ruleContext.getRuleContextPolicy().isCurrentlyValidating() && object == IRuleContextPolicy.UNDETERMINED) {
                return null;
            }
            throw new RuleException("POP.015.0011", new Object[]{methodName}); // NOI18N
        }
    }

    /**
     * Adds the "get" prefix to the method name
     *
     * @param methodName the method name
     * @return String The method name with the "get" prefix added.
     */
    protected String addGetPrefix(String methodName) {
        // An empty or null name becomes just "get".
        if (StringTools.isEmpty(methodName)) {
            methodName = GET_PROPERTY_PREFIX;
        }
        else if (!methodName.startsWith(GET_PROPERTY_PREFIX)) {
            methodName = GET_PROPERTY_PREFIX + methodName;
        }
        return methodName;
    }

    /**
     * BaseTermFunctionDef general term definition class
     */
    public static class BaseTermFunctionDef extends BaseTermDef {

        public BaseTermFunctionDef() {
            super(null, "function.description", "default", // NOI18N
                new BaseTermFactory(DefaultTermFunction.class) {
                /**
                 * Returns the tag name for this item.
                 * @param term the term definition
                 * @return String The tag name for this term.
                 */
                protected String getTagName(ITermDef term) { return "function"; } // NOI18N

                /**
                 * Returns a list of properties to write.
                 * @param term the BaseTermObjectReference object
                 * @return Map A list of properties used to initialize the object
                 * @throws RuleException if there is an error.
                 */
                protected Map<String, Object> getPropertiesForXML(ITerm term) throws RuleException {
                    Map<String, Object> props = super.getPropertiesForXML(term);
                    // objectName is written explicitly because it holds the function name and is
                    // needed to rebuild the term from XML.
                    props.put("objectName", ((ITermObjectReference) term).getObjectName()); // NOI18N
                    return props;
                }
            });
            // Only this definition's own ID is registered as parseable.
            m_parseableTerms = new String[] {getID()};
        }

        protected BaseTermFunctionDef(Class<? extends ResourceBundle> resourceBundleClass, String description, String type, ITermFactory factory) {
            super(resourceBundleClass, description, type, factory);
        }

        protected BaseTermFunctionDef(String description, String type, ITermFactory factory) {
            super(description, type, factory);
        }


        public int getNumberOfRequiredChildTerms() {
            // The negative value presumably marks a variable child count, since a function takes
            // the target plus any number of arguments.
            return ONE_OR_MORE_NUMBER_OF_CHILDREN;
        }
    }
}
