/*
 * Turns a cached description of a component into a fresh UIComponent tree on each build call. The
 * setters and add methods fill the builder first. build then creates the component by type and
 * applies the id, properties, renderer type and attributes. Next it recursively builds the child
 * and facet builders. Last it attaches the converter, validators and listeners made by the sibling
 * builder classes, each only when the component implements the matching JSF interface. The child,
 * facet, validator and listener collections stay null until their first add call, and build treats
 * null as empty.
 */
package com.talrero.caf.faces.view.cache;

import com.talrero.caf.faces.view.xml.IBindingExpressionReWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.ActionSource;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.ValueHolder;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.event.ActionListener;
import javax.faces.event.ValueChangeListener;
import javax.faces.validator.Validator;

/**
 * Cached component builder.
 */
public class CachedControlBuilder extends BaseCachedBuilder
{
    /**
     * Only getClassToBuild fills this cache; build always creates its component through the
     * application instead.
     */
    protected Class<?> m_classToBuild;
    protected String m_id;
    protected String m_componentType;
    protected String m_rendererType;

    /**
     * Children are built in insertion order, so the result's children keep the order of the
     * addChild calls.
     */
    protected List<CachedControlBuilder> m_children;
    /**
     * Keyed by facet name; a HashMap, so the facets are built in no fixed order.
     */
    protected Map<String, CachedControlBuilder> m_facets;
    protected CachedConverterBuilder m_converter;
    protected List<CachedValidatorBuilder> m_validators;
    protected List<CachedActionListenerBuilder> m_actionListeners;
    protected List<CachedValueChangeListenerBuilder> m_valueChangeListeners;

    public CachedControlBuilder()
    {
        super();

        m_classToBuild = null;
        m_id = null;
        m_componentType = null;
        m_rendererType = null;

        m_children = null;
        m_facets = null;
        m_converter = null;
        m_validators = null;
        m_actionListeners = null;
        m_valueChangeListeners = null;
    }

    /**
     * @see com.talrero.caf.faces.view.cache.BaseCachedBuilder#getClassToBuild(javax.faces.context.FacesContext)
     */
    protected Class<?> getClassToBuild(FacesContext ctx)
    {
        // A throwaway component is created only to learn the class the application maps
        // m_componentType to; later calls reuse that class.
        if (m_classToBuild == null)
        {
            UIComponent component = ctx.getApplication().createComponent(m_componentType);
            m_classToBuild = component.getClass();
        }

        return m_classToBuild;
    }

