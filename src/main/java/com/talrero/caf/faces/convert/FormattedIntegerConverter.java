/*
 * Converts locale-formatted text to Integer and back through the parent's number handling, parsing
 * whole numbers only and rejecting values beyond the int range.
 */
package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class FormattedIntegerConverter extends FormattedNumberConverter
{
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedInteger";

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value)
	{
		validateFromString(context, component, value);

		if( isBlankValue(value) )
		{
			return null;
		}
		else
		{
			// intValue() narrows silently, so a parsed value beyond the int range is
			// rejected before narrowing.
			Number number = getNumber(value, Integer.class, context);
			// Comparing as double checks any parsed type; "3000000000" exceeds Integer.MAX_VALUE
			// (2147483647) and fails here instead of narrowing to a negative int.
			if( number.doubleValue() > Integer.MAX_VALUE || number.doubleValue() < Integer.MIN_VALUE )
			{
				throw getBadInputMsg("value");
			}
			return new Integer(number.intValue());
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		validateFromObject(context, component, value);

		return getAsString(value, Integer.class, context);
	}
}
