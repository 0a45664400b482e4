package com.talrero.caf.faces.convert;

import com.talrero.caf.common.StringTools;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * converts a string array to a comma separated string and back.
 */
public class StringArrayConverter extends BaseConverter {
    /**
     * constructor
     * initializes a StringArrayConverter
     */
    public StringArrayConverter()  {
    }
    
    /**
     * getAsObject()
     * converts a comma separated string to a string array
     */
    public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException {
        validateFromString(context,component,value);
        try {
            return StringTools.getArrayFromCsvString(value);
        } catch (Exception ex) {
            throw getBadInputMsg(value, ex);
        }
    }

    /**
     * getAsString()
     * converts a string array to a comma separated string
     */
    public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
        validateFromObject(context,component,value);
        try {
            // A value that is not a String[] throws ClassCastException here, which is reported as
            // bad input.
            return StringTools.toCsv( (String[]) value);
        } catch (Exception ex) {
            // This assumes value is non-null once validateFromObject returns.
            throw getBadInputMsg(value.toString(), ex);
        }
    }
}
