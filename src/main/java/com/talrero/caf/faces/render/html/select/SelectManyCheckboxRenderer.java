package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;

import java.lang.reflect.Array;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Renderer for SelectMany checkbox components.
 * 
 */
//CSOFF
@ClientSideModel(function = "CAF.Select.Checkbox.Model", base = "wm_cafshared"
, scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/row-tools.js"
, library = "controls/standard/row-tools"
)
)
public class SelectManyCheckboxRenderer extends SelectOneRadioRenderer {
    /**
     * Override the super method to deal with the fact that we could be getting
     * a single string value. We need to construct an array.
     */
    @Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException {
        // A browser sends a lone checked box as a single string; it is wrapped in a one-element
        // array so the base conversion always gets an array.
        if (submittedValue instanceof String)
            submittedValue = new String[]{(String)submittedValue};

        return super.getConvertedValue(context, component, submittedValue);
    }

    /**
     * Override the super method to deal with the fact that we could be getting an array
     * containing a single value.
     */
    @Override
    protected String getStringValue(FacesContext context, UIComponent component, Object value) throws ConverterException {
        // A one-element array is unwrapped so the single selection converts like a scalar value.
        if ((value!=null) && value.getClass().isArray() && Array.getLength(value)==1)
            value = Array.get(value, 0);

        return super.getStringValue(context, component, value);
    }

    /**
     * Override the super method so that we don't set submitted value to null.
     *
     * Submit value to empty string array, not null.
     */
    @Override
    protected void setSubmittedValue(FacesContext context, UIComponent component, Object value) {
        // If enabled-input checking is on and no enabled marker was submitted, the component keeps
        // its current submitted value.
        if (checkEnabledInput() && !isEnabledInputSubmitted(context, component))
            return;

        EditableValueHolder evh = (EditableValueHolder)component;
        // With no boxes checked nothing is posted, so null becomes an empty array, meaning the
        // selection was cleared rather than not submitted.
        if (value==null)
            evh.setSubmittedValue(new String[0]);
        else
            evh.setSubmittedValue(value);
    }

    /**
     * Return the type of HTML option element this renderer deals with.
     *
     * @param context the faces context
     * @param component the UIComponent to render
     * @return "checkbox"
     */
    @Override
    protected String getOptionType(FacesContext context, UIComponent component) {
        return "checkbox";
    }
}
