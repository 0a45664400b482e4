package com.talrero.caf.faces.component.script;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.component.ValueHolder;

/**
 * A script parameter to be executed as part of a client script.
 * 
 * 
 */

public class ScriptParameter extends UIParameter
{

    /** Constant representing this component's renderer type. */
    public static final String RENDERER_TYPE = "com.talrero.caf.faces.render.html.script.ScriptParameterRenderer";

    //------few hard coded values to be used for valueType attribute

    /** Constant representing unknown valueType */
    public static final String VALUE_TYPE_UNKNOWN = "unknown";

    /** Constant representing string based valueType. */
    public static final String VALUE_TYPE_STRING = "string";

    /** Constant representing number based valueType. */
    public static final String VALUE_TYPE_NUMBER = "number";

    /** Constant representing boolean based valueType. */
    public static final String VALUE_TYPE_BOOLEAN = "boolean";

    /** Constant representing array based valueType. */
    public static final String VALUE_TYPE_ARRAY = "array";

    /** Constant representing function literal based valueType. */
    public static final String VALUE_TYPE_FUNCTION_VALUE = "function value";

    /** Constant representing function reference based valueType. */
    public static final String VALUE_TYPE_FUNCTION_REFERENCE = "function reference";

    /** Constant representing Control reference based valueType. */
    public static final String VALUE_TYPE_CONTROL_REFERENCE = "control reference";

    /** Constant representing Control value based valueType. */
    public static final String VALUE_TYPE_CONTROL_VALUE = "control value";

    /**
     * Creates a new instance of ScriptParameter
     */
    public ScriptParameter()
    {
        super();

        // set the renderer type
        setRendererType(RENDERER_TYPE);
    }

    /**
     * Value can be determined based on either valueFacet or value attribute.
     * In case of ScriptBase component which does not have value , name will be returned.
     * @return value object
     * @jsfm.attribute description="Value of this parameter; assigned during the Apply Request Values phase of the request processing lifecycle."
     */
    @Override
    public Object getValue()
    {
        // A facet named "value" takes precedence over the value attribute.
        UIComponent facet = getFacet("value");
        if (facet instanceof ValueHolder)
        {
            // Checked before ScriptBase, so a script that is also a value holder returns getValue.
            return ((ValueHolder) facet).getValue();
        }
        else if (facet instanceof ScriptBase)
        //getting the name for parameters as its not having value.
        {
            // A script without value holder yields its generated name.
            return ((ScriptBase) facet).getName();
        }
        // Without a usable facet, the plain parameter value is used.
        return super.getValue();
    }

    /**
     * Returns the value type 
     * @return value string
     * @jsfm.attribute description="The type of value that the valueFacet or the value for script parameter will hold ".
     * enum="unknown string number boolean array function_value function_reference control_reference control_value"
     */
    public String getValueType()
    {
        // Null when unset; valueType is not checked against the constants here.
        return (String) getStateHelper().eval(PropertyKeys.valueType, null);
    }

    /**
     * Sets the value of valueType for script parameter.
     * @param valueType
     *  value type of the value
     */
    public void setValueType(String valueType)
    {
        getStateHelper().put(PropertyKeys.valueType, valueType);
    }

    /**
     * 
     * @exclude
     */
    enum PropertyKeys
    {
        /**
         * Key name is also the attribute name read by the state helper.
         */
        valueType;
    }
}
