package com.talrero.caf.faces.component.panel;

import com.sun.faces.context.StateContext;
import com.talrero.caf.faces.component.ComponentAttributes;
import com.talrero.caf.faces.component.IDynamicComponent;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIMessage;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;

/**
 * Confluence content
 * 
 * <pre>
 * Example:<br/>
 * {caf-row-panel}
 *     {caf-row-panel-property-line:label="Desc and Link Example"}
 *         {caf-link: value="First Link" viewId="/portal/testprop.jsp"}First Link{caf-link}
 *     {caf-row-panel-property-line}
 *     
 *     {caf-row-panel-property-line:label="Property Field"} 
 *         {caf-attribute-group}
 *           {caf-property-field    :label="'Name:'"
 *                                  :title="'Provide name'"
 *                                  :description="'Provide name: first, last and middle'"} 
 *               {caf-inputtext       :value="#{beanName.fullName}"}
 *           {caf-property-field}
 *                   .                
 *                   .            
 *           {caf-property-field    :label="'Birthdate:'"
 *                                  :title="'Provide date of birth'"} 
 *               {caf-inputtext       :value="#{beanName.birthDate}"}
 *          {caf-SubmitProperty}               
 *       {caf-row-panel-property-line}
 *          
 *       {caf-row-panel-property-line:label="'Address:'"
 *                                    :description="'Provide your address'"} 
 *           {caf-property-field    :leftLabel="'City: '"
 *                                  :rightLabel="'State:'"} 
 *               {caf-inputtext       :value="#{beanName.city}"}
 *               {caf-dropDownList    :value="#{beanName.state}"}
 *                                       ..
 *           {caf-property-field} 
 *       {caf-row-panel-property-line}
 *       
 *   	{caf-row-panel-field-label:value="'Full Name:'"}
 *   	{caf-property-field	:description="'Provide name'"}
 *   		{caf-outputText	:value="#{beanName.name}"}
 *   		{caf-button		:value="'&hellip;'"
 *   						:action="#{test.doEditName}"
 *   						:updateTargets="nameGroup nameMessage"}
 *   	{caf-property-field}
 *      ...
 * {caf-row-panel}       
 * </pre>
 * 
 * JSF
 * 
 * This component is rendered using the "com.talrero.caf.faces.panel.PropertyLine"
 * renderer by default.
 * 
 * A "message" facet is added for the messages of the inputs of this line. See
 * {@link #populateInitialComponents()}.
 * 
 * JSF Attributes
 * 
 * <pre>
 *  &lt;caf:property-line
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
 *      label=&quot;labelText&quot;
 *      description=&quot;text&quot;
 *      parentId=&quot;managedBeanProperty&quot;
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
 * <b>title</b> not used.
 * 
 * <b>dir</b> ltr|rtl
 * 
 * <b>lang</b> Language code.
 * 
 * <b>label</b> See {@link #setLabel(String)}.
 * 
 * <b>description</b> See {@link #setDescription(String)}.
 * 
 * <b>parentId</b> See {@link #setParentId(String)}.
 */
