/*
 * Orders JCR nodes for a sortable table using an ISortInfo whose keys are property names or
 * ValueBindings, each with its own direction. Pairs of nodes are compared key by key until one key
 * tells them apart. Any other pair of objects falls back to DefaultComparator.
 */
package com.talrero.caf.jcr.faces.data;

import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.DefaultComparator;
import com.talrero.caf.jcr.faces.util.PropertyHelper;

import java.util.Map;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

public class NodePropertyComparator extends DefaultComparator
{
	protected ISortInfo m_sortInfo = null;
	protected String m_rowVariable = null;
	
	public NodePropertyComparator(final ISortInfo sort, final String rowVar)
	{
		m_sortInfo = sort;
		m_rowVariable = rowVar;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public int compare(Object o1, Object o2)
	{
		if (o1 instanceof Node && o2 instanceof Node)
		{
			return compare((Node)o1, (Node)o2);
		}
		else
		{
			return super.compare(o1, o2);
		}
	}
	
	public int compare(Node o1, Node o2)
	{
		int diff = 0;
		FacesContext context = FacesContext.getCurrentInstance();
		Map vars = context.getExternalContext().getRequestMap();
		// Keys in the sort info are 1-based!
		for ( int i = 1; i <= m_sortInfo.size() && diff == 0; i++ )
		{
			boolean ascending = m_sortInfo.isAscending(i);
			Object key = m_sortInfo.getKey(i);
			if (key instanceof String)
			{
				String propName = (String)key;
				Object value1 = null;
				Object value2 = null;
				try
				{
					// A null node or a missing property yields a null value, which is passed to
					// DefaultComparator's compare like any other value.
					if (o1 != null && o1.hasProperty(propName))
						value1 = PropertyHelper.getObjectFromProperty(o1.getProperty(propName));
		
					if (o2 != null && o2.hasProperty(propName))
						value2 = PropertyHelper.getObjectFromProperty(o2.getProperty(propName));
				} 
				catch ( RepositoryException re )
				{
					throw new FacesException(re);
				}
				diff = super.compare(value1, value2); 
				// Descending order negates the result, so 3 becomes -3.
				if (!ascending) diff = 0 - diff;
			}
			else if (key instanceof ValueBinding)
			{
				ValueBinding binding = (ValueBinding)key;
				// Save the original variable value so we can restore it to a 'clean' state.
				Object originalVariableValue = vars.get(m_rowVariable);
				try
				{
					vars.put(m_rowVariable, o1);
					Object v1 = binding.getValue(context);
					vars.put(m_rowVariable, o2);
					Object v2 = binding.getValue(context);
					diff = super.compare(v1, v2);
					if (!ascending) diff = 0 - diff;
				}
				finally
				{
					if (originalVariableValue != null)
					{
						vars.put(m_rowVariable, originalVariableValue);
					}
					else
					{
						vars.remove(m_rowVariable);
					}
				}
				
			}
		}
			return diff;
	}
}
