/*
 * Builds a lazily expanded tree from arbitrary objects using EL. Each node holds one data object,
 * the variable name under which that object is exposed, an ID expression and a list of children
 * expressions. getId and getChildren evaluate those expressions against the node's data through
 * ContentProviderUtils.evaluateBinding and cache the results. Each child is a new node that reuses
 * the same variable and expressions and points back to its parent. Data is stored wrapped in
 * PermissiveContentProviderWrapper, so a missing property resolves to a default instead of
 * failing, and deprecated ValueBinding accessors are adapted to and from ValueExpression.
 */
package com.talrero.caf.faces.data.tree.object;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ContentProviderUtils;
import com.talrero.caf.faces.data.object.ELPropertyContentProvider;
import com.talrero.caf.faces.data.tree.INode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A Node implementation that holds the data for each hierarchy while
 * also pairing it with the bindings necessary to resolve the children data elements.
 * 
 *
 */
public class BoundChildrenNode extends DefaultNode
{
    private static final long serialVersionUID = -8578752613346411992L;
    
    /**
     * Wraps node data so that EL lookups of properties the data lacks give fallback values instead
     * of a PropertyNotFoundException.
     */
    public static class PermissiveContentProviderWrapper extends ELPropertyContentProvider
    {
        private static final long serialVersionUID = 214745032246510061L;

        public PermissiveContentProviderWrapper()
        {
            super();
        }
     
        public PermissiveContentProviderWrapper(Object o)
        {
            super(o);
        }
        
        /**
         * Accepts any key, so callers never turn a key away up front.
         */
        @Override
        public boolean hasProperty(Object propertyKey)
        {
            return true;
        }

        /**
         * For a missing property, getType gives Object.class, getValue gives null, isReadOnly
         * gives true and setValue does nothing.
         */
        @Override
        public Class<?> getType(Object propertyKey)
        {
            try
            {
                return super.getType(propertyKey);
            }
            catch (PropertyNotFoundException e)
            {
                // Marking the property resolved tells the EL resolver chain to stop and accept
                // this fallback; it needs a current FacesContext.
                FacesContext.getCurrentInstance().getELContext().setPropertyResolved(true);
                return Object.class;
            }
        }

        @Override
        public Object getValue(Object propertyKey) throws ELException
        {
            try
            {
                return super.getValue(propertyKey);
            }
            catch (PropertyNotFoundException e)
            {
                FacesContext.getCurrentInstance().getELContext().setPropertyResolved(true);
                return null;
            }
        }

        @Override
        public boolean isReadOnly(Object propertyKey) throws ELException
        {
            try
            {
                return super.isReadOnly(propertyKey);
            }
            catch (PropertyNotFoundException e)
            {
                FacesContext.getCurrentInstance().getELContext().setPropertyResolved(true);
                return true;
            }
        }
        
        @Override
        public void setValue(Object propertyKey, Object value)
                throws ELException
        {
            try
            {
                super.setValue(propertyKey, value);
            }
            catch (PropertyNotFoundException e)
            {
                FacesContext.getCurrentInstance().getELContext().setPropertyResolved(true);
            }
        }
    }
    
    /**
     * Name under which this node's data is exposed while its expressions are evaluated.
     */
    protected String m_var;
    protected ValueExpression m_idBinding;
    /**
     * Evaluated in list order, and their results are joined into one child list.
     */
    protected List<ValueExpression> m_childrenBinding;
    
    public BoundChildrenNode()
    {
        super();
    }
    
    public BoundChildrenNode(Object data)
    {
        super(data);
    }
    
    /**
     * Goes through the deprecated String setters, so a current FacesContext is needed to compile
     * the expressions.
     */
    public BoundChildrenNode(Object data, String dataVariable, String idBinding, String childrenBinding)
    {
        this(data);
        setDataVariable(dataVariable);
        setIdBinding(idBinding);
        setChildrenBinding(childrenBinding);
    }
    
    @Deprecated
    public BoundChildrenNode(Object data, String dataVariable, ValueBinding idBinding, List<ValueBinding> childrenBinding)
    {
        this(data);
        setDataVariable(dataVariable);
        setIdBinding(idBinding);
        setChildrenBinding(childrenBinding);
    }
    
    /**
     * The expression list is stored as given, not copied, and every child created later shares
     * that same list.
     */
    public BoundChildrenNode(Object data,
                             String dataVariable,
                             ValueExpression idBinding,
                             List<ValueExpression> childrenBinding)
    {
        this(data);
        setDataVariable(dataVariable);
        setIdExpression(idBinding);
        setChildrenExpression(childrenBinding);
    }

    @Deprecated
    public BoundChildrenNode(Object data, String dataVariable, ValueBinding idBinding, List<ValueBinding> childrenBinding, INode parent)
    {
        this(data, dataVariable, idBinding, childrenBinding);
        setParent(parent);
    }
    
