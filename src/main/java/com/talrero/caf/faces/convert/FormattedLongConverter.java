/*
 * Converts locale-formatted text to Long and back through the parent's number handling, using Long
 * as the target type.
 */
package com.talrero.caf.faces.convert;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class FormattedLongConverter extends FormattedNumberConverter {

    public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedLong";

    @Override

    public Object getAsObject(FacesContext context, UIComponent component, String value) {

        validateFromString(context, component, value);

        if (isBlankValue(value)) {

            return null;

        } else {

            // Long.class makes getNumber parse integers only, so in a dot-decimal locale "12.5"
            // stops at the separator and fails the full-consumption check.
            return new Long(getNumber(value, Long.class, context).longValue());

        }

    }

    @Override

    public String getAsString(FacesContext context, UIComponent component, Object value) {

        validateFromObject(context, component, value);

        return getAsString(value, Long.class, context);

    }

}
