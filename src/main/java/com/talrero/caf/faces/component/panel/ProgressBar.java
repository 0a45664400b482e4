package com.talrero.caf.faces.component.panel;

/**
 * Confluence content
 * 
 * <pre>
 * Optional Example:<br/>
 * {caf-progress }
 *     {caf-progress-bar:percentComplete=#{mb.percentComplete}}{caf-progress-bar}
 * {caf-progress}
 * </pre>
 * 
 * JSF
 * 
 * This component is rendered using the "com.talrero.caf.faces.panel.ProgressBar"
 * renderer by default.
 * 
 * JSF Attributes
 * 
 * <pre>
 *  &lt;caf:progress-bar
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
 *      workMessage=&quot;String&quot; <I>(optional)</I><BR/>
 *      showWorkMessage=&quot;Boolean&quot; <I>(optional)</I>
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
 * <b>percentComplete</b> See {@link #setPercentComplete(Integer) }.
 * 
 * <b>workMessage</b> See {@link #setWorkMessage(String) }.
 * 
 * <b>showWorkMessage</b> See {@link #setShowWorkMessage(Boolean) }.
 * 
 */
public class ProgressBar extends BaseHideablePanel
{
    /** serialVersionUID */
    private static final long serialVersionUID = 744399261820665749L;

    /** See {@link ProgressBar} */
    public static final String TYPE = "com.talrero.caf.faces.panel.ProgressBar";

    /**
     * Property names used as StateHelper keys; renaming a constant changes the attribute name.
     */
    enum PropertyKeys
    {
        showWorkMessage, percentComplete, workMessage;
    }

    /**
     * Default constructor.
     */
    public ProgressBar()
    {
        setRendererType(TYPE);
    }

    /**
     * <b>percentComplete</b>
     * <p>
     * The <i>percentage</i> of work completed. Values below 0 give 0, values
     * greater than 100 give 100.
     * </p>
     * <p>
     * The default is 0.
     * </p>
     * @return the percent complete (never null)
     */
    public Integer getPercentComplete()
    {
        // Any Number is accepted, so a Long or Double from a binding works. The fractional part is
        // dropped by intValue, for example 42.9 gives 42.
        Number value = (Number) getStateHelper().eval(PropertyKeys.percentComplete, null);

        if (value == null)
        {
            // An unset value, or a binding that evaluates to null, gives 0, so callers never
            // receive null.
            return 0;
        }
        else if (value.intValue() < 0)
        {
            return Integer.valueOf(0);
        }
        else if (value.intValue() > 100)
        {
            // The range is clamped to 0..100. For example, -5 gives 0 and 250 gives 100.
            return Integer.valueOf(100);
        }

        return value.intValue();
    }

    /**
     * @see ProgressBar#getPercentComplete()
     */
    public void setPercentComplete(Integer percentComplete)
    {
        getStateHelper().put(PropertyKeys.percentComplete, percentComplete);
    }

    /**
     * <b>workMessage</b>
     * <p>
     * This is the message displayed for the work progress. <BR/>
     * Default null.
     * </p>
     * @return the workMessage or null.
     */
    public String getWorkMessage()
    {
        return (String) getStateHelper().eval(PropertyKeys.workMessage, null);
    }

    /**
     * @see ProgressBar#getWorkMessage()
     */
    public void setWorkMessage(String workMessage)
    {
        getStateHelper().put(PropertyKeys.workMessage, workMessage);
    }

    /**
     * <b>showWorkMessage</b>
     * <p>
     * This determines if the {@link #getWorkMessage() workMessage} is to be
     * displayed or not. <BR/>
     * Default value is <code>true</code> which means the work message is
     * displayed.
     * </p>
     * @return <code>Boolean.TRUE</code> if the work message should be displayed.
     */
    public Boolean getShowWorkMessage()
    {
        // The default is TRUE when unset. A binding that evaluates to null can still return null,
        // since there is no unboxing.
        return (Boolean) getStateHelper().eval(PropertyKeys.showWorkMessage, Boolean.TRUE);
    }

    /**
     * @see ProgressBar#getShowWorkMessage()
     */
    public void setShowWorkMessage(Boolean showWorkMessage)
    {
        getStateHelper().put(PropertyKeys.showWorkMessage, showWorkMessage);
    }
}
