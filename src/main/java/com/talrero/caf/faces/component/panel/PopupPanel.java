package com.talrero.caf.faces.component.panel;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.el.ValueBinding;

/**
 * Confluence content
 * 
 * <pre>
 * Example:<br/>
 * {caf-panel}
 *     Help text.
 *     {caf-panel}
 *          Hover over me.
 *     {caf-panel}
 *     {caf-panel-popup:hover=<id>}Popup shown while hover text hovered.{caf-panel-popup} |
 *     {caf-panel-popup:click=<id>}Popup hidden when popup closed.{caf-panel-popup}
 * {caf-panel}
 *   
 *      Help text.
 *      {caf-panel}
 *          Click me.
 *      {caf-panel}
 *      {caf-panel-popup:for=<id>:position=right}Click to close.{caf-panel-popup}
 * {caf-panel}
 * </pre>
 * 
 * The optional popup can be placed anywhere in the view. By default, it is
 * rendered below the element that displays it but this can be changed with the
 * "position" attribute. If the popup is a child of a component that is rendered
 * using an absolute or relative position, the same position values should be
 * used for the popup here.
 * 
 * JSF
 * 
 * This component is rendered using the "com.talrero.caf.faces.panel.PopupPanel"
 * renderer. See {@link #setClick(String) getClick()}
 * 
 * Showing and hiding the popup uses an animation effect which can be changed
 * with the {@link #getHideEffect() hideEffect}, {@link #getHideEffectOptions()
 * hideEffectOptions}, {@link #getShowEffect() showEffect} and
 * {@link #getShowEffectOptions() showEffectOptions} properties. Note that an
 * event can be assigned to automatically close the popup, for example with the
 * {@link #isCloseOnClick() closeOnClick} property. Also, note that while a
 * PopupPanel does not have to be absolute or relative positioned, an absolute
 * or relative position can also be set (similar to the OverlayPanel and/or a
 * CSS style).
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
 *      click=&quot;clickComponentId&quot;
 *      forRightClick=&quot;rightClickComponentId&quot;
 *      hover=&quot;hoverComponentId&quot;
 *      position=&quot;top|right|bottom(default)|left&quot;
 *      close=&quot;true|false(default)&quot;
 *      closeOnClick=&quot;true|false(default)&quot;
 *      hideEffect=&quot;scritpulous.effect.name&quot;  
 *      hideEffectOptions=&quot;scritpulous.effect.options&quot;
 *      showEffect=&quot;scritpulous.effect.name&quot;  
 *      showEffectOptions=&quot;scritpulous.effect.options&quot;  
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
 * <b>dir</b> An alternative way (with "ltr"|"rtl")to set directionality and
 * can be used instead of style="direction: rtl" etc. (for Section 508
 * compliance, to avoid using "style=" etc.).
 * 
 * <b>lang</b> An alternative way (language code) to set locale and can be used
 * instead of style="lang=" etc. (for Section 508 compliance, to avoid using
 * "style=" etc.).
 * 
 * <b>click</b> <i>optional</i> The ID of the server side component used to show
 * the popup. See {@link #setClick(String)}.
 * 
 * <b>forRightClick</b> <i>optional</i> The ID of the server side component
 * where a right-click prevents normal browser right-click behavior and shows
 * this popup instead.
 * 
 * <b>hover</b> <i>optional</i> The ID of the server side component used to show
 * the popup while the mouse is hovering over it and the popup becomes hidden
 * when the mouse moves off this component.
 * <p>
 * If both the <i>click</i> and <i>hover</i> attributes are used to reference
 * two different components (i.e. both are not null), then the popup is shown
 * over the click component while the mouse is hovering over the hover component
 * and then the popup is rendered inline after the popup component (the click
 * component) when the popup is clicked (so it stays open after the mouse is
 * moved off the hover component).
 * 
 * <b>position</b> <i>optional</i> style="top | right | bottom(default) | left"
 * the orientation of the popup.
 * 
 * <b>close</b> <i>optional</i> boolean (false) Controls the close button of
 * the pop-up. See {@link #setClose(boolean)}.
 * 
 * <b>closeOnClick</b> <i>optional</i> boolean (false) Whether
 * clicking on the popup should close the popup.
 * 
 * <b>hideEffect</b> <i>optional</i> The scriptaculous effects name for hiding
 * this popup. See {@link #getHideEffect() hideEffect}.
 * 
 * <b>hideEffectOptions</b> <i>optional</i> the scriptaculous hide effect
 * options. See {@link #getHideEffectOptions() hideEffectOptions}.
 * 
 * <b>showEffect</b> <i>optional</i> The scriptaculous effects name for showing
 * this popup. See {@link #getShowEffect() showEffect}.
 * 
 * <b>showEffectOptions</b> <i>optional</i> the scriptaculous show effect
 * options. See {@link #getShowEffectOptions() showEffectOptions}.
 * 
 */
