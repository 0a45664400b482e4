/*
 * Serves a DOM tree through NodeTreeContentProvider by setting a single wrapper node as the only
 * entry of its list. The wrapper type depends on the row id XPath: with none set and an element
 * root, ids come from positions; otherwise they come from the XPath. The EL property methods first
 * look the key up among this class's own JavaBean properties, found by Introspector and cached, so
 * keys such as root and rowIdXpath read and write the provider itself; any other key goes to the
 * superclass. Changing the XPath rewraps the current root.
 */
package com.talrero.caf.faces.data.tree.object;

import com.talrero.caf.faces.data.tree.INode;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.faces.FacesException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLTreeContentProvider extends NodeTreeContentProvider
{
	private static final long serialVersionUID = 1L;
	/**
	 * Argument array for invoking the no-argument bean getters.
	 */
	protected static final Object[] EMPTY_ARGS = new Object[0];

	/**
	 * Transient, so after deserialization it is null and getPropertyDescriptors builds it again.
	 */
	protected transient Map<String, PropertyDescriptor> m_descriptors;

	protected String m_rowIdXpath;
	
	public XMLTreeContentProvider()
	{
		super();
	}

	public XMLTreeContentProvider(Node root)
	{
		this();

		setRoot(root);
	}

	public XMLTreeContentProvider(Node root, String rowIdXpath)
	{
		this();

		// The XPath is set first so that setRoot wraps the root once with the matching node type.
		setRowIdXpath(rowIdXpath);
		setRoot(root);
	}

	@Override
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException
	{
		// For a bean property of this class, the type is the getter's return type.
		PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
		if (descriptor != null)
		{
			return descriptor.getReadMethod().getReturnType();
		}
		return super.getType(propertyKey);
	}

	@Override
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException
	{
		PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
		if (descriptor != null)
		{
			try
			{
				// The getter is invoked on the provider itself, not on the current row's data;
				// reflection failures are rethrown as ELException.
				return descriptor.getReadMethod().invoke(this, EMPTY_ARGS);
			}
			catch (IllegalAccessException e)
			{
				throw new ELException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new ELException(e);
			}
		}
		return super.getValue(propertyKey);
	}

	@Override
	public boolean hasProperty(Object propertyKey)
	{
		PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
		if (descriptor != null)
		{
			return true;
		}
		return super.hasProperty(propertyKey);
	}

	@Override
	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException
	{
		PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
		if (descriptor != null)
		{
			// A bean property with no setter is reported read-only.
			return descriptor.getWriteMethod() == null;
		}
		return super.isReadOnly(propertyKey);
	}

	@Override
	public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException
	{
		PropertyDescriptor descriptor = getPropertyDescriptors().get(propertyKey);
		if (descriptor != null)
		{
			try
			{
				// The setter is invoked on the provider, so setting root or rowIdXpath this way
				// rebuilds the tree.
				descriptor.getWriteMethod().invoke(this, value);
			}
			catch (IllegalAccessException e)
			{
				throw new ELException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new ELException(e);
			}
		}
		else
		{
			super.setValue(propertyKey, value);
		}
	}

	public Node getRoot()
	{
		// The DOM root is recovered as the data of the first wrapper in the list; an empty or null
		// list gives null.
		List<?> roots = (List<?>) getList();
		if ((roots != null) && !(roots.isEmpty()))
		{
			return (Node) ((INode) roots.get(0)).getData();
		}

		return null;
	}

	public void setRoot(Node root)
	{
		if (root != null)
		{
			// without a row id XPath, an element root gets position-based ids;
			// otherwise ids are evaluated from the XPath on each DOM node
			setList(Arrays.asList(new INode[] { m_rowIdXpath == null && root.getNodeType() == Node.ELEMENT_NODE 
				? new XMLElementNode2((Element)root) : new XMLDOMNode2(root, m_rowIdXpath) }));
		}
		else
		{
			// A null root clears the list, leaving the provider with no rows.
			setList(null);
		}
	}

	public String getRowIdXpath()
	{
		return m_rowIdXpath;
	}

	public void setRowIdXpath(String rowIdXpath)
	{
		// The same instance, two nulls, or an equal string is a no-op, so the tree is not rebuilt
		// without need.
		if ((m_rowIdXpath == rowIdXpath) || ((m_rowIdXpath != null) && (m_rowIdXpath.equals(rowIdXpath))))
		{
			return;
		}
		m_rowIdXpath = rowIdXpath;
		// Rewrapping the current root drops all cached children and ids so they are worked out
		// again under the new XPath.
		setRoot(getRoot());
	}

	protected Map<String, PropertyDescriptor> getPropertyDescriptors()
	{
		if (m_descriptors == null)
		{
			// make sure that we are going to call it only once
			PropertyDescriptor[] descriptors = null;
			try
			{
				// Introspects the runtime class, so properties added by subclasses are exposed
				// too, including the class property that Introspector reports for getClass.
				descriptors = Introspector.getBeanInfo(getClass()).getPropertyDescriptors();
			}
			catch (IntrospectionException e)
			{
				throw new FacesException(e);
			}
			m_descriptors = new HashMap<String, PropertyDescriptor>((descriptors != null) ? descriptors.length : 0);
			if (descriptors != null)
			{
				for (PropertyDescriptor descriptor : descriptors)
				{
					Method getter = descriptor.getReadMethod();
					if (getter != null)
					{
						// Made accessible so that reflective calls can succeed when the declaring
						// class is not public.
						getter.setAccessible(true);
					}
					Method setter = descriptor.getWriteMethod();
					if (setter != null)
					{
						setter.setAccessible(true);
					}
					// Keyed by property name, so only String keys can match.
					m_descriptors.put(descriptor.getName(), descriptor);
				}
			}
		}
		return m_descriptors;
	}
}
