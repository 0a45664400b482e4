package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Returns Short values; blank input returns null.
 */
public class FormattedShortConverter extends FormattedNumberConverter
{
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedShort";

	/**
	 * @see com.talrero.caf.faces.convert.FormattedNumberConverter#getAsObject(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.String)
	 */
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
			// shortValue() narrows silently, so input beyond the short range, e.g. 40000, is
			// rejected here before it can wrap around.
			Number number = getNumber(value, Short.class, context);
			if( number.doubleValue() <= Short.MIN_VALUE - 1 || number.doubleValue() >= Short.MAX_VALUE + 1 )
			{
				throw getBadInputMsg("value");
			}
			return new Short(number.shortValue());
		}
	}

	/**
	 * @see com.talrero.caf.faces.convert.FormattedNumberConverter#getAsString(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
	 */
	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value)
	{
		validateFromObject(context, component, value);

		return getAsString(value, Short.class, context);
	}
}
