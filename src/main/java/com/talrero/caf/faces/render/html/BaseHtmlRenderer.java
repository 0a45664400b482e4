package com.talrero.caf.faces.render.html;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.render.BaseRenderer;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Base class of the HTML renderers: attribute writing, the CSS class and client model attributes,
 * and the decoding of client behaviors.
 */
public class BaseHtmlRenderer extends BaseRenderer
{
    /**
     * Request parameter naming the client behavior event of an ajax request.
     */
    public static final String PARAM_BEHAVIOR_EVENT = "javax.faces.behavior.event";

    /**
     * Request parameter naming the client id of the source of an ajax request.
     */
    public static final String PARAM_SOURCE = "javax.faces.source";

    /**
     * Names of the pass-through attributes whose values are always written as text: converted
     * with toString() and escaped by the response writer, never handed on as raw objects.
     */
    protected Set<String> escapedAttributes = new HashSet<String>();

    /**
     * @return the attributes of the component, as seen by this renderer
     */
    protected Map<String, Object> getComponentAttributes(FacesContext context, UIComponent component)
    {
        // writeCSSClasses and the escaped path of writeAttributes read attributes through this
        // method, so an override changes what both of them see.
        return component.getAttributes();
    }

    /**
     * @see BaseRenderer#writeAttributes(FacesContext, UIComponent, String[], String[])
     */
    @Override
    protected void writeAttributes(FacesContext context, UIComponent component, String[] componentAttributes,
        String[] elementAttributes) throws IOException
    {
        // With no escaped attributes, the base implementation handles the whole call.
        if (escapedAttributes.isEmpty())
        {
            super.writeAttributes(context, component, componentAttributes, elementAttributes);
            return;
        }
        ResponseWriter writer = context.getResponseWriter();
        Map<String, Object> attributes = getComponentAttributes(context, component);
        // A null elementAttributes gives each element attribute its component attribute's name.
        // Otherwise the two arrays are paired by index, so elementAttributes must be at least as
        // long as componentAttributes.
        if (elementAttributes == null)
        {
            elementAttributes = componentAttributes;
        }
        for (int i = 0; i < componentAttributes.length; i++)
        {
            Object value = attributes.get(componentAttributes[i]);
            // Null values are skipped, so no empty attribute is written for them.
            if (value != null)
            {
                if (escapedAttributes.contains(componentAttributes[i]))
                {
                    value = value.toString();
                }
                writer.writeAttribute(elementAttributes[i], value, null);
            }
        }
    }

    /**
     * Writes the "class" attribute from the component's styleClass.
     */
    protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException
    {
        Object styleClass = getComponentAttributes(context, component).get("styleClass");
        if (styleClass != null)
        {
            context.getResponseWriter().writeAttribute("class", styleClass, null);
        }
    }

    /**
     * Writes the "model" attribute: the name of the client side model function declared by the
     * {@link ClientSideModel} annotation of this renderer (or of its nearest annotated super class).
     * Nothing is written when there is none.
     */
    protected void writeModelAttribute(FacesContext context, UIComponent component) throws IOException
    {
        String function = getModelFunction();
        if (function != null)
        {
            context.getResponseWriter().writeAttribute("model", function, null);
        }
    }

    /**
     * @return the client side model function of this renderer, or null
     */
    protected String getModelFunction()
    {
        // Walks from the runtime class up to Object. The first annotation with a non-empty
        // function wins, so an annotation with an empty function on a subclass falls through to
        // its super classes.
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass())
        {
            ClientSideModel model = c.getAnnotation(ClientSideModel.class);
            if (model != null && model.function().length() > 0)
            {
                return model.function();
            }
        }
        return null;
    }

    /**
     * Decodes the client behaviors of the component registered for the event of this request, when
     * the component is the source of the request.
     *
     * @return the client id of the request's source when the component has behaviors for the
     *         request's event, else null
     */
    protected String decodeBehaviors(FacesContext context, UIComponent component)
    {
        // Returns null early when the component can hold no behaviors or has none, when the
        // request names no event, or when no behavior is registered for that event.
        if (!(component instanceof ClientBehaviorHolder))
        {
            return null;
        }
        Map<String, List<ClientBehavior>> behaviors = ((ClientBehaviorHolder) component).getClientBehaviors();
        if (behaviors.isEmpty())
        {
            return null;
        }
        Map<String, String> params = context.getExternalContext().getRequestParameterMap();
        String event = params.get(PARAM_BEHAVIOR_EVENT);
        if (event == null)
        {
            return null;
        }
        List<ClientBehavior> forEvent = behaviors.get(event);
        if (forEvent == null || forEvent.isEmpty())
        {
            return null;
        }
        // The source is returned even when it names another component or is null. The behaviors
        // are decoded only when the source equals this component's client id.
        String source = params.get(PARAM_SOURCE);
        if (source != null && source.equals(component.getClientId(context)))
        {
            for (ClientBehavior behavior : forEvent)
            {
                behavior.decode(context, component);
            }
        }
        return source;
    }
}