public class PropertyLine extends UIPanel
        implements IDynamicComponent
{
    /** See {@link PropertyLine} */
    public static final String TYPE = "com.talrero.caf.faces.panel.PropertyLine";

    /**
     * Read once when the class loads from a JVM system property. A change needs a restart. Any
     * value other than "true", in any case, means false.
     */
    private static final boolean ONE_INPUT_ONLY = new Boolean(System.getProperty("com.talrero.caf.faces.propertyLine.singleUiInput", "false"));

    private ComponentAttributes attributes = null;

    enum PropertyKeys
    {
        label, description, parentId

    }

    /**
     * Default constructor.
     */
    public PropertyLine()
    {
        setRendererType(TYPE);
    }

    /**
     * <em>Override</em> to provide unique sub-component id.
     * 
     * @see javax.faces.component.UIComponentBase#setId(java.lang.String)
     */
    @Override
    public void setId(String id)
    {
        super.setId(id);

        // Keeps the message facet id in step with this line's id, so the facet is always
        // <id>_message even when the id is set after the facet is created.
        UIComponent component = getFacets().get("message");

        if (component != null)
        {
            // add the '_message' suffix as the component id.
            component.setId(id + "_message");
        }
    }

    /**
     * Cache of the first UIInput found. It is transient, so it is rebuilt after state restore. It
     * is never reset, so children added later are not picked up by this instance.
     */
    protected transient Boolean m_hasFor = null;
    protected transient UIInput m_for = null;

    /**
     * Get the UIInput for this line.
     * @return <code>UIInput</code> or null
     */
    public UIInput getFor()
    {
        // m_hasFor records that the search ran, so a line with no input is not searched again on
        // each call.
        if (m_hasFor == null)
        {
            m_for = getFor(this);
            m_hasFor = (m_for != null) ? Boolean.TRUE : Boolean.FALSE;
        }

        return m_for;
    }

    /**
     * Gets a <code>UIInput</code> component or null.
     * 
     * @param component the component to search. This can be any
     *        <code>UIComponent</code> including <code>UIInput</code> (of
     *        course).
     * @return the UIInput, if any (or null)
     */
    protected UIInput getFor(UIComponent component)
    {
        // Depth-first search in facet-then-child order. Unlike getForAll, it does not skip
        // unrendered components or naming containers, and it ignores the disabled attribute.
        if (component instanceof UIInput)
        {
            return (UIInput) component;
        }

        Iterator<UIComponent> i = component.getFacetsAndChildren();

        while (i.hasNext())
        {
            UIInput input = getFor(i.next());

            if (input != null)
            {
                return input;
            }
        }

        return null;
    }

    /**
     * Cache for getForAll, with the same lifetime rules as m_for. It is never cleared while this
     * instance lives.
     */
    protected transient Boolean m_hasForAll = null;
    protected transient List<UIInput> m_forAll = null;

    /**
     * Get the UIInputs for this line.
     * @return list of <code>UIInput</code>, never null
     */
    public List<UIInput> getForAll()
    {
        if (m_hasForAll == null)
        {
            m_forAll = getForAll(this);
            // getForAll never returns null, so this flag is always TRUE after the first call.
            m_hasForAll = (m_forAll != null) ? Boolean.TRUE : Boolean.FALSE;
        }

        return m_forAll;
    }

    /**
     * Gets the <code>UIInput</code> components suitable for messages.
     * 
     * @param component the component to search. This can be any
     *        <code>UIComponent</code> including <code>UIInput</code> (of
     *        course).
     * @return list of inputs in this component, never null
     */
    protected List<UIInput> getForAll(UIComponent component)
    {
        List<UIInput> listUIInput = new ArrayList<UIInput>();

        // Inputs inside a nested naming container or an unrendered subtree are left out, so their
        // messages are not attached to this line.
        if ((component instanceof UINamingContainer) || !component.isRendered())
        {
            return listUIInput;
        }

        Iterator<UIComponent> i = component.getFacetsAndChildren();

        while (i.hasNext())
        {
            UIComponent childComponent = i.next();

            // A disabled input is not added, and the search then recurses into its facets and
            // children instead.
            if (childComponent instanceof UIInput && isSuitableForMessage((UIInput) childComponent))
            {
                listUIInput.add((UIInput) childComponent);
            }
            else if (childComponent != null)
            {
                listUIInput.addAll(getForAll(childComponent));
            }
            // In single-input mode, the search stops at the first input found among these
            // children.
            if (ONE_INPUT_ONLY && listUIInput.size() > 0)
                break;
        }

        if (ONE_INPUT_ONLY && listUIInput.size() > 1)
        {
            // A single recursive call can return several inputs, so the list is trimmed here to
            // keep at most one.
            return listUIInput.subList(0, 1);
        }

        return listUIInput;
    }

    /**
     * Test if the component is suitable for the message display. For example,
     * disabled components are not suitable for messages.
     * @param component
     * @return true if the component is suitable, false otherwise.
     */
    private boolean isSuitableForMessage(UIInput component)
    {
        // Only the "disabled" attribute, as interpreted by ConvertUtils.isTrue, excludes an input.
        if (ConvertUtils.isTrue(component.getAttributes().get("disabled")))
        {
            return false;
        }

        return true;
    }

    /**
     * <b>label</b>
     * <p>
     * The text label next to or above the field that this line represents.<BR/>
     * Default null meaning no label used.
     * </p>
     * @return the label or null.
     */
    public String getLabel()
    {
        return (String) getStateHelper().eval(PropertyKeys.label, null);
    }

    /**
     * @see PropertyLine#getLabel()
     */
    public void setLabel(String label)
    {
        getStateHelper().put(PropertyKeys.label, label);
    }

    /**
     * <b>description</b>
     * <p>
     * The &quot;mouse-over description&quot; next to the field that this line
     * represents. The description renderer shows of the label that has a mouse
     * over tooltip with this description.<BR/>
     * Default null meaning no description used.
     * </p>
     * @return the description or null.
     */
    public String getDescription()
    {
        return (String) getStateHelper().eval(PropertyKeys.description, null);
    }

    /**
     * @see PropertyLine#getDescription()
     */
    public void setDescription(String description)
    {
        getStateHelper().put(PropertyKeys.description, description);
    }

    /**
     * <b>parentId</b>
     * <p>
     * This is the parent id of the field that this line represents.
     * </p>
     * Default null meaning no parentId used.
     */
    public void setParentId(String parentId)
    {
        getStateHelper().put(PropertyKeys.parentId, parentId);
    }

    /**
     * @see PropertyLine#setParentId(String)
     */
    public String getParentId()
    {
        return (String) getStateHelper().eval(PropertyKeys.parentId, null);
    }

    /**
     * See {@link UIComponent#getAttributes()}
     */
    @Override
    public Map<String, Object> getAttributes()
    {

        if (attributes == null)
        {
            attributes = new ComponentAttributes(this);
        }

        return attributes;
    }

    /**
     * This sets up the "message" facet with a message component.
     */
    @Override
    public void populateInitialComponents()
    {
        if (getFacet("message") == null)
        {
            // View-modification tracking is turned off while the facet is added, so this generated
            // child is not recorded as a dynamic change to the view state.
            StateContext stateCtx = StateContext.getStateContext(FacesContext
                    .getCurrentInstance());

            boolean originalTrackViewModifications = stateCtx
                    .trackViewModifications();
            try
            {
                // The finally block restores the earlier tracking setting even if building the
                // message throws, so later changes are tracked as before.
                stateCtx.setTrackViewModifications(false);
                UIMessage msg = new UIMessage();

                msg.setRendererType("com.talrero.caf.faces.Message");

                Map<String, Object> attrs = msg.getAttributes();

                attrs.put("infoClass", "portlet-msg-info");
                attrs.put("warnClass", "portlet-msg-alert");
                attrs.put("errorClass", "portlet-msg-alert");
                attrs.put("fatalClass", "portlet-msg-alert");

                // add the '_message' suffix as the component id.
                String id = getId();

                // With no id yet, the message keeps a generated id. setId later renames it to
                // <id>_message.
                if (id != null)
                {
                    msg.setId(id + "_message");
                }

                // Adding the facet is skipped when a "message" facet already exists, so repeat
                // calls and facets supplied by the page are kept as they are.
                getFacets().put("message", msg);
            }
            finally
            {
                stateCtx.setTrackViewModifications(originalTrackViewModifications);
            }
        }
    }
}
