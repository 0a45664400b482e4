package com.talrero.caf.faces.render.html.toggle;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.render.html.select.SelectOneRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Converts a ToggleMenu component into an HTML SELECT and OPTION list.
 * <p>
 * The OnChange event handler is extended to perform toggling.
 **/
@ClientSideModel(function = "CAF.Select.Model")
public class ToggleMenuRenderer extends SelectOneRenderer {

    /**
     * @param context The current faces context
     * @param component The command component to be encoded.
     * @throws IOException if rendering encounters an error.
     **/
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if (!component.isRendered()) {
            return;
        }

        // The toggle handler script is written after the superclass markup.
        super.encodeEnd(context, component);
        ToggleUtils.writeValueChangeListener(context, component);
    }

    /**
     *
     * @see com.talrero.caf.faces.render.html.select.SelectOneRenderer#getConvertedValue(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
     **/
    @Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException {
        // Client id becomes component id before the superclass conversion.
        submittedValue = ToggleUtils.getConvertedValue(context, component, submittedValue);
        submittedValue = super.getConvertedValue(context, component, submittedValue);
        return submittedValue;
    }

    /**
     * @see com.talrero.caf.faces.render.html.select.SelectOneRenderer#getStringValue(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
     **/
    @Override
    protected String getStringValue(FacesContext context, UIComponent component, Object value) throws ConverterException {
        // The component id is turned back into a client id after the superclass formats the value.
        String stringValue = super.getStringValue(context, component, value);
        stringValue = ToggleUtils.getStringValue(context, component, stringValue);
        return stringValue;
    }
}
