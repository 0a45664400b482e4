/*
 * Converts locale-formatted text to Float and back through the parent's number parsing and
 * formatting, using Float as the target type.
 */
package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class FormattedFloatConverter extends FormattedNumberConverter
{
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedFloat";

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
			return new Float(getNumber(value, Float.class, context).floatValue());
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		validateFromObject(context, component, value);

		// String input is first built into a Float; other non-Float values fail, and null renders
		// as empty text.
		return getAsString(value, Float.class, context);
	}
}
