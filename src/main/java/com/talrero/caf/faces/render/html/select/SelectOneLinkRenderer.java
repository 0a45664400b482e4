package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Binds this renderer to the client model function and the shared select-button script that drives
 * the link and its list.
 */
@ClientSideModel(function = "CAF.Select.Link.Model", base = "wm_cafshared", scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/select-button.js", library = "controls/standard/select-button"))
public class SelectOneLinkRenderer extends SelectOneButtonRenderer {
	/**
	 * Array of valid HTML passthru attributes for SelectOneLink components
	 */
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[] {
		"accesskey", "dir", "lang", "onblur", "onclick", "ondblclick",
		"onfocus", "onkeydown", "onkeypress", "onkeyup", "onmousemove", 
		"onmousedown", "onmouseout", "onmouseover", "onmouseup",
		"tabindex"
	};
	
	/**
	 * Array of valid HTML passthru boolean attributes for SelectOneLink components
	 * (returned from UIComponent.getAttributes, not from the components attribute map)
	 */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] { };

	/**
	 * Renders an anchor showing the current label, an ol holding the option list, then the hidden
	 * input and scripts. The selected item is looked up once and shared by the attribute and label
	 * writers, so both describe the same item.
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		// only render component if required
		if (!component.isRendered()) {
			// When not rendered, nothing is written at all, including the hidden input and
			// scripts.
			return;
		}
	
		// find the selected item
		ISelectItemProvider item = calculateCurrentSelectItem(context, component);
		
		ResponseWriter writer = context.getResponseWriter();
		
		// render the link
		writer.startElement("a", component);
			// write the initial CSS classes, additional selected styling will be rendered at the client
			writeSelectAttributes(context, component, item);
			// write the label for the current selection
			writeLabel(context, component, item);
		writer.endElement("a");
		
		// render the selection list
		writer.startElement("ol", component);
			// write the client model attributes
			writeListAttributes(context, component);
			// write the selection items
			writeItems(context, component);
		writer.endElement("ol");
		
		// render the hidden input
		writeHiddenInput(context, component);
		
		// render all required scripts
		writeScripts(context, component);
	}
		
	/**
	 * Called by encodeEnd to render the initial CSS class names for the select
	 * @param context JSF context
	 * @param component the JSF component being rendered
	 * @param selectedItem the select item currently selected
	 * @throws IOException if an input/output error occurs while rendering
	 */
	@Override
	protected void writeSelectAttributes(FacesContext context,
			UIComponent component, ISelectItemProvider selectedItem) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		
		// get all component attributes in a map
		Map<String, Object> cattrs = getComponentAttributes(context, component);
		
		// get the "disabled" attribute
		boolean disabled = ConvertUtils.isTrue(cattrs.get("disabled"));
		
		// get the "style" attribute
		String style = ConvertUtils.toString(cattrs.get("style"));
		
		// get the "title" attribute
		String title = ConvertUtils.toString(cattrs.get("title"));
		
		// write the required "id" attribute
		String id = component.getClientId(context);
		// The anchor carries the component client id itself. The option list and hidden input must
		// not reuse it as a plain id.
		writer.writeAttribute("id", id, null);
		
		// write out the href="javascript:void(0)" attribute
		writer.writeAttribute("href", "javascript:void(0);", null);
		
		// render the current value
		String svalue = "";
		// With no current selection the attribute is still written, with an empty value, so the
		// client always finds caf:initial-value on the anchor.
		if (selectedItem != null) {
			svalue = getStringValue(context, component,
					selectedItem.getValue());
		}
		writer.writeAttribute("caf:initial-value", svalue, null);
		
		// if a title is set, render it as a "caf:initial-title" so that it can
		// be copied to the associated hidden input
		if (!ConvertUtils.isEmpty(title)) {
			writer.writeAttribute("caf:initial-title", title, null);
		}
		
		// if a style is set, render is as a "caf:initial-style" so that it can
		// be copied to the associated hidden input
		if (!ConvertUtils.isEmpty(style)) {
			writer.writeAttribute("caf:initial-style", style, null);
		}
		
		// write the initial CSS classes
		writeCSSClasses(context, component, disabled);
		
		// render the passthru HTML attributes
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
		
		// render the passthru boolean HTML attributes
		writeBooleanAttributes(context, component,
			PASSTHRU_BOOLEAN_ATTRIBUTES);
		
		// render the model object
		writeModelAttribute(context, component);
	}
}