public class PopupPanel
        extends UIPanel
{

    /** See {@link PopupPanel} */
    public static final String TYPE = "com.talrero.caf.faces.panel.PopupPanel";

    /**
     * Property names used as StateHelper keys; renaming a constant changes the attribute name it
     * stores and the name that value expressions bind to.
     */
    enum PropertyKeys
    {
        click, forRightClick, hover, position, close, closeOnClick, hideEffect, hideEffectOptions, showEffect, showEffectOptions
    }

    /**
     * Default constructor.
     */
    public PopupPanel()
    {
        // The renderer type is the same string as TYPE, so a subclass must call setRendererType
        // again to pick its own renderer, as Tooltip does.
        setRendererType(TYPE);
    }

    /**
     * Get the 'for' component.
     * @return the <code>click</code> component.
     */
    public UIComponent getForComponent()
    {
        // "for" is an alias of "click" in this class, so the for component is the click component.
        // Tooltip overrides this method to return the hover component.
        return getClickComponent();
    }

    /**
     * Get the hover component.
     * @return the hover component which this Popup is for.
     */
    public UIComponent getHoverComponent()
    {
        // A null or empty id means no hover target, so no lookup is done and null is returned.
        String hover = getHover();
        if (ConvertUtils.isEmpty(hover))
        {
            return null;
        }
        else
        {
            // The id is resolved relative to this component, so the same id can find different
            // components depending on where the popup sits in the view.
            return ComponentUtils.findComponent(getFacesContext(), this, hover);
        }
    }

    /**
     * Get the click component.
     * @return the click component which this Popup is for.
     */
    public UIComponent getClickComponent()
    {
        // Same rule as the hover lookup: no click id gives null, and otherwise the id is resolved
        // from this component's position in the tree.
        String click = getClick();

        if (ConvertUtils.isEmpty(click))
        {
            return null;
        }
        else
        {
            return ComponentUtils.findComponent(getFacesContext(), this, click);
        }
    }

    /**
     * Get the forRightClick component.
     * @return the right click component which this Popup is for.
     */
    public UIComponent getForRightClickComponent()
    {
        // Same rule as the other lookups: no right-click id gives null without a lookup.
        String rightClick = getForRightClick();
        if (ConvertUtils.isEmpty(rightClick))
        {
            return null;
        }
        else
        {
            return ComponentUtils
                    .findComponent(getFacesContext(), this, rightClick);
        }
    }

    /**
     * <p>
     * <em>Override</em> to support old-style &quot;for&quot; attribute.
     * </p>
     * @see javax.faces.component.UIComponentBase#setValueBinding(java.lang.String,
     *      javax.faces.el.ValueBinding)
     */
    @Deprecated
    @Override
    public void setValueBinding(String name, ValueBinding binding)
    {

        // A binding on "for" is stored under "click", so getClick evaluates it. A binding left
        // under "for" would be read by nothing in this class.
        if ("for".equals(name))
        {
            // support old-style 'for' attribute.
            name = PropertyKeys.click.toString();
        }

        super.setValueBinding(name, binding);
    }

    /**
     * <p>
     * <em>Override</em> to support old-style &quot;for&quot; attribute.
     * </p>
     * @see javax.faces.component.UIComponentBase#setValueExpression(java.lang.String,
     *      javax.el.ValueExpression)
     */
    @Override
    public void setValueExpression(String name, ValueExpression expression)
    {

        // Same remapping as setValueBinding, for the EL API. Both paths must stay in step, or
        // "for" acts differently depending on which API the tag handler uses.
        if ("for".equals(name))
        {
            // support old-style 'for' attribute.
            name = PropertyKeys.click.toString();
        }

        super.setValueExpression(name, expression);
    }

    /**
     * Same as the {@link #getClick() click} property.
     * @see PopupPanel#getClick()
     */
    public String getFor()
    {
        // Subclasses may rebind "for" to a different property. Tooltip maps it to hover, so
        // callers should not assume getFor equals getClick.
        return getClick();
    }

    /**
     * Same as the {@link #setClick(String) click} property.
     * @see PopupPanel#setClick(String)
     */
    public void setFor(String _for)
    {
        setClick(_for);
    }

    /**
     * <b>click</b>
     * <p>
     * This is the ID of the component that displays the popup when clicked.
     * This can reference a UIComponent.
     * </p>
     * <p>
     * The default is null, which means no click-popup is provided.
     * </p>
     */
    public String getClick()
    {
        // The state helper evaluates a bound value expression when no literal is stored, so this
        // can return a different id on each request.
        return (String) getStateHelper().eval(PropertyKeys.click, null);
    }

    /**
     * @see PopupPanel#getClick()
     */
    public void setClick(String click)
    {
        getStateHelper().put(PropertyKeys.click, click);
    }

    /**
     * <b>forRightClick</b>
     * <p>
     * This is the ID of the component that displays the popup context menu when
     * the browser uses a right-click.
     * </p>
     * <p>
     * Overrides the default context menu. This can reference a UIComponent. The
     * default is null, which means no click-context-menu is provided.
     * </p>
     */
    public String getForRightClick()
    {
        return (String) getStateHelper().eval(PropertyKeys.forRightClick, null);
    }

    /**
     * @see PopupPanel#getForRightClick()
     */
    public void setForRightClick(String _for)
    {
        getStateHelper().put(PropertyKeys.forRightClick, _for);
    }

    /**
     * <b>hover</b>
     * <p>
     * This is the ID of the component used to show the popup while it is being
     * hovered.
     * </p>
     * <p>
     * This can reference a UIComponent. The default is null, which means no
     * hover-popup is provided. Be careful not to use both the
     * <code>for/click</code> and <code>hover</code> properties for the same
     * component.
     * </p>
     */
    public String getHover()
    {
        return (String) getStateHelper().eval(PropertyKeys.hover, null);
    }

    /**
     * @see PopupPanel#getHover()
     */
    public void setHover(String hover)
    {
        getStateHelper().put(PropertyKeys.hover, hover);
    }

    /**
     * <b>position</b>
     * <p>
     * This is the orientation of the popup. Must be one of: &quot;top&quot;,
     * &quot;right&quot;, &quot;bottom&quot; or &quot;left&quot;.
     * </p>
     * <p>
     * If this is not set, &quot;bottom&quot; will be used.
     * </p>
     */
    public String getPosition()
    {
        // "bottom" is used only when nothing is set. An unknown value is returned as it is, and
        // the effect getters then treat it as bottom.
        return (String) getStateHelper().eval(PropertyKeys.position, "bottom");
    }

    /**
     * @see PopupPanel#getPosition()
     */
    public void setPosition(String position)
    {
        getStateHelper().put(PropertyKeys.position, position);
    }

    /**
     * <b>close</b>
     * <p>
     * Controls the 'close' button (X) of "click" and click context
     * (forRightClick) popups. The default is false.
     * </p>
     */
    public boolean isClose()
    {
        // The unboxing cast needs a non-null result. A binding that evaluates to null would throw
        // a NullPointerException here.
        return (Boolean) getStateHelper().eval(PropertyKeys.close, Boolean.FALSE);
    }

    /**
     * @see PopupPanel#isClose()
     */
    public void setClose(boolean close)
    {
        getStateHelper().put(PropertyKeys.close, close);
    }

    /**
     * <b>closeOnClick</b>
     * <p>
     * When true, clicking on the popup will close the popup. The default is
     * false.
     * </p>
     */
    public boolean isCloseOnClick()
    {
        // Same unboxing rule as isClose: a null result from a binding throws.
        return (Boolean) getStateHelper().eval(PropertyKeys.closeOnClick, Boolean.FALSE);
    }

    /**
     * @see PopupPanel#isCloseOnClick()
     */
    public void setCloseOnClick(boolean closeOnClick)
    {
        getStateHelper().put(PropertyKeys.closeOnClick, closeOnClick);
    }

    /**
     * <b>hideEffect</b>
     * <p>
     * hideEffect="Effect.CAF.SlideClose.Bottom"
     * </p>
     * <p>
     * The scriptaculous effects name for hiding this popup. This can be any
     * form of name().
     * </p>
     * <p>
     * If this is not set, the hide effect is determined from the
     * {@link #getPosition() position} property: left will close directly left;
     * top will close directly up; right will close directly right; bottom will
     * close directly down.
     * </p>
     */
    public String getHideEffect()
    {
        String fx = (String) getStateHelper().eval(PropertyKeys.hideEffect, null);
        // An empty string counts as unset, so hideEffect="" still gets the position-based default
        // rather than no effect.
        if (fx == null || fx.length() < 1)
        {
            String position = getPosition();
            if ("left".equals(position))
            {
                fx = "Effect.CAF.SlideClose.Left";
            }
            else if ("top".equals(position))
            {
                fx = "Effect.CAF.SlideClose.Top";
            }
            else if ("right".equals(position))
            {
                fx = "Effect.CAF.SlideClose.Right";
            }
            else
            {
                // Any position other than left, top or right, including bottom, null or a
                // misspelled value, falls through to the bottom effect.
                fx = "Effect.CAF.SlideClose.Bottom";
            }
        }

        return fx;
    }

    /**
     * @see PopupPanel#getHideEffect()
     */
    public void setHideEffect(String hideEffect)
    {
        getStateHelper().put(PropertyKeys.hideEffect, hideEffect);
    }

    /**
     * <b>hideEffectOptions</b>
     * <p>
     * The scriptaculous hide effect options.
     * </p>
     */
    public String getHideEffectOptions()
    {
        return (String) getStateHelper().eval(PropertyKeys.hideEffectOptions, null);
    }

    /**
     * @see PopupPanel#getHideEffectOptions()
     */
    public void setHideEffectOptions(String hideEffectOptions)
    {
        getStateHelper().put(PropertyKeys.hideEffectOptions, hideEffectOptions);
    }

    /**
     * <b>showEffect</b>
     * <p>
     * The scriptaculous effects name for showing this popup. This can be any
     * form of name().
     * </p>
     * <p>
     * If this is not set, the show effect is determined from the
     * {@link #getPosition() position} property: left, top, right and bottom
     * use the matching Effect.CAF.SlideOpen effect.
     * </p>
     */
    public String getShowEffect()
    {
        String fx = (String) getStateHelper().eval(PropertyKeys.showEffect, null);
        // An empty string counts as unset, the same as in getHideEffect.
        if (fx == null || fx.length() < 1)
        {
            String position = getPosition();
            if ("left".equals(position))
            {
                fx = "Effect.CAF.SlideOpen.Left";
            }
            else if ("top".equals(position))
            {
                fx = "Effect.CAF.SlideOpen.Top";
            }
            else if ("right".equals(position))
            {
                fx = "Effect.CAF.SlideOpen.Right";
            }
            else
            {
                // Any position other than left, top or right, including bottom, null or a
                // misspelled value, falls through to the bottom effect.
                fx = "Effect.CAF.SlideOpen.Bottom";
            }
        }
        return fx;
    }

    /**
     * @see PopupPanel#getShowEffect()
     */
    public void setShowEffect(String showEffect)
    {
        getStateHelper().put(PropertyKeys.showEffect, showEffect);
    }

    /**
     * <b>showEffectOptions</b>
     * <p>
     * showEffectOptions="transition:function(x){return Effect.Transitions.CAF.delayOneHalf(x);}"
     * </p>
     * <p>
     * The scriptaculous show effect options.
     * </p>
     */
    public String getShowEffectOptions()
    {
        return (String) getStateHelper().eval(PropertyKeys.showEffectOptions, null);
    }

    /**
     * @see PopupPanel#getShowEffectOptions()
     */
    public void setShowEffectOptions(String showEffectOptions)
    {
        getStateHelper().put(PropertyKeys.showEffectOptions, showEffectOptions);
    }
}
