/*
 * Renders an editable combobox: a container div holding a text field with the current item's
 * label, an icon image and a drop-down button. The container also holds a hidden ordered list of
 * options, a hidden input with the submitted value and the script that starts the client-side
 * model. encodeEnd fixes this nesting. The text field draws on calculateCurrentSelectItem and the
 * hidden input on writeHiddenInput, and both read the component's values through getValues.
 * writeCustomCSSClasses builds the class lists for the container and the menu from their own base
 * strings. getWidth supplies the width class, input10 by default, to the container, the menu, the
 * text field and its wrapper.
 */
package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.select.SelectOne;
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
 * Renders an editable combobox: a text field with a button and a hidden option list.
 */
@ClientSideModel(
	function="CAF.Select.Combobox.Model",
	base="wm_cafshared",
	scripts={
		@ClientSideScript(resource="/dyn/j/ui/js/controls/standard/listbox.js", library="controls/standard/listbox"),
		@ClientSideScript(resource="/dyn/j/ui/js/controls/standard/combobox.js", library="controls/standard/combobox")
	})

public class SelectOneComboboxRenderer
	extends SelectOneEnhancedListboxRenderer
{
	// Shared-resource path of the placeholder image written when the current item has no icon.
	protected static final String IMG_BLANK = "/ui/img/blank.gif";

	/**
	 * <p>
	 * Pass through component attributes.
	 */
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
		{
			"dir",
			"lang",
			"style",
			"title"
		};

	/**
	 * <p>
	 * Pass through boolean component attributes.
	 */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = { };


	/**
	 * <p>
	 * Text input component attributes.
	 */
	public static final String[] TEXTINPUT_COMPONENT_ATTRIBUTES =
		{
			"accesskey",
			"tabindex"
		};

	/**
	 * <p>
	 * Text input component boolean attributes.
	 */
	public static final String[] TEXTINPUT_BOOLEAN_ATTRIBUTES =
		{
			"disabled",
			"readonly"
		};


	// The hidden input and script are written inside the container div. No other-value button is
	// written; the other flag instead becomes a caf:other attribute on the container.
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
		throws IOException
	{
		// Nothing to render if the component is not rendered
		if (!component.isRendered())
		{
			return;
		}

		ResponseWriter writer = context.getResponseWriter();

		writer.startElement("div", component);
		writeContainerAttributes(context, component);
		writeTextInput(context, component);
		writer.startElement("ol", component);
		writeSelectAttributes(context, component);
		writeItems(context, component);
		writer.endElement("ol");
		writeHiddenInput(context, component);
		writeScripts(context, component);
		writer.endElement("div");
	}


	/**
	 * <p>
	 * Write the CSS classes of the container element.
	 */
	@Override
	protected void writeCSSClasses(FacesContext context, UIComponent component)
		throws IOException
	{
		// E.g. styleClass "big", no width and disabled give "caf-combobox big input10 disabled".
		writeCustomCSSClasses(context, component, "caf-combobox");
	}


	/**
	 * <p>
	 * Write attributes for the drop-down menu list.
	 */
	@Override
	protected void writeSelectAttributes(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);

		// The menu gets the __menu suffix and starts hidden; besides its base classes it carries
		// the same styleClass, width and disabled classes as the container.
		writer.writeAttribute("id", id + "__menu", null);
		writer.writeAttribute("style", "display:none;", null);

		writeCustomCSSClasses(context, component, "caf-combobox-menu caf-listbox");
	}


	/**
	 * <p>
	 * Write attributes of the container div element.
	 */
	protected void writeContainerAttributes(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);

		writer.writeAttribute("id", id, null);
		writeCSSClasses(context, component);
		// caf:other is written only for a SelectOne whose isOther is true; other component types
		// never get it.
		if (component instanceof SelectOne && ((SelectOne)component).isOther())
		{
			writer.writeAttribute("caf:other", "true", null);
		}
		// server when isFilterable holds for this component, client otherwise.
		writer.writeAttribute("caf:filterable", (isFilterable(context, component) ? "server" : "client"), null);
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
		writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
		writeModelAttribute(context, component);
	}


	/**
	 * <p>
	 * Render the current value as an editable text field with its icon, followed by the menu button.
	 */
	protected void writeTextInput(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);

		String label = null;
		String description = null;
		String icon = null;
		// The label falls back to the string form of the value when the item has none, so a value
		// outside the option list still shows as text.
		ISelectItemProvider selected = calculateCurrentSelectItem(context, component);
		if (selected != null)
		{
			label = selected.getLabel();
			if (ConvertUtils.isEmpty(label))
			{
				label = getStringValue(context, component, selected.getValue());
			}
			description = selected.getDescription();
			icon = selected.getIcon();
		}

		writer.startElement("div", component);
		writer.writeAttribute("class", getWidth(context, component), null);

		// The image is written even without an icon, using the blank placeholder, so an element
		// with the __img id is always present.
		writer.startElement("img", component);
		writer.writeAttribute("id", id + "__img", null);
		String src = (!ConvertUtils.isEmpty(icon)) ? URLUtils.encodeImageURL(context, icon) :
			URLUtils.createSharedResourceURL(context, IMG_BLANK);
		writer.writeURIAttribute("src", src, null);
		writer.writeAttribute("alt", "", null);
		writer.endElement("img");

		// The separating space appears only when a real icon was written.
		if (!ConvertUtils.isEmpty(icon))
		{
			writer.writeText(" ", null);
		}

		writer.startElement("input", component);
		writer.writeAttribute("id", id + "__text", null);
		if (!ConvertUtils.isEmpty(label))
		{
			writer.writeAttribute("value", label, null);
		}
		// Title order: the item description first, then the component's own title, then the
		// localized default.
		boolean hasTitle = false;
		if (!ConvertUtils.isEmpty(description))
		{
			writer.writeAttribute("title", description, null);
			hasTitle = true;
		}
		writer.writeAttribute("autocomplete", "off", null);
		writer.writeAttribute("class", getWidth(context, component), null);
		if (!hasTitle)
		{
			// A non-null title counts as set unless it is an empty String, and a non-String value
			// always counts. When it is set, the input gets no title of its own, and the title
			// appears only on the container through the pass-through list.
			Object attributeValue = component.getAttributes().get("title");
			if (attributeValue != null)
			{
				hasTitle = true;
				if (attributeValue instanceof String)
				{
					String defaultTitle = (String)attributeValue;
					if (defaultTitle.isEmpty())
					{
						hasTitle = false;
					}

				}

			}
		}
		if (!hasTitle)
		{
			// The localized default is used only when it resolves to non-empty text.
			String title = ContextUtils.localizeMessage("render.html.select.SelectOneCombobox.value.title");
			if (title != null && !title.isEmpty())
			{
				writer.writeAttribute("title", title, null);
			}
		}
		// accesskey, tabindex, disabled and readonly go onto the text field, not the container, so
		// focus and editing state apply to the field.
		writeAttributes(context, component, TEXTINPUT_COMPONENT_ATTRIBUTES);
		writeBooleanAttributes(context, component, TEXTINPUT_BOOLEAN_ATTRIBUTES);
		writer.endElement("input");

		writeThumb(context, component);

		writer.endElement("div");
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

		Object value = values.iterator().next();

		ISelectItemProvider selected = SelectUtils.findItem(context, component, value);

		if (selected == null)
		{
			selected = new DefaultSelectItemProvider(value);
		}

		return (selected);
	}


	/**
	 * <p>
	 * Write the class attribute from the given base classes, style class, width and disabled state.
	 */
	protected void writeCustomCSSClasses(FacesContext context, UIComponent component, String css)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();

		Map<String, Object> attributes = component.getAttributes();
		Object styleClass = attributes.get("styleClass");
		boolean disabled = ConvertUtils.isTrue(attributes.get("disabled"));

		// The width comes through getWidth, so a missing or empty width attribute yields input10
		// here.
		StringBuffer cls = new StringBuffer(64);
		cls.append(css);
		if (styleClass != null)
		{
			cls.append(" ").append(styleClass);
		}
		cls.append(" ").append(getWidth(context, component));
		if (disabled)
		{
			cls.append(" disabled");
		}
		writer.writeAttribute("class", cls.toString(), null);
	}


	/**
	 * <p>
	 * Write combobox thumb.
	 */
	protected void writeThumb(FacesContext context, UIComponent component)
		throws IOException
	{
		String id = component.getClientId(context);
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("button", component);
		writer.writeAttribute("id", id + "__button", null);
		writer.writeAttribute("type", "button", null);
		// tabindex -1 keeps the button out of the keyboard tab order, leaving the text field as
		// the tab stop.
		writer.writeAttribute("tabindex", "-1", null);
		writer.startElement("span", component);
		writer.writeText("\u25be", null);
		writer.endElement("span");
		writer.endElement("button");
	}


	/**
	 * <p>
	 * Width CSS class of the component, "input10" if none is set.
	 */
	protected String getWidth(FacesContext context, UIComponent component)
	{
		String width = ConvertUtils.toString(component.getAttributes().get("width"));
		if (!ConvertUtils.isEmpty(width))
		{
			return width;
		}
		return "input10";
	}
}
