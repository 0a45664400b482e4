package com.talrero.caf.faces.data.el;

import com.talrero.caf.faces.data.ISortInfo;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Row comparator for sort keys given as (deprecated) {@link ValueBinding}s; value expression keys
 * are still compared as by {@link ValueExpressionRowComparator}.
 * @deprecated use {@link ValueExpressionRowComparator}
 */
@Deprecated
public class ValueBindingRowComparator extends ValueExpressionRowComparator
{
	public ValueBindingRowComparator(ISortInfo sortInfo, String rowVariable)
	{
		super(sortInfo, rowVariable);
	}

	@Override
	protected String getExpressionString(Object key)
	{
		if (key instanceof ValueBinding)
		{
			return ((ValueBinding) key).getExpressionString();
		}
		return super.getExpressionString(key);
	}

	@Override
	protected Object getSortValue(FacesContext context, Object key)
	{
		if (key instanceof ValueBinding)
		{
			return ((ValueBinding) key).getValue(context);
		}
		return super.getSortValue(context, key);
	}
}
