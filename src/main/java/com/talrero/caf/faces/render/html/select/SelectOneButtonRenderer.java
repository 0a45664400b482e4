/*
 * Renders a single-value select as an HTML button whose label shows the current choice. The button
 * is followed by a hidden ordered list of the options, a hidden input that carries the submitted
 * value and a script that starts the client-side model. encodeEnd sets the order of these parts.
 * calculateCurrentSelectItem picks the current item once, and that same item feeds both
 * writeSelectAttributes and writeLabel. The option list, hidden input and script come from the
 * inherited writeItems, writeHiddenInput and writeScripts, so those parts share the enhanced
 * listbox markup. Element ids are built by adding suffixes to the component client id.
 */
package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <p>
 * Renders a single select as a button, followed by a hidden list of the options.
 */
@ClientSideModel(
	function="CAF.Select.Button.Model",
	base="wm_cafshared",
	scripts={
		@ClientSideScript(resource="/dyn/j/ui/js/controls/standard/select-button.js", library="controls/standard/select-button")
	})

public class SelectOneButtonRenderer
	extends SelectOneEnhancedListboxRenderer
{
	/**
	 * <p>
	 * Pass through component attributes.
	 */
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
		{ "accesskey",
		  "dir",
		  "lang",
		  "onblur",
		  "onclick",
		  "ondblclick",
		  "onfocus",
		  "onkeydown",
		  "onkeypress",
		  "onkeyup",
		  "onmousemove",
		  "onmousedown",
		  "onmouseout",
		  "onmouseover",
		  "onmouseup",
		  "tabindex"
		};

	/**
	 * <p>
	 * Pass through boolean component attributes.
	 */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = { };


	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
		throws IOException
	{
		// Nothing to render if the component is not rendered
		if (!component.isRendered())
		{
			return;
		}

		// Resolved once and passed to both the attribute writer and the label writer, so the
		// initial value and the visible label describe the same item; null when the component has
		// no value.
		ISelectItemProvider item = calculateCurrentSelectItem(context, component);

		ResponseWriter writer = context.getResponseWriter();

		// The label sits inside two nested spans, with caf-button-r outside and caf-button-l
		// inside, within the button element.
		writer.startElement("button", component);
		writeSelectAttributes(context, component, item);
		writer.startElement("span", component);
		writer.writeAttribute("class", "caf-button-r", null);
		writer.startElement("span", component);
		writer.writeAttribute("class", "caf-button-l", null);
		writeLabel(context, component, item);
		writer.endElement("span");
		writer.endElement("span");
		writer.endElement("button");

		// The option list uses the same item markup as the listbox, hidden by writeListAttributes;
		// unlike the listbox, no other-value button is written after it.
		writer.startElement("ol", component);
		writeListAttributes(context, component);
		writeItems(context, component);
		writer.endElement("ol");

		// Named with the client id, so the current value is posted under that id.
		writeHiddenInput(context, component);

		writeScripts(context, component);
	}


	/**
	 * <p>
	 * Write the button CSS classes, also stored as the initial class.
	 */
	protected void writeCSSClasses(FacesContext context, UIComponent component, boolean disabled)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();

		Map<String, Object> attributes = getComponentAttributes(context, component);

		String styleClass = ConvertUtils.toString(attributes.get("styleClass"));
		String width = ConvertUtils.toString(attributes.get("width"));

		StringBuilder b = new StringBuilder(256);
		// Classes are joined with single spaces in this order: caf-button, styleClass, width, then
		// disabledClass or enabledClass, and empty ones are skipped; e.g. styleClass "big", width
		// "input20", enabled with enabledClass "on" gives "caf-button big input20 on".
		b.append("caf-button");
		if (!ConvertUtils.isEmpty(styleClass))
		{
			b.append(" ").append(styleClass);
		}
		if (!ConvertUtils.isEmpty(width))
		{
			b.append(" ").append(width);
		}
		if (disabled)
		{
			// A separate class is used for the disabled state.
			String disabledClass = ConvertUtils.toString(attributes.get("disabledClass"));
			if (!ConvertUtils.isEmpty(disabledClass))
			{
				b.append(" ").append(disabledClass);
			}
		}
		else
		{
			// Add enabledClass for the enabled state.
			String enabledClass = ConvertUtils.toString(attributes.get("enabledClass"));
			if (!ConvertUtils.isEmpty(enabledClass))
			{
				b.append(" ").append(enabledClass);
			}
		}

		// The builder holds at least caf-button by this point, so both attributes are written, and
		// caf:initial-class keeps the same string as class.
		if (b.length() > 0)
		{
			String s = b.toString();
			writer.writeAttribute("caf:initial-class", s, null);
			writer.writeAttribute("class", s, null);
		}
	}


	/**
	 * <p>
	 * Write attributes for the button element.
	 */
	protected void writeSelectAttributes(FacesContext context, UIComponent component, ISelectItemProvider item)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();

		Map<String, Object> attributes = getComponentAttributes(context, component);
		boolean disabled = ConvertUtils.isTrue(attributes.get("disabled"));
		String style = ConvertUtils.toString(attributes.get("style"));
		String title = ConvertUtils.toString(attributes.get("title"));
		String id = component.getClientId(context);

		writer.writeAttribute("id", id, null);
		writer.writeAttribute("type", "button", null);

		// With no current item the initial value is written as the empty string rather than
		// omitted.
		String value = "";
		if (item != null)
		{
			value = getStringValue(context, component, item.getValue());
		}
		writer.writeAttribute("caf:initial-value", value, null);
		// Title and style reach the button only as caf:initial-* attributes, and only when
		// non-empty; neither is in this class's pass-through list.
		if (!ConvertUtils.isEmpty(title))
		{
			writer.writeAttribute("caf:initial-title", title, null);
		}
		if (!ConvertUtils.isEmpty(style))
		{
			writer.writeAttribute("caf:initial-style", style, null);
		}
		if (disabled)
		{
			writer.writeAttribute("disabled", Boolean.TRUE, null);
		}

		// The disabled flag read above is passed on, so the class list picks disabledClass or
		// enabledClass to match the disabled attribute.
		writeCSSClasses(context, component, disabled);

		// These are this class's arrays, which hide the parent's static fields of the same name,
		// so event handlers and tabindex go onto the button element.
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
		writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
		writeModelAttribute(context, component);
	}


	/**
	 * <p>
	 * Calculate current value of component.
	 * @param context JSF context.
	 * @param component Input component.
	 * @return Select item or <code>null</code> if no value.
	 */
	protected ISelectItemProvider calculateCurrentSelectItem(FacesContext context, UIComponent component)
	{
		Collection<?> values = getValues(context, component);

		if (values.isEmpty())
		{
			return (null);
		}

		// Only the first value is used; any further values are ignored.
		Object value = values.iterator().next();

		ISelectItemProvider selected = SelectUtils.findItem(context, component, value);

		// A value that matches no listed item is wrapped in a DefaultSelectItemProvider, so it
		// still reaches the label and the initial value.
		if (selected == null)
		{
			selected = new DefaultSelectItemProvider(value);
		}

		return (selected);
	}


	/**
	 * <p>
	 * Write button label, consisting of optional icon followed by label (or a non-breaking space if neither).
	 */
	protected void writeLabel(FacesContext context, UIComponent component, ISelectItemProvider item) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);

		writer.startElement("span", component);
		writer.writeAttribute("id", id + "__label", null);
		// Force span to inline.
		writer.writeAttribute("style", "display:inline;", null);

		// Cases: icon and label give image, space, label; an icon alone gives only the image; a
		// label alone gives only text; neither gives a non-breaking space, so the span is not
		// empty.
		if (item != null)
		{
			String icon = item.getIcon();
			String label = item.getLabel();

			if (!ConvertUtils.isEmpty(icon))
			{
				String src = URLUtils.encodeImageURL(context, icon);
				writer.startElement("img", component);
				writer.writeURIAttribute("src", src, null);
				writer.writeAttribute("alt", "", null);
				writer.writeAttribute("style", "vertical-align:middle;border:0;", null);
				writer.endElement("img");
				if (!ConvertUtils.isEmpty(label))
				{
					writer.writeText(" ", null);
				}
			}
			if (!ConvertUtils.isEmpty(label))
			{
				writer.writeText(label, null);
			}
			else if (ConvertUtils.isEmpty(icon))
			{
				// Written raw with write rather than writeText, so the entity reaches the page
				// without being escaped.
				writer.write("&nbsp;");
			}
		}
		else
		{
			// With no current item the label is the localized message for the unselected state.
			writer.writeText(ContextUtils.localizeMessage("render.html.select.SelectOneButtonRenderer.unselected"), null);
		}

		writer.endElement("span");
	}


	/**
	 * <p>
	 * Write select menu attributes.
	 */
	protected void writeListAttributes(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);

		writer.writeAttribute("id", id + "__list", null);
		writer.writeAttribute("style", "display:none;", null);
	}
}
