/*
 * Renders a text input with autocomplete, keeping the inherited combobox rendering except for the
 * thumb. The thumb is replaced by a loading image that starts hidden.
 */
package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Render an HTML <div id="*">
 */
@ClientSideModel(function="CAF.Select.Combobox.Model", base="wm_cafshared", scripts={@ClientSideScript(resource="/dyn/j/ui/js/controls/standard/listbox.js", library="controls/standard/listbox"), @ClientSideScript(resource="/dyn/j/ui/js/controls/standard/combobox.js", library="controls/standard/combobox")})
public class SelectOneAutocompleteTextInputRenderer
extends SelectOneComboboxRenderer
{
    protected static final String IMG_LOADING = "/ui/img/controls/Autocomplete/loading.gif";

	
    /**
     * Write a hidden loading indicator in place of the thumb
     */
	@Override
	protected void writeThumb(FacesContext context, UIComponent component) throws IOException {
		
        ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);
        // The image gets id suffix "__loading", class "caf-progress", an empty alt and inline
        // display:none, and its source is a shared resource URL.
        writer.startElement("img", component);
        writer.writeAttribute("id", id + "__loading", null);
        writer.writeURIAttribute("src", 
        		URLUtils.createSharedResourceURL(context, IMG_LOADING), null);
        writer.writeAttribute("alt", "", null);
        writer.writeAttribute("class", "caf-progress", null);
        writer.writeAttribute("style", "display:none;", null);
        writer.endElement("img");		
	}
}
