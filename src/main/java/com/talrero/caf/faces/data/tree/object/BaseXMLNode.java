package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.tree.INode;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

/**
 * Provides the base methods for accessing an XML node and accessing XPaths within
 * that node (lookup).
 * 
 *
 */
public abstract class BaseXMLNode implements INode, IContentProvider
{
    protected CachedXPathAPI m_xpathAPI;
    protected Map<String,Object> m_xpathCache;
    protected String m_id;
    protected INode m_parent;
    protected List<INode> m_children;
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.tree.INode#getData()
     */
    public Object getData()
    {
        return getXMLNode();
    }
    
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.tree.INode#getParent()
     */
    public INode getParent()
    {
        return m_parent;
    }
    
    /**
     * No keys are listed. Properties are arbitrary XPath expressions resolved on demand.
     */
    public Object[] getPropertyKeys()
    {
        return new Object[0];
    }

    /**
     * Evaluates the expression to find its type. A null result reports Object.
     */
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
    {
        Object value = getValue(propertyKey);
        return (value != null) ? value.getClass() : Object.class;
    }

    /**
     * The key's string form is evaluated as an XPath against the node. Evaluation errors become
     * ELException, and a null key becomes PropertyNotFoundException.
     */
    public Object getValue(Object propertyKey) throws javax.el.ELException,
            PropertyNotFoundException
    {
        if (propertyKey == null) throw new PropertyNotFoundException("null");
        
        String xpath = propertyKey.toString();
        try
        {
            return getXPathValue(xpath);
        }
        catch (Exception e)
        {
            throw new ELException(e);
        }
    }

    /**
     * True exactly when the XPath evaluates without error. This also evaluates and caches the
     * value.
     */
    public boolean hasProperty(Object propertyKey)
    {
        try
        {
            getValue(propertyKey);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Retrieve the XML node stored as this {@link INode} object's data.
     * @return the node
     */
    protected abstract Node getXMLNode();
    
    /**
     * Access the cached XPath API object, creating it with its own class loader
     * as the context class loader.
     * 
     * @return the API object
     */
    protected CachedXPathAPI getXPathAPI()
    {
        // The API object is built once per node and reused.
        if (m_xpathAPI != null) return m_xpathAPI;
        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();
        try
        {
            ClassLoader newClassloader = CachedXPathAPI.class.getClassLoader();
            // The context class loader is pointed at the XPath library's own loader while the API
            // is constructed, then restored in finally so the caller's thread keeps its loader.
            Thread.currentThread().setContextClassLoader(newClassloader);
            m_xpathAPI = new CachedXPathAPI();
            return m_xpathAPI;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
    }
    
    /**
     * Lookup an XPath in the underlying implementation XML node.
     * 
     * @param xpath the XPath expression
     * @return the value of the expression
     * 
     * @throws TransformerException
     */
    protected Object getXPathValue(String xpath) throws TransformerException
    {
        // Results are cached per expression string. WeakHashMap lets entries go once the key
        // string is no longer referenced elsewhere.
        if(m_xpathCache == null)
        {
            m_xpathCache = new WeakHashMap<String,Object>(8);
        }
        // A cached null result stays cached for this expression.
        if(m_xpathCache.containsKey(xpath))
        {
            return m_xpathCache.get(xpath);
        }

        XObject value = getXPathAPI().eval(getXMLNode(), xpath);
        int type = value.getType();
        // Unknown or unresolved-variable results are not cached, so the expression fails again on
        // every call.
        if(type == XObject.CLASS_UNKNOWN || type == XObject.CLASS_UNRESOLVEDVARIABLE)
        {
            throw new FacesException(xpath);
        }
        else
        {
            Object result = value.object();
            m_xpathCache.put(xpath, result);
            
            return result;
        }
    }
}
