/*
 * Converts locale-formatted text to Double and back through the parent's number parsing and
 * formatting, using Double as the target type.
 */
package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class FormattedDoubleConverter extends FormattedNumberConverter
{
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedDouble";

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
			// Passing Double.class keeps fraction digits, and text the parser does not fully
			// consume raises a bad-input error.
			return new Double(getNumber(value, Double.class, context).doubleValue());
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		validateFromObject(context, component, value);

		return getAsString(value, Double.class, context);
	}
}
