/*
 * Exposes a W3C DOM tree as rows for the inherited list-based provider. setRoot collects the
 * element nodes among the root's children, or among the nodes an XPath expression selects from the
 * root, and passes them to setList. getValue, setValue, getType, hasProperty and isReadOnly first
 * look the key up among this provider's own JavaBean properties, found by introspection and
 * cached. Any other key falls through to the superclass. Setting a different XPath re-runs the row
 * selection on the current root, and the four-argument constructor needs a current FacesContext to
 * build the row id expression.
 */
package com.talrero.caf.faces.data.object;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provides a convenience means to access W3C DOM trees as a list of rows, made of the
 * element children of the tree root or of the elements selected by an XPath expression.
 */
public class XMLTableContentProvider extends SelectableListTableContentProvider
{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared zero-length argument array for invoking property getters.
	 */
	protected static final Object[] EMPTY_ARGS = new Object[0];
    /**
     * Transient, so after deserialization the map is rebuilt on first use by
     * getPropertyDescriptors.
     */
    protected transient Map<String,PropertyDescriptor> m_descriptors;
    protected String m_rowsXpath;
    protected Node m_root;

    /**
     * Create a new <code>XMLTableContentProvider</code> instance.
     */
    public XMLTableContentProvider()
    {
        super();
    }
    
    /**
     * Create a new <code>XMLTableContentProvider</code> instance for the specified W3C <code>Node</code>.
     * @param root the <code>Node</code>
     */
    public XMLTableContentProvider(Node root)
    {
        this();
        setRoot(root);
    }
    
    /**
     * Create a new <code>XMLTableContentProvider</code> instance for the specified W3C <code>Node</code>.
     * @param root the <code>Node</code>
     */
    public XMLTableContentProvider(Node root,String rowsXpath)
    {
        this();
        // The XPath is set before the root, so rows are selected once with it. At this point
        // setRowsXpath only re-applies a null root, which gives a null list.
        setRowsXpath(rowsXpath);
        setRoot(root);
    }
    
