package com.talrero.caf.faces.component;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of a JSF component that will evaluate a specified property and assign its value to a
 * second specified property on render.
 * 
 * <p>
 * This is primarily useful for assigning UI values directly to bean properties in a case where the UI bindings
 * has to happen before the action of a control is executed.
 * 
 * <p>
 * Note: this component will also implement an action if the 'action' attribute is specified. To do this, it
 * must be bound to a method that performs the action. It will execute this method within
 * the encodeEnd call and ignore all return values.
 * 
 */
public class PropertyAssigner extends UIComponentBase
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String COMPONENT_TYPE = "com.talrero.caf.faces.PropertyAssigner";
    public static final String COMPONENT_FAMILY = "com.talrero.caf.faces.PropertyAssigner";

    /**
     * destination and action are the legacy attribute names. The maps below redirect them to
     * destinationExpression and actionExpression.
     */
    enum PropertyKeys
    {
    	source,
    	@Deprecated destination,
    	@Deprecated action,
    	destinationExpression,
    	actionExpression,
    }

    private Map<String, Object> attrs = null;
    private static Map<String, String> valueExpressionKeys = new HashMap<String, String>();
    private static Map<String, String> actionExpressionKeys = new HashMap<String, String>();

    /**
     * Used by getAttributes, getValueExpression and setValueExpression, so that the old and new
     * names reach the same storage.
     */
    static
    {
    	valueExpressionKeys.put(PropertyKeys.destination.name(), PropertyKeys.destinationExpression.name());
    	actionExpressionKeys.put(PropertyKeys.action.name(), PropertyKeys.actionExpression.name());
    }

    /**
     * No renderer is used for this component.
     */
    public PropertyAssigner()
    {
        // With a null renderer type no renderer is looked up. The assignment and the action are
        // done in encodeEnd.
        setRendererType(null);
    }

    @Override
    public String getFamily()
    {
        return COMPONENT_FAMILY;
    }

    public Object getSource()
    {
        return getStateHelper().eval(PropertyKeys.source, null);
    }

    public void setSource(Object source)
    {
        getStateHelper().put(PropertyKeys.source, source);
    }

    /**
     * Gets the value of the destinationExpression property wrapped in a ValueBinding.
     * @return a ValueBinding wrapping the value of the destinationExpression property
     */
    @Deprecated
    public ValueBinding getDestination()
    {
    	return ComponentUtils.wrapExpression(getDestinationExpression());
    }

    /**
     * Sets the value of the destinationExpression property to an adapter around the given binding.
     * @param binding a valueBinding.
     */
    @Deprecated
    public void setDestination(ValueBinding binding)
    {
    	setDestinationExpression(new ValueExpressionValueBindingAdapter(binding));
    }

    /**
     * Gets the value of the destinationExpression property. If a value has not been set, looks up the
     * destinationExpression ValueExpression explicitly.
     * @return the value of the destinationExpression property
     */
    public ValueExpression getDestinationExpression()
    {
    	// A value stored through the setter takes priority. Otherwise the expression registered
    	// under destinationExpression, or under destination through the redirect, is returned. It
    	// is returned unevaluated because it is the target written into.
    	ValueExpression destination = (ValueExpression) getStateHelper().get(PropertyKeys.destinationExpression);
    	if (destination != null)
    		return destination;

        destination = getValueExpression(PropertyKeys.destinationExpression.toString());
        return destination;
    }

    public void setDestinationExpression(ValueExpression expression)
    {
        getStateHelper().put(PropertyKeys.destinationExpression, expression);
    }

    /**
     * Gets the value of the actionExpression property wrapped in a MethodBinding.
     * @return a MethodBinding wrapping the value of the actionExpression property
     */
    @Deprecated
    public MethodBinding getAction()
    {
    	return ComponentUtils.wrapExpression(getActionExpression());
    }

    /**
     * Sets the value of the actionExpression property to an adapter around the given binding.
     * @param method a methodBinding.
     */
    @Deprecated
    public void setAction(MethodBinding method)
    {
    	setActionExpression(new MethodExpressionMethodBindingAdapter(method));
    }

    /**
     * Gets the value of the actionExpression property.
     * @return the value of the actionExpression property
     */
    public MethodExpression getActionExpression()
    {
        // eval means a value expression registered under actionExpression is evaluated, and its
        // result must be a MethodExpression.
        return (MethodExpression) getStateHelper().eval(PropertyKeys.actionExpression, null);
    }

    public void setActionExpression(MethodExpression method)
    {
        getStateHelper().put(PropertyKeys.actionExpression, method);
    }

    /**
     * Gets an Map implementation of the attributes that is bound to the component's properties.
     * 
     * @return A Map instance.
     */
    @Override
    public Map<String, Object> getAttributes()
    {
        // Created on first call and cached. It wraps the base attribute map with the same
        // legacy-name redirects.
        if (attrs == null)
            attrs = new ExpressionAdapterAttributesMap(super.getAttributes(), valueExpressionKeys, actionExpressionKeys);
        return attrs;
    }

    @Override
    public ValueExpression getValueExpression(String name)
    {
    	// For example, "destination" becomes "destinationExpression" and "action" becomes
    	// "actionExpression". Any other name passes through unchanged.
    	if (valueExpressionKeys.containsKey(name))
    		name = valueExpressionKeys.get(name);
    	else if (actionExpressionKeys.containsKey(name))
    		name = actionExpressionKeys.get(name);
    	
    	return super.getValueExpression(name);
    }

    @Override
    public void setValueExpression(String name, ValueExpression expression)
    {
    	if (valueExpressionKeys.containsKey(name))
    		name = valueExpressionKeys.get(name);
    	else if (actionExpressionKeys.containsKey(name))
    		name = actionExpressionKeys.get(name);

    	super.setValueExpression(name, expression);
    }

    @Override
    public void encodeEnd(FacesContext context) throws IOException
    {
        super.encodeEnd(context);

        // The assignment runs before the action, so the action already sees the assigned value. A
        // null source is assigned as null.
        ValueExpression destination = getDestinationExpression();
        if (destination != null)
        {
        	Object value = getSource();
        	if (logger.isTraceEnabled())
        	    logger.trace("Assigning " + value + " to " + destination.getExpressionString());
        	destination.setValue(context.getELContext(), value);
        }

        MethodExpression action = getActionExpression();
        if (action != null)
        {
        	if (logger.isTraceEnabled())
        	    logger.trace("Invoking " + action.getExpressionString());
        	// Invoked with no parameters. Any return value is ignored.
        	action.invoke(context.getELContext(), null);
        }
    }
}
