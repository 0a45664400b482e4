/*
 * Renders a single-select listbox as an ordered list of li options with optional icons. The list
 * is followed by an optional other-value button, a hidden input with the current values and a
 * script that starts the client-side model once the page loads. encodeEnd sets that order.
 * writeSelectAttributes gives the list its id, classes, tab stop, height and filter mode.
 * writeGroup and writeItem override the parent's hooks to write groups and options, and writeGroup
 * recurses through nested groups. An option is marked caf-option-selected by testing its value
 * against the collection of current values. The button and combobox renderers extend this class
 * and reuse writeHiddenInput and writeScripts.
 */
package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.select.SelectMany;
import com.talrero.caf.faces.component.select.SelectOne;
import com.talrero.caf.faces.component.select.SortedSelectItemsIterator;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IFilterableSelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * <p>
 * Renders a listbox (scrolling single select option menu) with icons and associated CSS.
 */
@ClientSideModel(
	function="CAF.Select.Listbox.Model",
	base="wm_cafshared",
	scripts={
		@ClientSideScript(resource="/dyn/j/ui/js/controls/standard/listbox.js", library="controls/standard/listbox")
	})

public class SelectOneEnhancedListboxRenderer
	extends SelectOneListboxRenderer
{
	/**
	 * <p>
	 * Adjust height of list box to account for icons.
	 */
	public static final float EM_MULTIPLIER = 1.3F;

	/**
	 * <p>
	 * Pass through component attributes.
	 */
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
		{ "accesskey",
		  "title",
		  "dir",
		  "lang"
		};

	/**
	 * <p>
	 * Pass through boolean component attributes.
	 */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = { };


	// The other-value button is written only when a SelectOne or SelectMany component reports
	// isOther; it follows the list and comes before the hidden input.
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
		writer.startElement("ol", component);
		writeSelectAttributes(context, component);
		writeItems(context, component);
		writer.endElement("ol");

		if ((component instanceof SelectOne && ((SelectOne)component).isOther()) ||
		    (component instanceof SelectMany && ((SelectMany)component).isOther()))
		{
			writeOtherButton(context, component);
		}

		writeHiddenInput(context, component);

		writeScripts(context, component);
	}


	// A width attribute that is present is appended as is, and only a missing one yields input10;
	// e.g. styleClass "big", no width and disabled give "caf-listbox big input10 disabled".
	@Override
	protected void writeCSSClasses(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();

		Map<String, Object> attributes = component.getAttributes();
		Object styleClass = attributes.get("styleClass");
		Object width = attributes.get("width");
		boolean disabled = ConvertUtils.isTrue(attributes.get("disabled"));

		StringBuffer cls = new StringBuffer(64);
		cls.append("caf-listbox");

		if (styleClass != null)
		{
			cls.append(" ").append(styleClass);
		}

		if (width != null)
		{
			cls.append(" ").append(width);
		}
		else
		{
			cls.append(" input10");
		}

		if (disabled)
		{
			cls.append(" disabled");
		}

		writer.writeAttribute("class", cls.toString(), null);
	}


	/**
	 * <p>
	 * Disabled state is shown on the list items, not on the outer list.
	 */
	@Override
	protected boolean checkEnabledInput()
	{
		return (false);
	}


	/**
	 * <p>
	 * Write grouped select items, use title for group description.
	 */
	@Override
	protected void writeGroup(FacesContext context, UIComponent component, ISelectItemGroupProvider group, Collection<?> values)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String label = group.getLabel();

		// With an empty label no wrapper is written and the group's items go straight into the
		// enclosing list. With a label, an li of class caf-option-group holds a caf-title span and
		// a nested ol.
		if (!ConvertUtils.isEmpty(label))
		{
			writer.startElement("li", component);
			writer.writeAttribute("class", "caf-option-group", null);
			writer.startElement("span", component);
			String cls = "caf-title";
			if (group.isDisabled())
			{
				cls += " disabled";
			}
			writer.writeAttribute("class", cls, null);
			String description = group.getDescription();
			if (!ConvertUtils.isEmpty(description))
			{
				writer.writeAttribute("title", description, null);
			}
			String style = group.getStyle();
			if (!ConvertUtils.isEmpty(style))
			{
				writer.writeAttribute("style", style, null);
			}
			writer.writeText(label, null);
			writer.endElement("span");
			writer.startElement("ol", component);
		}

		Iterator<ISelectItemProvider> items = group.getSelectItemContentProviders().iterator();

		// Only SelectOne or SelectMany components that ask for label sorting get the sorting
		// iterator; other components keep the provider's order.
		if ((component instanceof SelectOne && ((SelectOne)component).isSortByLabel()) ||
		    (component instanceof SelectMany && ((SelectMany)component).isSortByLabel()))
		{
			items = new SortedSelectItemsIterator(items, component);
		}

		while (items.hasNext())
		{
			ISelectItemProvider item = items.next();

			// Each filterable child receives the component's filter before it is written.
			if (item instanceof IFilterableSelectItemGroupProvider)
			{
				((IFilterableSelectItemGroupProvider)item).setFilter(getFilter(context, component));
			}
			// Nested groups recurse with the same values collection, so selection marking works at
			// any depth.
			if (item instanceof ISelectItemGroupProvider)
			{
				writeGroup(context, component, (ISelectItemGroupProvider)item, values);
			}
			else
			{
				writeItem(context, component, item, values);
			}
		}

		// Tested on the same label as the opening block, so the nested ol and li are closed only
		// when they were opened.
		if (!ConvertUtils.isEmpty(label))
		{
			writer.endElement("ol");
			writer.endElement("li");
		}
	}


	/**
	 * <p>
	 * Write item, use title for item description.
	 */
	@Override
	protected void writeItem(FacesContext context, UIComponent component, ISelectItemProvider item, Collection<?> values)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("li", component);

		Object value = item.getValue();
		String stringValue = getStringValue(context, component, value);
		// The option id comes from SelectUtils, built from the component and the option's string
		// value.
		String optionId = SelectUtils.createClientOptionId(context, component, stringValue);
		writer.writeAttribute("id", optionId, null);

		StringBuffer cls = new StringBuffer(64).append("caf-option");

		// The cast requires the component to be a UIInput; any other type throws
		// ClassCastException here.
		if (hasSelectedValue((UIInput)component, values, value))
		{
			cls.append(" caf-option-selected");
		}

		if (item.isDisabled())
		{
			cls.append(" disabled");
		}

		writer.writeAttribute("class", cls.toString(), null);
		String description = item.getDescription();
		if (!ConvertUtils.isEmpty(description))
		{
			writer.writeAttribute("title", description, null);
		}
		String style = item.getStyle();
		if (!ConvertUtils.isEmpty(style))
		{
			writer.writeAttribute("style", style, null);
		}

		String icon = item.getIcon();
		String label = item.getLabel();
		// The image is written only when URLUtils.isSafeURLScheme returns true for the icon value;
		// otherwise the option shows text alone.
		if (URLUtils.isSafeURLScheme(icon))
		{
			String src = URLUtils.encodeImageURL(context, icon);
			writer.startElement("img", component);
			writer.writeURIAttribute("src", src, null);
			writer.writeAttribute("alt", "", null);
			writer.writeAttribute("style", "vertical-align:middle;border:none;", null);
			writer.endElement("img");
			if (!ConvertUtils.isEmpty(label))
			{
				writer.writeText(" ", null);
			}
		}

		// A null label falls back to the string value, while an empty label is written as empty
		// text, leaving only the icon if there is one.
		if (label != null)
		{
			writer.writeText(label, null);
		}
		else
		{
			writer.writeText(stringValue, null);
		}

		writer.endElement("li");
	}


	/**
	 * <p>
	 * Write select menu attributes.
	 */
	@Override
	protected void writeSelectAttributes(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);

		writer.writeAttribute("id", id, null);

		writeCSSClasses(context, component);

		// A missing or empty tabindex becomes 0, keeping the list in the tab order.
		String tabindex = ConvertUtils.toString(component.getAttributes().get("tabindex"));
		if (ConvertUtils.isEmpty(tabindex))
		{
			tabindex = "0";
		}
		writer.writeAttribute("tabindex", tabindex, null);

		// The height is the size times EM_MULTIPLIER in em, so a size of 10 gives about 13em. The
		// component style comes after it and so can override the height.
		double size = getSize(context, component) * EM_MULTIPLIER;
		String style = ConvertUtils.toString(component.getAttributes().get("style"));
		StringBuffer b = new StringBuffer(64);
		b.append("height:").append(size).append("em;");
		b.append(style);
		writer.writeAttribute("style", b.toString(), null);

		writer.writeAttribute("caf:filterable", (isFilterable(context, component) ? "server" : "client"), null);

		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
		writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
		writeModelAttribute(context, component);
	}


	/**
	 * <p>
	 * Write hidden input value.
	 */
	protected void writeHiddenInput(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		String id = component.getClientId(context);

		// Each current value is converted with getStringValue, then the list is joined by
		// ListTools.listToString into the single value attribute.
		Collection<?> values = getValues(context, component);
		List<String> stringValues = new ArrayList<String>(values.size());
		Iterator<?> i = values.iterator();
		while (i.hasNext())
		{
			stringValues.add(getStringValue(context, component, i.next()));
		}
		String stringValue = ListTools.listToString(stringValues);

		writer.startElement("input", component);
		writer.writeAttribute("type", "hidden", null);
		writer.writeAttribute("id", id + "__input", null);
		// The element id takes the __input suffix, while the name is the bare client id under
		// which the value is posted.
		writer.writeAttribute("name", id, null);
		writer.writeAttribute("value", stringValue, null);
		writer.endElement("input");
	}


	/**
	 * <p>
	 * Emit any available scripts.
	 */
	protected void writeScripts(FacesContext context, UIComponent component)
		throws IOException
	{
		String id = component.getClientId(context);
		ResponseWriter writer = context.getResponseWriter();

		// Initialize the client-side model once the document has loaded.
		writer.startElement("script", component);
		writer.writeAttribute("type", "text/javascript", null);
		// The model is looked up by the client id, the same id the component's main element
		// carries.
		writer.writeText("Event.waitUntilLoaded(function(){CAF.model('", null);
		writer.writeText(id, null);
		writer.writeText("').onload();});", null);
		writer.endElement("script");
	}
}
