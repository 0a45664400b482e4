package com.talrero.caf.faces.component.panel;

import javax.faces.component.UIPanel;

/**
 * Confluence content
 * 
 * <pre>
 * Example:<br/>
 * {caf-panel-column-block} {caf-panel-property-line} {caf-panel-field-label
 * :for="button"} {caf-panel-property-field} {caf-button id="button"
 * :action="#{caf:test.setProperty}" :updateTargets="group message"
 * value="Some Property"} {caf-panel-property-field} {caf-panel-property-line}
 * {caf-property-group id="group"} ....property fields, etc. ....property
 * fields, etc. ....property fields, etc.
 * ....{caf-panel-property-submit}{caf-submit}{caf-panel-property-submit}
 * ....{caf-panel-property-submit}{caf-cancel}{caf-panel-property-submit} {caf-
 * property-group} {caf-message id="message" :for="button"}
 * {caf-panel-column-block}
 * </pre>
 * 
 * JSF
 * 
 * This component is rendered using the
 * "com.talrero.caf.faces.panel.PropertySubmit" renderer by default.
 * 
 * JSF Attributes
 * 
 * <pre>
 * &lt;caf:property-submit
 * 
 * // Common for all types of components
 * ---------------------------------- id="id" binding="managedBeanProperty"
 * styleClass="componentStyleClass" style="componentStyle" dir="LTR(default)|RTL"
 * lang="localeCode" rendered="true(default)|false"
 * 
 * /&gt;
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
 * <b>dir</b> ltr|rtl
 * 
 * <b>lang</b> Language code.
 * 
 * <b>rendered</b> If false, then the component will not be rendered.
 */
public class PropertySubmit extends UIPanel
{
    /** See {@link PropertySubmit} */
    public static final String TYPE = "com.talrero.caf.faces.panel.PropertySubmit";

    /**
     * Default constructor.
     */
    public PropertySubmit()
    {
        // Only sets its own renderer type; all the behaviour of the component comes from UIPanel
        // and that renderer.
        setRendererType(TYPE);
    }
}
