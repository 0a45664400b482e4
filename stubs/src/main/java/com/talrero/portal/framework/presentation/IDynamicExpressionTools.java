/* Stand-in for the portal server's IDynamicExpressionTools (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;

public interface IDynamicExpressionTools
{
	/** Replaces each "{property}" in the expression by that bean property of the object; a bare name is one property. */
	Object evaluate(String expression, Object object, Object context, Object variables, Object options)
			throws PortalException;
}
