package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

/**
 * Renderer for SelectMany 'listbox' components.
 * 
 */
//CSOFF
@ClientSideModel(function = "CAF.Select.Listbox.Model", base = "wm_cafshared"
, scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/listbox.js"
, library = "controls/standard/listbox"
)
)
public class SelectManyEnhancedListboxRenderer extends SelectOneEnhancedListboxRenderer {
    /**
     * Override the super method to deal with the fact that we could be getting comma-separated list.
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
        if (submittedValue instanceof String) {
            // The listbox posts its selections as one comma-separated string, which is split here
            // into an array, for example "a,b" into {"a","b"}.
            List<String> list = ListTools.stringToList((String) submittedValue);
            submittedValue = list.toArray(new String[list.size()]);
        }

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
     * Override the super method to deal with the fact that we could be getting an array
     * containing a comma-separated list or empty string.
     */
    @Override
    protected void setSubmittedValue(FacesContext context, UIComponent component, Object value) {
        EditableValueHolder evh = (EditableValueHolder)component;
        // Null becomes an empty array, so a missing value reads as nothing selected.
        if (value==null)
            value = new String[0];
        else
        if (value instanceof String[]) {
            // Only the first element is read, because the client sends the whole comma-separated
            // list in one field; an empty array is passed through as is.
            if (((String[])value).length>0) {
                if (StringTools.isEmpty(((String[])value)[0]))
                    value = new String[0];                      // "no value selected"
                else {
                    // For example {"x,y"} becomes {"x","y"}.
                    List<String> list = ListTools.stringToList(((String[])value)[0]);
                    value = list.toArray(new String[list.size()]);
                }
            }
        }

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
        // Multi-select is flagged with caf:multiple for the client listbox model, instead of the
        // HTML multiple attribute.
        writer.writeAttribute("caf:multiple", "true", null);
    }
}