    public BoundChildrenNode(Object data,
                             String dataVariable,
                             ValueExpression idBinding,
                             List<ValueExpression> childrenBinding,
                             INode parent)
    {
        // The parent is set after the bindings; getChildren passes this node as the parent of each
        // child it creates.
        this(data, dataVariable, idBinding, childrenBinding);
        setParent(parent);
    }
    
    @Override
    public String getId()
    {
        // Once a non-null ID is computed it is kept, so later changes to the data or the ID
        // expression do not change it.
        if(m_id == null)
        {
            m_id = ConvertUtils.toString(ContentProviderUtils.evaluateBinding(getData(), getDataVariable(), getIdExpression()));
        }
        
        return m_id;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public List<INode> getChildren()
    {
        // Built once and then reused; the children expressions must be set before the first call.
        // For example, with expressions for folders and files whose results hold 2 and 3 items,
        // the list gets 5 children, the folders first. A null result adds nothing, and so does an
        // empty collection.
        if(m_children == null)
        {
            m_children = new ArrayList<INode>(16);

            for (ValueExpression binding : getChildrenExpression())
            {
                Object result = ContentProviderUtils.evaluateBinding(getData(), getDataVariable(), binding);
                if(result == null) continue;
                
                // Treat the result as a collection and add a child node for each element.
                Iterator i = ListTools.objectToCollection(result).iterator();     
                while(i.hasNext())
                {
                    Object data = i.next();
        
                    // The child node shares this node's bindings; its own children are resolved lazily.
                    BoundChildrenNode node = new BoundChildrenNode(data,
                                                                   getDataVariable(),
                                                                   getIdExpression(),
                                                                   getChildrenExpression(),
                                                                   this);
                
                    m_children.add(node);
                }
            }
        }
        
        return m_children;
    }
    
    @Override
    public void setData(Object data)
    {
        // Every incoming value, including null or an existing wrapper, is wrapped anew.
        super.setData(new PermissiveContentProviderWrapper(data));
    }
    
    public String getDataVariable()
    {
        return m_var;
    }
    
    public void setDataVariable(String var)
    {
        m_var = var;
    }
    
    @Deprecated
    public ValueBinding getIdBinding()
    {
        // Builds a new wrapper around the current ID expression on each call.
        return ComponentUtils.wrapExpression(getIdExpression());
    }

    @Deprecated
    public void setIdBinding(ValueBinding binding)
    {
        // The adapter lets the old binding serve wherever the ID expression is read.
        setIdExpression(new ValueExpressionValueBindingAdapter(binding));
    }

    public ValueExpression getIdExpression()
    {
        return m_idBinding;
    }
    
    public void setIdExpression(ValueExpression binding)
    {
        m_idBinding = binding;
    }
    
    @Deprecated
    public void setIdBinding(String binding)
    {
        // Compiles the string with Application.createValueBinding, then stores it through the
        // adapter path above.
        setIdBinding(FacesContext.getCurrentInstance().getApplication().createValueBinding(binding));
    }
    
    /**
     * Compiles the string in the current ELContext with expected type Object.class, so the ID is
     * converted to text only later in getId.
     */
    public void setIdExpession(String binding)
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        setIdExpression(expressionFactory.createValueExpression(elContext, binding, Object.class));
    }
    
    @Deprecated
    public List<ValueBinding> getChildrenBinding()
    {
        // Returns a fresh list on each call, so edits to it do not reach the node; it is null when
        // no expressions are set.
        List<ValueExpression> childrenExpression = getChildrenExpression();
        if (childrenExpression == null)
            return null;
        List <ValueBinding> bindings = new ArrayList<ValueBinding>();
        for (ValueExpression valueExpression : childrenExpression)
        {
            bindings.add(ComponentUtils.wrapExpression(valueExpression));
        }
        return bindings;
    }
    
    @Deprecated
    public void setChildrenBinding(List<ValueBinding> binding)
    {
        // A null list clears the children expressions rather than storing an empty list.
        if (binding == null)
            setChildrenExpression((List<ValueExpression>) null);
        else
        {
            List<ValueExpression> expressions = new ArrayList<ValueExpression>();
            for (ValueBinding b : binding)
            {
                expressions.add(new ValueExpressionValueBindingAdapter(b));
            }
            setChildrenExpression(expressions);
        }
    }

    public List<ValueExpression> getChildrenExpression()
    {
        return m_childrenBinding;
    }
    
    public void setChildrenExpression(List<ValueExpression> binding)
    {
        m_childrenBinding = binding;
    }
    
    @Deprecated
    public void setChildrenBinding(String binding)
    {
        // Delegates to the String form, which compiles one expression per entry.
        setChildrenExpression(binding);
    }
    
    public void setChildrenExpression(String binding)
    {
        // One expression is compiled per string that ListTools.stringToList returns, keeping their
        // order; this needs a current FacesContext.
        List<String> exprs = ListTools.stringToList(binding);
        List<ValueExpression> childrenBinding = new ArrayList<ValueExpression>(exprs.size());
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        for (Object expr : exprs)
        {
            childrenBinding.add(expressionFactory.createValueExpression(elContext, expr.toString(), Object.class));
        }
        setChildrenExpression(childrenBinding);
    }

}
