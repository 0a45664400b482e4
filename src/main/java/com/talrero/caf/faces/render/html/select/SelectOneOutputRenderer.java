package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Collection;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function = "CAF.Output.Model")
public class SelectOneOutputRenderer extends SelectOneRenderer {
	/**
	 * Array of valid HTML passthru attributes for SelectOneOutput components
	 */
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[] { "dir", "lang", 
		"style", "title" };
	
	/**
	 * Array of valid HTML passthru boolean attributes for SelectOneOutput components
	 * (returned from UIComponent.getAttributes, not from the components attribute map)
	 */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] { };
	
	/**
	 * Output is read-only, so any submitted value for this component is ignored and the model
	 * value is left unchanged.
	 */
	@Override
	public void decode(FacesContext ctx, UIComponent comp) {
		// no decode needs to be performed
	} 
	
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		// only render component if required
		if (!component.isRendered()) {
			return;
		}
		
		ResponseWriter writer = context.getResponseWriter();
		
		writer.startElement("span", null);
			writeContainerAttributes(context, component);
			
			writeSelectedItem(context, component);
		
		writer.endElement("span");
	}
	
	@Override
	protected boolean checkEnabledInput() {
		// Output never has an enabled-input companion.
		return false;
	}
	
	protected void writeContainerAttributes(FacesContext context, UIComponent component) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		
		String id = component.getId();
		// An id is written only when getId returns a non-empty value. Otherwise the span has no id
		// attribute.
		if (!ConvertUtils.isEmpty(id)) {
			writer.writeAttribute("id", component.getClientId(context), null);
		}
		
		// write the CSS classes
		writeCSSClasses(context, component);
		
		// render the passthru HTML attributes
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
			
		// render the passthru boolean HTML attributes
		writeBooleanAttributes(context, component,
			PASSTHRU_BOOLEAN_ATTRIBUTES);
	}
	
	protected void writeSelectedItem(FacesContext context, UIComponent component) throws IOException {
		Collection<?> values = getValues(context, component);
		
		// An empty value collection renders an empty span. When there are several values, only the
		// first one is looked up and shown.
		if (values.isEmpty()) {
			return;
		}
		
		ISelectItemProvider selectedItem = SelectUtils.findItem(context, component, values.iterator().next());
		// If no item matches the value, the span stays empty instead of falling back to the raw
		// value.
		if (selectedItem != null) {
			this.writeItemContent(context, component, selectedItem);
		}
	}
	
	/**
	 * Write the label of the given select item.
	 * @param context JSF context
	 * @param component the JSF component being rendered
	 * @param item the selectitem provider for the item being written
	 * @throws IOException if an input/output error occurs while rendering
	 */
	protected void writeItemContent(FacesContext context, UIComponent component,
			ISelectItemProvider item) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		
		writer.startElement("span", null);
			// render the option "title" if specified
			String title = item.getDescription();
			if (!ConvertUtils.isEmpty(title)) {
				writer.writeAttribute("title", title, null);
			}
			
			// render the option "style" if specified
			String style = item.getStyle();
			if (!ConvertUtils.isEmpty(style)) {
				writer.writeAttribute("style", style, null);
			}

			String icon = item.getIcon();
			String label = item.getLabel();
			// The icon is written only when URLUtils.isSafeURLScheme accepts it. A rejected icon
			// is dropped silently and the label is still written.
			if (URLUtils.isSafeURLScheme(icon)) {
				// render the option icon
				String ienc = URLUtils.encodeImageURL(context, icon);
				writer.startElement("img", component);
					writer.writeURIAttribute("src", ienc, null);
					writer.writeAttribute("alt", "", null);
					writer.writeAttribute("style", "vertical-align:middle;border:none;", null);
				writer.endElement("img");
				
				// if label is not empty then add a space between icon and label
				if (!ConvertUtils.isEmpty(label)) {
					writer.writeText(" ", null);
				}
			}
			
			// Only a null label falls back to the converted value. An empty-string label writes no
			// text.
			if (label != null) {
				// render the option label
				writer.writeText(label, null);
			} else {
				// render the option value
				String stringValue = getStringValue(context, component,
						item.getValue());
				writer.writeText(stringValue, null);
			}
		writer.endElement("span");
	}
}