    /**
     * Create a new <code>XMLTableContentProvider</code> instance for the specified W3C <code>Node</code>.
     * @param root the <code>Node</code>
     */
    public XMLTableContentProvider(Node root,String rowsXpath,String rowIdBinding,String rowVariable)
    {
        this();
        setRowVariable(rowVariable);
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();
        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
        // rowIdBinding is parsed as an EL value expression with expected type Object, in the
        // current request's EL context.
        ValueExpression expression = expressionFactory.createValueExpression(elContext,rowIdBinding,Object.class);
        setRowIdExpression(expression);
        setRowsXpath(rowsXpath);
        setRoot(root);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException 
    {
        Class<?> type;

        // Keys are matched by property name; a key that matches no property of this class goes to
        // the superclass.
        PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
        if( descriptor != null)
        {
            type = descriptor.getReadMethod().getReturnType();
        }
        else
        {
            type = super.getType(propertyKey);
        }
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue(Object propertyKey) throws ELException,PropertyNotFoundException
    {
        Object value;
        
        PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
        if( descriptor != null)
        {
            try
            {
                // The getter runs on this provider, not on the current row. A key such as "root"
                // or "rowsXpath" therefore returns the provider's own value and shadows a row
                // field of that name.
                value = descriptor.getReadMethod().invoke(this,EMPTY_ARGS);
            }
            catch(IllegalAccessException exc)
            {
                // Reflection failures are wrapped as ELException so callers see the EL error type.
                throw new ELException(exc);
            }
            catch(InvocationTargetException exc)
            {
                throw new ELException(exc);
            }
        }
        else
        {
            value = super.getValue(propertyKey);
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasProperty(Object propertyKey) 
    {
        boolean result = false;
        
        PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
        if( descriptor != null)
        {
            result = true;
        }
        else
        {
            result = super.hasProperty(propertyKey);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReadOnly(Object propertyKey) throws ELException,PropertyNotFoundException
    {
        boolean readOnly;
        PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
        if( descriptor != null)
        {
            // A property without a setter counts as read-only, e.g. "class", which has only
            // getClass.
            readOnly = descriptor.getWriteMethod() == null;
        }
        else
        {
            readOnly = super.isReadOnly(propertyKey);
        }
        return readOnly;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValue(Object propertyKey,Object value) throws ELException,PropertyNotFoundException
    {
        PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
        if( descriptor != null)
        {
            try
            {
                // Writes go to this provider's setter, e.g. setting "rowsXpath" reselects the
                // rows.
                descriptor.getWriteMethod().invoke(this,value);
            }
            catch(IllegalAccessException exc)
            {
                throw new ELException(exc);
            }
            catch(InvocationTargetException exc)
            {
                throw new ELException(exc);
            }
        }
        else
        {
            super.setValue(propertyKey, value);
        }
    }
    
    public Node getRoot()
    {
        return m_root;
    }

    public void setRoot(Node root)
    {
        m_root = root;
        if( root != null)
        {
            NodeList nodes = null;
            if( m_rowsXpath != null)
            {
                try
                {
                    // The XPath is evaluated with the root as context node, and its result is read
                    // as a node list.
                    nodes = XPathAPI.eval(m_root,m_rowsXpath).nodelist();
                }
                catch(Exception exc)
                {
                    // An invalid expression is logged, with the expression as the message. nodes
                    // stays null, so the list becomes empty rather than the call failing.
                    FacesContext.getCurrentInstance().getExternalContext().log(m_rowsXpath,exc);
                }
            }
            else
            {
                // Without an XPath, only the root's direct children are candidates.
                nodes = m_root.getChildNodes();
            }
            int length = nodes != null ? nodes.getLength() : 0;
            List<Node> children = new ArrayList<Node>(length);
            for(int idx = 0;idx < length;idx++)
            {
                Node node = nodes.item(idx);
                // Only element nodes become rows. For the children text, element, comment,
                // element, two rows result.
                if( node.getNodeType() == Node.ELEMENT_NODE)
                {
                    children.add(node);
                }
            }
            setList(children);
        }
        else
        {
            // A null root gives a null list rather than an empty one.
            setList(null);
        }
    }
    
    public String getRowsXpath()
    {
        return m_rowsXpath;
    }

    public void setRowsXpath(String rowsXpath)
    {
        // Null-safe equality check, so an unchanged expression skips re-evaluation.
        if( (m_rowsXpath == rowsXpath) || ((m_rowsXpath != null) && m_rowsXpath.equals(rowsXpath)) )
            return;
        m_rowsXpath = rowsXpath;
        // Re-applies the current root so the rows reflect the new expression.
        setRoot(getRoot());
    }
    
    protected Map<String,PropertyDescriptor> getPropertyDescriptors()
    {
        if( m_descriptors == null)
        {
            PropertyDescriptor[] descriptors = null;
            try
            {
                // Introspects the runtime class, so properties added by subclasses are included.
                descriptors = Introspector.getBeanInfo(this.getClass()).getPropertyDescriptors();
            }
            catch(IntrospectionException exc)
            {
                throw new FacesException(exc);
            }
            m_descriptors = new HashMap<String,PropertyDescriptor>(descriptors != null ? descriptors.length : 0);
            if( descriptors != null)
            {
                for(PropertyDescriptor descriptor : descriptors)
                {
                    // Getters and setters are made accessible so the reflective invoke calls can
                    // reach them.
                    Method m = descriptor.getReadMethod();
                    if( m != null)
                        m.setAccessible(true);
                    m = descriptor.getWriteMethod();
                    if( m != null)
                        m.setAccessible(true);
                    m_descriptors.put(descriptor.getName(), descriptor);
                }
            }
        }
        return m_descriptors;
    }
}
