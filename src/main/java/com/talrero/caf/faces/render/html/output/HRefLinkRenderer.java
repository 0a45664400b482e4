package com.talrero.caf.faces.render.html.output;

import java.lang.reflect.Method;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * <p>
 * This class is a variant renderer for the <code>caf:link</code> tag.
 * It inspects the <code>href</code> facet on the component, 
 * and if found, renders a link using the value from the referenced
 * object.
 * </p>
 * 
 */
public class HRefLinkRenderer
    extends OutputLinkRenderer
{
    // ------------------------------------------------ Protected Methods



    /**
     * Get the value of the component. This delegates to the
     * component's <code>href</code> facet if available and rendered.
     * 
     * @see OutputLinkRenderer#getValue(FacesContext, UIComponent)
     */
    @Override
    protected Object getValue(FacesContext context,
                              UIComponent component)
    {
        // by default, setup return value
        Object retValue = null;


        // retrieve the href facet
        UIComponent comp = component.getFacet("href");


        // retrieve the facet's value if there is one
        if (comp != null && comp.isRendered())
        {
            // The value is read reflectively, so any facet class with a public no-argument
            // getValue works, whether or not it implements ValueHolder.
            try
            {
                // according to the specs, the getValue() method should
                // definitely exist on any ValueHolder
                Method valueMethod = comp.getClass().getMethod("getValue",
                                                               (Class[])null);
                // Any failure, including an exception thrown by getValue itself, is swallowed, and
                // the code falls back to the component's own value.
                if (valueMethod != null)
                    retValue = valueMethod.invoke(comp, (Object[])null);
            }
            catch(NoSuchMethodException nsme)
            {
                // ignore exceptions, as this indicates that the object we have
                // does not in fact implement ValueHolder
            }
            catch(Exception ex)
            {
                // ignore other exceptions as well
            }
        }

        
        // render the uiComponent as the default
        if (retValue == null)
        {
            // use the parent to retrieve the value
            retValue = super.getValue(context, component);
        }

        
        // finished; return the value
        return retValue;
    }
}
