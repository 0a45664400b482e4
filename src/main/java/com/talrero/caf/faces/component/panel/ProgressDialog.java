package com.talrero.caf.faces.component.panel;

/**
 * See {@link ProgressBar}
 * 
 * Extends {@link OverlayPanel} class.
 * 
 * JSF
 * 
 * This component is rendered using the "com.talrero.caf.faces.panel.ProgressDialog"
 * renderer by default.
 * 
 * JSF Attributes
 * 
 * <pre>
 *  &lt;caf:progress-dialog
 *      
 *      // Common for all types of panels --------------------------------------
 *      id=&quot;id&quot;
 *      binding=&quot;managedBeanProperty&quot;
 *      styleClass=&quot;panelStyleClass&quot;
 *      style=&quot;panelStyle&quot;
 *      title=&quot;tooltipTitle&quot;
 *      rendered=&quot;true(default)|false&quot;
 *      dir=&quot;LTR(default)|RTL&quot;
 *      lang=&quot;localeCode&quot;
 *      
 *      // Properties ---------------------------------------------------------
 *      percentComplete=&quot;Integer&quot; <I>(required)</I><BR/>
 *      workMessage=&quot;String&quot; <I>(optional)</I>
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
 * <b>styleClass</b> A stylesheet class name for the element. See
 * {@link #setStyleClass(String) getStyleClass() }.
 * 
 * <b>style</b> Inline style(s) for the element. See
 * {@link #setStyle(String) setStyle() }.
 * 
 * <b>title</b> See {@link #setTitle(String) }.
 * 
 * <b>dir</b> ltr|rtl See {@link #setDir(String) }.
 * 
 * <b>lang</b> Language code. See {@link #setLang(String) }.
 * 
 * <b>percentComplete</b> See {@link ProgressBar#setPercentComplete(Integer) }.
 * 
 * <b>workMessage</b> See {@link ProgressBar#setWorkMessage(String) }.
 * 
 * <b>showWorkMessage</b> See {@link ProgressBar#setShowWorkMessage(Boolean) }.
 * 
 * 
 */
public class ProgressDialog extends OverlayPanel
{

    /** serialVersionUID */
    private static final long serialVersionUID = -3044559956518818491L;

    /** See {@link ProgressDialog} */
    public static final String TYPE = "com.talrero.caf.faces.panel.ProgressDialog";

    /**
     * Default constructor.
     */
    public ProgressDialog()
    {
        // Progress behaviour comes from the renderer; this class only adds its own renderer type
        // on top of OverlayPanel.
        setRendererType(TYPE);
    }
}
