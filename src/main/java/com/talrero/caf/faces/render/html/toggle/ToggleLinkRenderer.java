package com.talrero.caf.faces.render.html.toggle;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.html.select.SelectOneLinkRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Converts a SelectOneLink component into a series of invisible input elements and anchor
 * tags. JavaScript hooks on these elements in order to achieve the desired
 * functionality.
 * <p>
 * The OnChange event handler is extended to perform toggling.
 **/
@ClientSideModel(function = "CAF.Select.Link.Model", base = "wm_cafshared", scripts = {@ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/select-button.js", library = "controls/standard/select-button")})
public class ToggleLinkRenderer extends SelectOneLinkRenderer {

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

        // The toggle handler script is written after the superclass output, so it follows the
        // control's markup.
        super.encodeEnd(context, component);
        ToggleUtils.writeValueChangeListener(context, component);
    }

    /**
     *
     * @see com.talrero.caf.faces.render.html.select.SelectOneLinkRenderer#getConvertedValue(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
     **/
    @Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException {
        // The submitted client id is first reduced to a component id, then the superclass converts
        // that id as usual.
        submittedValue = ToggleUtils.getConvertedValue(context, component, submittedValue);
        submittedValue = super.getConvertedValue(context, component, submittedValue);
        return submittedValue;
    }

    /**
     * @see com.talrero.caf.faces.render.html.select.SelectOneLinkRenderer#getStringValue(javax.faces.context.FacesContext, javax.faces.component.UIComponent, java.lang.Object)
     **/
    @Override
    protected String getStringValue(FacesContext context, UIComponent component, Object value) throws ConverterException {
        // The reverse of getConvertedValue: the stored component id is turned back into a client
        // id for rendering.
        String stringValue = super.getStringValue(context, component, value);
        stringValue = ToggleUtils.getStringValue(context, component, stringValue);
        return stringValue;
    }
}
