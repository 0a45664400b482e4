package com.talrero.caf.faces.component.panel;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.el.ValueBinding;

/**
 * Confluence content
 * 
 * <pre>
 * Example:<br/>
 * This content must be enclosed in row-panel, titled-panel-row, inside bin-panel...  
 * {caf-tooltip :for="user" :position="top" :close="false"}User name "sample_user" already exists.{caf-tooltip}|         
 * {caf-inputText id="user" value="#{pc_Signup.fields1.userName}}
 * </pre>
 * 
 * Note: all popups can be shown as tool-tips when the close button is hidden
 * and only one popup can display. This "tool-tip" form of the popup panel has
 * the following default settings:<br/>
 * 
 * <pre>
 * close=    true    hide without the effect of sliding closed
 * hover=    null    set with the 'for' property (the same value)
 * </pre>
 * 
 * JSF
 * 
 * This component is rendered using the "com.talrero.caf.faces.panel.Tooltip"
 * renderer by default.
 * 
 * JSF Attributes
 * 
 * <pre>
 *  &lt;caf:popup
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
 *      for=&quot;hoverComponentId&quot; <I>(required)</I><BR/>
 *      position=&quot;top|right|bottom(default)|left&quot; <I>(optional)</I><br/>
 *      close=&quot;true(default)|false&quot; <I>(optional)</I><br/>
 *      hideEffect=&quot;Effect.Fade&quot; <I>(optional)</I><br/>
 *      hideEffectOptions=&quot;duration:0.5&quot; <I>(optional)</I><br/>
 *      showEffect=&quot;Effect.Appear&quot; <I>(optional)</I><br/>
 *      showEffectOptions=&quot;duration:1.0, transition: function(x){return Effect.Transitions.CAF.delayOneHalf(x);}&quot; <I>(optional)</I><br/>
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
 * <b>styleClass</b> A stylesheet class name for the element that shows the
 * pop-up when clicked.
 * 
 * <b>style</b> Inline style(s) for the element that shows the pop-up when
 * clicked.
 * 
 * <b>title</b> Used for tooltip.
 * 
 * <b>rendered</b> If false, then the component will not be rendered.
 * 
 * <b>dir</b> An alternative way (ltr|rtl) to set directionality and can be used
 * instead of {@code style="direction: rtl"} etc. (for Section 508 compliance,
 * to avoid using "style=" etc.).
 * 
 * <b>lang</b> An alternative way (language code) to set locale and can be used
 * instead of {@code style="lang="} etc. (for Section 508 compliance, to avoid
 * using "style=" etc.).
 * 
 * <b>for</b> <i>required</i> The ID of the server side component used to show
 * the popup while hovering over it.
 * 
 * <b>position</b> <i>optional</i> the orientation of the popup.
 * 
 * <b>close</b> <i>optional</i> boolean (true) Controls the close button of the
 * pop-up. See {@link #setClose(boolean)}.
 * 
 * <b>hideEffect</b> <i>optional</i> The scriptaculous effects name for hiding
 * this popup.
 * 
 * <b>hideEffectOptions</b> <i>optional</i> the scriptaculous hide effect
 * options.
 * 
 * <b>showEffect</b> <i>optional</i> The scriptaculous effects name for showing
 * this popup.
 * 
 * <b>showEffectOptions</b> <i>optional</i> the scriptaculous show effect
 * options.
 * 
 */
public class Tooltip extends PopupPanel
{
    /** See {@link Tooltip} */
    public static final String TYPE = "com.talrero.caf.faces.panel.Tooltip";

    /**
     * Default constructor.
     */
    public Tooltip()
    {
        setRendererType(TYPE);
    }

    /**
     * <p>
     * <em>Override</em> to support "for" attribute.
     * </p>
     * @see javax.faces.component.UIComponentBase#setValueBinding(java.lang.String,
     *      javax.faces.el.ValueBinding)
     */
    @Deprecated
    @Override
    public void setValueBinding(String name, ValueBinding binding)
    {

        if ("for".equals(name))
        {
            // In a Tooltip, "for" binds to hover, not to click as in PopupPanel, so a tooltip
            // shows on hover of the target.
            name = PopupPanel.PropertyKeys.hover.toString();
        }

        super.setValueBinding(name, binding);
    }

    /**
     * <p>
     * <em>Override</em> to support "for" attribute.
     * </p>
     * @see javax.faces.component.UIComponentBase#setValueExpression(java.lang.String,
     *      javax.el.ValueExpression)
     */
    @Override
    public void setValueExpression(String name, ValueExpression expression)
    {

        if ("for".equals(name))
        {
            // Same "for"-to-hover remapping as setValueBinding, for the EL API.
            name = PopupPanel.PropertyKeys.hover.toString();
        }

        super.setValueExpression(name, expression);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip component behavior.
     * </p>
     * @see com.talrero.caf.faces.component.panel.PopupPanel#getForComponent()
     */
    @Override
    public UIComponent getForComponent()
    {
        // "for" sets hover in a Tooltip, so the for component is the hover component.
        return getHoverComponent();
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip component behavior.
     * </p>
     * @see com.talrero.caf.faces.component.panel.PopupPanel#getFor()
     */
    @Override
    public String getFor()
    {
        return getHover();
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip component behavior.
     * </p>
     * @see com.talrero.caf.faces.component.panel.PopupPanel#setFor(java.lang.String)
     */
    @Override
    public void setFor(String _for)
    {
        setHover(_for);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip default behavior.
     * </p>
     * @see com.talrero.caf.faces.component.panel.PopupPanel#isClose()
     */
    @Override
    public boolean isClose()
    {
        // Same key as PopupPanel, but the default is TRUE. A binding that evaluates to null throws
        // on unboxing.
        return (Boolean) getStateHelper().eval(PopupPanel.PropertyKeys.close, Boolean.TRUE);
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip default behavior.
     * </p>
     * @see PopupPanel#getHideEffect()
     */
    @Override
    public String getHideEffect()
    {
        // A fixed default replaces the position-based one. An empty string is returned as it is
        // and is not replaced by the default.
        return (String) getStateHelper().eval(PopupPanel.PropertyKeys.hideEffect, "Effect.Fade");
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip default behavior.
     * </p>
     * @see PopupPanel#getHideEffectOptions()
     */
    @Override
    public String getHideEffectOptions()
    {
        return (String) getStateHelper().eval(PopupPanel.PropertyKeys.hideEffectOptions, "duration:0.5");
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip default behavior.
     * </p>
     * @see PopupPanel#getShowEffect()
     */
    @Override
    public String getShowEffect()
    {
        return (String) getStateHelper().eval(PopupPanel.PropertyKeys.showEffect, "Effect.Appear");
    }

    /**
     * {@inheritDoc}
     * <p>
     * <em>Override</em> for tooltip default behavior.
     * </p>
     * @see PopupPanel#getShowEffectOptions()
     */
    @Override
    public String getShowEffectOptions()
    {

        // The key resolves to PopupPanel.PropertyKeys through inheritance, the same key that the
        // other getters name explicitly.
        return (String) getStateHelper().eval(PropertyKeys.showEffectOptions,
                "duration:1.0, transition:function(x){return Effect.Transitions.CAF.delayOneHalf(x);}");
    }

}
