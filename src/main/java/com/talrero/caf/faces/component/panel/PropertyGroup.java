package com.talrero.caf.faces.component.panel;

import com.talrero.caf.faces.component.ComponentAttributes;

import java.util.Map;

import javax.faces.component.UIPanel;

/**
 * 
 * JSF
 * 
 * This component is rendered using the "com.talrero.caf.faces.panel.PropertyGroup"
 * renderer by default.
 * 
 * JSF Attributes
 * 
 * <pre>
 *  &lt;caf:property-group
 *      // Common for all types of panels --------------------------------------
 *      id=&quot;id&quot;
 *      binding=&quot;managedBeanProperty&quot;
 *      styleClass=&quot;panelStyleClass&quot;
 *      style=&quot;panelStyle&quot;
 *      rendered=&quot;true(default)|false&quot;
 *      dir=&quot;LTR(default)|RTL&quot;
 *      lang=&quot;localeCode&quot;
 *      
 *      // Properties ---------------------------------------------------------
 *      title=&quot;text&quot; <I>(optional)</I>
 *  /&gt;
 * </pre>
 * 
 * JSF Attribute Detail
 * 
 * <b>id</b> An identifier for the component, optionally used for non-faces
 * specific scripting and associating a <code>UIComponent</code> instance with a
 * validator or manage bean. This must be a valid identifier according to the
 * specification for an Unified Expression Language identifier.
 * 
 * <b>binding</b> A value expression that will reference a bean property of type
 * <code>javax.faces.component.UIComponent</code>. The component will be bound
 * during the JSF render response phase and when set to a bean property, will
 * permit direct component access from other component actions.
 * 
 * <b>styleClass</b> A stylesheet class name for the element.
 * 
 * <b>style</b> Inline style(s) for the element.
 * 
 * <b>title</b> Title is used in ways which are renderer specific. For the
 * aggregate property (un-named) renderer, title is used in the &lt;caption&gt;
 * html element.
 * 
 * <b>dir</b> ltr|rtl
 * 
 * <b>lang</b> Language code.
 * 
 */
public class PropertyGroup extends UIPanel
{

    /** See {@link PropertyGroup} */
    public static final String TYPE = "com.talrero.caf.faces.panel.PropertyGroup";

    /**
     * Created on first use and kept for the life of this instance. Not thread-safe, which matches
     * per-request component use.
     */
    private ComponentAttributes attributes = null;

    /**
     * Default constructor.
     */
    public PropertyGroup()
    {
        setRendererType(TYPE);
    }

    /**
     * See {@link javax.faces.component.UIComponent#getAttributes()}
     */
    @Override
    public Map<String, Object> getAttributes()
    {

        if (attributes == null)
        {
            // Replaces the default attribute map with ComponentAttributes for this component. The
            // same instance is returned on every later call.
            attributes = new ComponentAttributes(this);
        }

        return attributes;
    }

}
