package com.talrero.caf.faces.component.script;

import com.talrero.caf.faces.component.behavior.BaseBehavior;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.render.util.JSUtils;

import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Extends behaviour to client components, with event binding and name generation.  This
 * class is not intended to be instantiated directly.
 *
 */
/**
 * @jsfm:renderer family="com.talrero.caf.faces.behavior"
 */
public class ScriptBase extends BaseBehavior
{

    /** Constant indicating that this action represents a toggle option */
    public static final String CLIENT_ACTION_TOGGLE = "toggle";

    /** Constant indicating that this action represents a raise event */
    public static final String CLIENT_ACTION_RAISE = "raise";

    /** Constant indicating that this action represents a setDisabled option */
    public static final String CLIENT_ACTION_SET_DISABLED = "setDisabled";

    /** Constant indicating that this action represents a setVisible option */
    public static final String CLIENT_ACTION_SET_VISIBLE = "setVisible";

    /** Constant indicating that this action represents a setValue option */
    public static final String CLIENT_ACTION_SET_VALUE = "setValue";

    /** Constant indicating that this action represents a isDisabled option */
    public static final String CLIENT_ACTION_IS_DISABLED = "isDisabled";

    /** Constant indicating that this action represents a isVisible option */
    public static final String CLIENT_ACTION_IS_VISIBLE = "isVisible";

    /** Constant indicating that this action represents a getValue option */
    public static final String CLIENT_ACTION_GET_VALUE = "getValue";

    /** Constant indicating that this action represents a growl option */
    public static final String CLIENT_ACTION_GROWL = "growl";

    /** Constant indicating that this action represents an updateContext option */
    public static final String CLIENT_ACTION_UPDATE_CONTEXT = "updateContext";

    /**
     * Returns true if this actionName requires a parameter to be specified.
     * 
     * @param actionName
     *            the name of the client action
     * @return true if a parameter is required
     */
    public boolean actionNeedsParam(String actionName)
    {
        // Only these five actions need a parameter; null or any other name yields false.
        return CLIENT_ACTION_SET_DISABLED.equals(actionName) || CLIENT_ACTION_SET_VALUE.equals(actionName) || CLIENT_ACTION_SET_VISIBLE.equals(actionName)
                || CLIENT_ACTION_GROWL.equals(actionName) || CLIENT_ACTION_UPDATE_CONTEXT.equals(actionName);
    }

    /** Get the client action event name */
    public String getEvent()
    {
        return (String) getStateHelper().eval(PropertyKeys.event, null);
    }

    /**
     * Sets the event name of the client action. (e.g., onClick, or onMouseOver)
     * @param event
     *            the name of the event.
     */
    public void setEvent(String event)
    {
        getStateHelper().put(PropertyKeys.event, event);
    }

    /**
     * Gets the value to use when rendering out a row specific version of this
     * component.
     */
    public Object getRowvariable()
    {
        // May be a table provider, which getName turns into a per-row key.
        return getStateHelper().eval(PropertyKeys.rowvariable, null);
    }

    /** Sets the value of this component when used within a tableHelper */
    public void setRowvariable(Object rowvariable)
    {
        getStateHelper().put(PropertyKeys.rowvariable, rowvariable);
    }

    /**
     * Returns a unique string that represents this script component for this
     * request.  This string is stored in the request map, keyed by the row
     * variable or this component's clientID.  If no name was found for this
     * key, then the value is created and stored.
     * @return the unique string used to represent this component's script name
     */
    public String getName()
    {
        String name = null;
        // The row variable, when set, is the key for the cached name, so rows get distinct names.
        Object currentValue = getRowvariable();

        if (currentValue == null)
        {
            // Falls back to the client id, so all uses of one component share a name per request.
            currentValue = getClientId(FacesContext.getCurrentInstance());
        }

        if ((currentValue instanceof ITableContentProvider))
        {
            // Client id plus row index, e.g. "form:s" and row 3 give key "form:s3".
            currentValue = this.getClientId(FacesContext.getCurrentInstance()) + ((ITableContentProvider) currentValue).getRowIndex();
        }

        FacesContext facesContext = FacesContext.getCurrentInstance();
        final ExternalContext externalContext = facesContext.getExternalContext();
        @SuppressWarnings("unchecked")
        final Map<String, Object> requestMap = externalContext.getRequestMap();

        // Cached per request so repeated calls return the same name.
        name = (String) requestMap.get(String.valueOf(currentValue));
        if (name == null)
        {

            name = generateUniqueName();

            // Any other non-String row variable is keyed by its string form.
            requestMap.put(String.valueOf(currentValue), name);
        }
        return name;
    }

    /**
     * Creates a name that is guaranteed to not exist into request scope on the
     * given facesContext.
     * 
     * @return a unique name given scripts in this request.
     */
    @SuppressWarnings("unchecked")
    protected String generateUniqueName()
    {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        final ExternalContext externalContext = facesContext.getExternalContext();
        final Map<String, Object> requestMap = externalContext.getRequestMap();

        // Converted to an identifier so the result can be used as a JavaScript name.
        String name = JSUtils.identifier(getClientId(facesContext));
        int i = 1;
        String newName = null;
        do
        {
            // Suffixes start at 1 and increase until unused, e.g. "form_s_1", then "form_s_2".
            newName = name.concat("_").concat(String.valueOf(i++));
        }
        while (requestMap.containsKey(newName));
        // Reserves the name in the request map so later calls in this request skip it.
        requestMap.put(newName, Boolean.TRUE);
        return newName;
    }

    /*
     * Allow this class to look like a ValueHolder to handle events.
     */
    /**
     * No converter is directly set or associated with this object.
     * @return null
     */
    public Converter getConverter()
    {
        // Always null so this class can act like a value holder without conversion.
        return null;
    }

    /**
    * no op
    */
    public void setConverter(Converter converter)
    {
    }

    /**
     * no local value is directly associatedd with this object.
     * @return null
     */
    public Object getLocalValue()
    {
        return null;
    }

    /**
     * Returns the name of this component.
     * @return name of this component
     */
    public Object getValue()
    {
        // The value of a script is its generated name, not a stored value.
        return this.getName();
    }

    /** do nothing */
    public void setValue(Object value)
    {
    }

    /**
     * Returns a String array of all of the component's event names which can
     * generated ClientBehaviorEvents. (e.g., onclick, onBlur).  The default
     * implementation returns an array with the single value of getEvent().
     * 
     */
    public String[] getClientEventNames()
    {
        // Always one element, which is null when no event was set.
        return new String[]
        { getEvent() };
    }

    /**
     * Returns the name of this particular script so that it can be referenced
     * by other components, like a clientEventHandler.
     * @return the string name of this controls identity.
     */
    public String getClientFunctionName()
    {
        return getName();
    }

    /** 
     * 
     * @exclude
     */
    enum PropertyKeys
    {
        /**
         * Key names are also the attribute names read by the state helper.
         */
        rowvariable, event;
    }
}
