package com.talrero.caf.faces.data.el;

import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.caf.faces.data.object.DefaultComparator;

import java.util.HashMap;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * Compares rows by the sort keys of an {@link ISortInfo}: each key is an expression evaluated with
 * the row bound to the row variable in the request map. Keys are taken in ordinal order until one
 * tells the rows apart; the values are compared as by {@link DefaultComparator}.
 */
public class ValueExpressionRowComparator extends DefaultComparator
{
	/**
	 * Attribute of the faces context caching the sort values of the request.
	 */
	protected static final String ATTR_SORT_VALUE_CACHE = "_sortValueCache";

	/**
	 * Returned by {@link #getCachedSortValue} for a key this comparator can't evaluate.
	 */
	protected static final Object NOT_A_KEY = new Object();

	protected ISortInfo m_sortInfo;

	protected String m_rowVariable;

	public ValueExpressionRowComparator(ISortInfo sortInfo, String rowVariable)
	{
		m_sortInfo = sortInfo;
		m_rowVariable = rowVariable;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int compare(Object rowData1, Object rowData2)
	{
		int diff = 0;

		FacesContext context = FacesContext.getCurrentInstance();
		Map<String, Object> vars = context.getExternalContext().getRequestMap();

		// Sort values are cached per faces context, keyed on expression text plus the row data's
		// hashCode. An expression is evaluated at most once per distinct row data within a request.
		Map<Object, Object> sortValueCache = (Map<Object, Object>) context.getAttributes().get(ATTR_SORT_VALUE_CACHE);
		if (sortValueCache == null)
		{
			sortValueCache = new HashMap<Object, Object>(16);
			context.getAttributes().put(ATTR_SORT_VALUE_CACHE, sortValueCache);
		}

		// Sort ordinals are 1-based. Comparison stops at the first key that tells the two rows
		// apart.
		for (int i = 1; i <= m_sortInfo.size() && diff == 0; i++)
		{
			boolean ascending = m_sortInfo.isAscending(i);
			Object key = m_sortInfo.getKey(i);
			Object originalVariableValue = vars.get(m_rowVariable);
			try
			{
				Object v1 = getCachedSortValue(context, sortValueCache, vars, key, rowData1);
				if (v1 == NOT_A_KEY)
				{
					// Other key types contribute 0, which leaves the order to later keys.
					continue;
				}
				Object v2 = getCachedSortValue(context, sortValueCache, vars, key, rowData2);
				diff = super.compare(v1, v2);
				if (!ascending)
				{
					diff = 0 - diff;
				}
			}
			finally
			{
				// The request variable bound to row data is restored, or removed if it was absent.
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

		return diff;
	}

	/**
	 * @return the sort value of the row for the key, cached for the request; a null value is not
	 *         cached
	 */
	protected Object getCachedSortValue(FacesContext context, Map<Object, Object> cache, Map<String, Object> vars,
		Object key, Object rowData)
	{
		String expression = getExpressionString(key);
		if (expression == null)
		{
			return NOT_A_KEY;
		}
		String cacheKey = expression + (rowData != null ? rowData.hashCode() : 0);
		Object value = cache.get(cacheKey);
		if (value == null)
		{
			vars.put(m_rowVariable, rowData);
			value = getSortValue(context, key);
			if (value != null)
			{
				cache.put(cacheKey, value);
			}
		}
		return value;
	}

	/**
	 * @return the text of the sort key's expression, or null when this comparator can't evaluate it
	 */
	protected String getExpressionString(Object key)
	{
		return (key instanceof ValueExpression) ? ((ValueExpression) key).getExpressionString() : null;
	}

	/**
	 * @return the value of the sort key for the row now bound to the row variable
	 */
	protected Object getSortValue(FacesContext context, Object key)
	{
		return ((ValueExpression) key).getValue(context.getELContext());
	}
}
