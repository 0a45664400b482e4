package com.talrero.caf.faces.convert;

import java.net.URL;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * converts an URL to a string and back.
 */
public class URLConverter extends BaseConverter {
    /**
     * constructor
     * initializes a URLConverter
     */
    public URLConverter()  {
    }
    
    /**
     * getAsObject()
     * converts a string to an URL
     */
    public Object getAsObject(FacesContext context, UIComponent component, String value) throws ConverterException {
        validateFromString(context,component,value);
        try {
            // Malformed input or an unknown protocol throws MalformedURLException, which is
            // reported as bad input.
            return new java.net.URL(value);
        } catch (Exception ex) {
            throw getBadInputMsg(value, ex);
        }
    }

    /**
     * getAsString()
     * converts the URL to a string
     */
    public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
        validateFromObject(context,component,value);
        try {
            // Any non-URL value fails the cast and is reported through its own toString.
            return ((java.net.URL) value).toString();
        } catch (Exception ex) {
            throw getBadInputMsg(value.toString(), ex);
        }
    }
}
