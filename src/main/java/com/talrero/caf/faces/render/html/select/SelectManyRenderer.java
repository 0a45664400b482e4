package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Map;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

/**
 * Renderer for SelectMany dropdown ('menu') components.
 * 
 */
//CSOFF
@ClientSideModel(function = "CAF.Select.Model")
public class SelectManyRenderer extends SelectOneRenderer {
    /** 
     * List of standard attributes that can be passed-thru if specified by user.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
        "accesskey",
        "dir",
        "lang",
        "onblur",
        "onclick",
        "ondblclick",
        "onfocus",
        "onkeydown",
        "onkeypress",
        "onkeyup",
        "onmousedown",
        "onmousemove",
        "onmouseout",
        "onmouseover",
        "onmouseup",
        "style",
        "tabindex",
        "title"
    };

    /**
     * Override the super method to deal with the fact that we could be getting
     * a single string value.
     *
     * We need to construct an array.
     *
     * @param context the faces context
     * @param component the current component being processed
     * @param submittedValue the submitted value from the current lifecycle
     * @return the converted value
     * @throws ConverterException if conversion fails
     */
    @Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue)
            throws ConverterException {
        // A single selected option arrives as one string and is wrapped in a one-element array for
        // the multi-value conversion.
        if (submittedValue instanceof String)
            submittedValue = new String[]{(String)submittedValue};

        return super.getConvertedValue(context, component, submittedValue);
    }

    /**
     * Override the super method to deal with the fact that we could be getting an array
     * containing a single values.
     */
    @Override
    protected String getStringValue(FacesContext context, UIComponent component, Object value) throws ConverterException {
        // A one-element array is unwrapped so a single selection converts like a scalar value.
        if ((value!=null) && value.getClass().isArray() && Array.getLength(value)==1)
            value = Array.get(value, 0);

        return super.getStringValue(context, component, value);
    }

    /**
     * Override the super method so that we don't set submitted value to null.
     *
     * Submitted value must be an empty string array, not null.
     */
    @Override
    protected void setSubmittedValue(FacesContext context, UIComponent component, Object value) {
        // If enabled-input checking is on and no enabled marker was submitted, the component keeps
        // its current submitted value.
        if (checkEnabledInput() && !isEnabledInputSubmitted(context, component))
            return;

        EditableValueHolder evh = (EditableValueHolder)component;
        // A select with no options chosen posts nothing, so null becomes an empty array, meaning
        // the selection was cleared.
        if (value==null)
            evh.setSubmittedValue(new String[0]);
        else
            evh.setSubmittedValue(value);
    }

    /**
     * Render the attributes for the select element.
     *
     * @param context the faces context
     * @param component the UIComponent to render
     * @throws IOException if there's an error writing the response
     */
    @Override
    protected void writeSelectAttributes(FacesContext context, UIComponent component) throws IOException {
        super.writeSelectAttributes(context, component);

        ResponseWriter writer = context.getResponseWriter();
        // A native multiple select is written here, unlike the enhanced listbox, which uses
        // caf:multiple.
        writer.writeAttribute("multiple", Boolean.TRUE, null);
    }

    /**
     * Returns a list of component attributes that can be passed thru to the
     * rendered element if specified by the user.
     *
     * @return an array containing a list of attributes
     */
    @Override
    protected String[] getPassthruComponentAttributes() {
        return PASSTHRU_COMPONENT_ATTRIBUTES;
    }

    /**
     * Render special event handlers.
     *
     * Override so a script that skips "disabled" items is prepended to onchange.
     *
     * @param context the faces context
     * @param component the UIComponent to render
     * @throws IOException if there's an error writing the response
     */
    @Override
    protected void writeSpecialEventHandlers(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map attributes = getComponentAttributes(context, component);

        // The skipDisabled call always comes first, so it runs before any user-supplied onchange
        // script.
        String txt = "CAF.Select.skipDisabled(event,this);";

        Object o = attributes.get("onchange");
        // The user's handler is appended to the same attribute, because writing onchange twice
        // would produce a duplicate attribute.
        if (o!=null)
            txt += ConvertUtils.toString(o);

        writer.writeAttribute("onchange", txt, null);
    }
}