    public UIComponent build(FacesContext ctx) throws FacesException
    {
        UIComponent component = ctx.getApplication().createComponent(m_componentType);

        if (m_id != null)
            component.setId(m_id);

        // Exceptions from setProperties are wrapped, so this step only ever throws FacesException.
        try
        {
            setProperties(ctx, component);
        }
        catch (Exception e)
        {
            throw new FacesException(e);
        }

        if (m_rendererType != null)
            component.setRendererType(m_rendererType);

        if (m_attributes != null)
        {
            Map<String, Object> attrs = component.getAttributes();
            IBindingExpressionReWriter bindingRewriter = getBindingExpressionReWriter();

            for (Iterator<Map.Entry<Object, Object>> i = m_attributes.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry<Object, Object> entry = i.next();
                Object value = entry.getValue();
                // An expression value becomes an Object-typed ValueExpression under the attribute
                // name, passed first through the binding rewriter when there is one. Any other
                // value goes into the attribute map unchanged.
                if (isExpression(value))
                {
                    String name = entry.getKey().toString();
                    ValueExpression binding = ctx.getApplication().getExpressionFactory().createValueExpression(
                        ctx.getELContext(), value.toString(), Object.class);
                    if (bindingRewriter != null)
                        binding = bindingRewriter.rewriteValueBinding(binding);
                    component.setValueExpression(name, binding);
                }
                else
                {
                    // Keys of plain values are cast to String, so they must be strings; expression
                    // keys are converted with toString instead.
                    attrs.put((String) entry.getKey(), value);
                }
            }
        }

        // children & facets
        if (m_children != null)
        {
            for (int i = 0; i < m_children.size(); i++)
            {
                CachedControlBuilder control = m_children.get(i);
                // Each child builder recurses through its own subtree, so exceptions from deeper
                // descendants surface from this call.
                UIComponent child = control.build(ctx);
                component.getChildren().add(child);
            }
        }

        if (m_facets != null)
        {
            for (Iterator<Map.Entry<String, CachedControlBuilder>> i = m_facets.entrySet().iterator(); i.hasNext(); )
            {
                Map.Entry<String, CachedControlBuilder> entry = i.next();
                CachedControlBuilder control = entry.getValue();
                UIComponent facet = control.build(ctx);
                component.getFacets().put(entry.getKey(), facet);
            }
        }

        // converter, validators, listeners
        if (m_converter != null && component instanceof ValueHolder)
        {
            Converter converter = m_converter.build(ctx);
            ((ValueHolder) component).setConverter(converter);
        }

        if (component instanceof EditableValueHolder)
        {
            EditableValueHolder editableHolder = (EditableValueHolder) component;
            // Explicit validators and the application's default validators exclude each other: the
            // defaults are added only when no validator builder was added.
            if (m_validators != null && m_validators.size() > 0)
            {
                for (int i = 0; i < m_validators.size(); i++)
                {
                    CachedValidatorBuilder builder = m_validators.get(i);
                    Validator validator = builder.build(ctx);
                    editableHolder.addValidator(validator);
                }
            }
            else
            {
                // no explicit validators: attach the application's default validators
                Map<String, String> defaultValidatorInfo = ctx.getApplication().getDefaultValidatorInfo();
                for (Map.Entry<String, String> info : defaultValidatorInfo.entrySet()) {
                    String defaultValidatorId = info.getKey();
                    // Each default validator is created from its id, which is the map key; the map
                    // values are not read.
                    Validator validator = ctx.getApplication().createValidator(defaultValidatorId);
                    editableHolder.addValidator(validator);
                }
            }
        }
        // Action listeners attach only to ActionSource components and value change listeners only
        // to EditableValueHolder ones, in the order their builders were added.
        if (m_actionListeners != null && component instanceof ActionSource)
        {
            ActionSource actionSource = (ActionSource) component;
            for (int i = 0; i < m_actionListeners.size(); i++)
            {
                CachedActionListenerBuilder builder = m_actionListeners.get(i);
                ActionListener listener = builder.build(ctx);
                actionSource.addActionListener(listener);
            }
        }
        if (m_valueChangeListeners != null && component instanceof EditableValueHolder)
        {
            EditableValueHolder editableHolder = (EditableValueHolder) component;
            for (int i = 0; i < m_valueChangeListeners.size(); i++)
            {
                CachedValueChangeListenerBuilder builder = m_valueChangeListeners.get(i);
                ValueChangeListener listener = builder.build(ctx);
                editableHolder.addValueChangeListener(listener);
            }
        }

        return component;
    }

    public void setId(String value)
    {
        m_id = value;
    }

    public void setComponentType(String value)
    {
        m_componentType = value;
    }

    public void setRendererType(String value)
    {
        m_rendererType = value;
    }

    public void addChild(CachedControlBuilder builder)
    {
        // The list is created on the first call; until then build skips children.
        if (m_children == null)
            m_children = new ArrayList<CachedControlBuilder>(16);
        m_children.add(builder);
    }

    public void addFacet(String name, CachedControlBuilder builder)
    {
        if (m_facets == null)
            m_facets = new HashMap<String, CachedControlBuilder>(16);
        // A second addFacet with the same name replaces the earlier builder.
        m_facets.put(name, builder);
    }

    public void setConverter(CachedConverterBuilder builder)
    {
        m_converter = builder;
    }

    public void addValidator(CachedValidatorBuilder builder)
    {
        if (m_validators == null)
            m_validators = new ArrayList<CachedValidatorBuilder>();
        m_validators.add(builder);
    }

    public void addActionListener(CachedActionListenerBuilder builder)
    {
        if (m_actionListeners == null)
            m_actionListeners = new ArrayList<CachedActionListenerBuilder>();
        m_actionListeners.add(builder);
    }

    public void addValueChangeListener(CachedValueChangeListenerBuilder builder)
    {
        if (m_valueChangeListeners == null)
            m_valueChangeListeners = new ArrayList<CachedValueChangeListenerBuilder>();
        m_valueChangeListeners.add(builder);
    }
}
