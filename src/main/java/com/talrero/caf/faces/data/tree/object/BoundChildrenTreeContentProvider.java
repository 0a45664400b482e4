package com.talrero.caf.faces.data.tree.object;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Represents a tree-based content provider that uses value bindings to determine
 * child elements relative to a parent element.
 * 
 *
 */
public class BoundChildrenTreeContentProvider extends NodeTreeContentProvider
{
    private static final long serialVersionUID = 8723739570515047263L;
    
    protected List<ValueExpression> m_childrenBinding;

    public BoundChildrenTreeContentProvider()
    {
        super();
    }
    
    /**
     * Create a bound children tree w/a single root pointing to the data, var, and {@code myID/myChildren} bindings provided.
     * 
     * @param root the object to bind to
     * @param rowVariable the var that this data will use
     * @param rowIdBinding the EL binding for this data's ID
     * @param childrenBinding the EL binding for finding list of children in root's data
     */
    public BoundChildrenTreeContentProvider(Object root, String rowVariable, String rowIdBinding, String childrenBinding)
    {
        // The bindings must be set before setList, because setList needs all three to build nodes.
        this();
        setRowVariable(rowVariable);
        setRowIdBinding(rowIdBinding);
        setChildrenBinding(childrenBinding);
        
        List<Object> roots = new ArrayList<Object>(1);
        roots.add(root);
        setList(roots);
    }

    /**
     * Create a bound children tree w/a root containing all of the {@code roots} data elements.
     * 
     * @param roots the elements to bind for each row
     * @param rowVariable the var that this data will use
     * @param rowIdBinding the EL binding for this data's ID
     * @param childrenBinding the EL binding for finding list of children in root's data
     */
    public BoundChildrenTreeContentProvider(List<?> roots, String rowVariable, String rowIdBinding, String childrenBinding)
    {
        this();
        setRowVariable(rowVariable);
        setRowIdBinding(rowIdBinding);
        setChildrenBinding(childrenBinding);
        setList(roots);
    }

    /**
     * Create a bound children tree w/a root containing all of the {@code roots} data elements.
     * 
     * @param roots the elements to bind for each row
     * @param rowVariable the var that this data will use
     * @param rowIdBinding the EL binding for this data's ID
     * @param childrenBinding the EL binding for finding list of children in root's data
     */
    public BoundChildrenTreeContentProvider(Object[] roots, String rowVariable, String rowIdBinding, String childrenBinding)
    {
        this();
        setRowVariable(rowVariable);
        setRowIdBinding(rowIdBinding);
        setChildrenBinding(childrenBinding);
        setArray(roots);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setList(List<?> list)
    {
        // The raw list is kept even when no nodes are built.
        m_originalList = (List<Object>) list;
        if(list == null) return;
        
        // Wrap each root in a node carrying the row variable, ID binding and children bindings;
        // the nodes resolve their children lazily.
        if (m_var == null || m_rowId == null || m_childrenBinding == null)
            return;
        
        List<BoundChildrenNode> nodes = new ArrayList<BoundChildrenNode>(list.size());

        for(Object o : list)
        {
            nodes.add(new BoundChildrenNode(o, m_var, m_rowId, m_childrenBinding));
        }
        super.setList(nodes);
        // Reassigned after super.setList, which may overwrite m_originalList with the wrapper
        // nodes.
        m_originalList = (List<Object>)list;
    }
    

    public void setRowIdBinding(String binding)
    {
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        // Needs an active FacesContext to parse the expression.
        setRowIdExpression(expressionFactory.createValueExpression(elContext, binding, Object.class));
    }
    
    @SuppressWarnings("deprecation")
    @Deprecated
    public List<ValueBinding> getChildrenBinding()
    {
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
    
    @SuppressWarnings("deprecation")
    @Deprecated
    public void setChildrenBinding(String binding)
    {
        setChildrenExpression(binding);
    }
    
    /**
     * Splits the string into several expressions, one per children source, and parses each with
     * the current FacesContext. Nodes already built keep their old list.
     */
    public void setChildrenExpression(String binding)
    {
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
