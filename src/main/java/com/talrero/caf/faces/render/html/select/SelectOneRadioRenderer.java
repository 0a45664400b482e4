package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.select.SelectMany;
import com.talrero.caf.faces.component.select.SelectOne;
import com.talrero.caf.faces.component.select.SortedSelectItemsIterator;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IFilterableSelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function = "CAF.Select.Radio.Model")
public class SelectOneRadioRenderer extends SelectOneRenderer {
	/**
	 * Array of valid HTML passthru attributes for SelectOneRadio components
	 */
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[] { 
		"dir", "lang", "title" 
	};
	
	/**
	 * Array of valid HTML passthru boolean attributes for SelectOneRadio components
	 * (returned from UIComponent.getAttributes, not from the components attribute map)
	 */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] { };
	
	/**
	 * Array of valid HTML passthru attributes for rendering option INPUT elements
	 */
	public static final String[] PASSTHRU_COMPONENT_ITEM_ATTRIBUTES = new String[] {
		"accesskey", "onblur",
		"onchange", "onclick", "ondblclick", "onfocus", "onkeydown", "onkeypress",
		"onkeyup", "onmousemove", "onmousedown", "onmouseout", "onmouseover",
		"onmouseup", "tabindex"
	};
	
	/**
	 * Array of valid HTML boolean passthru attributes for rendering option INPUT elements
	 * (returned from UIComponent.getAttributes, not from the components attribute map)
	 */
	public static final String[] PASSTHRU_BOOLEAN_ITEM_ATTRIBUTES = new String[] {
		"disabled", "readonly"
	};
	
	/**
	 * Array of client event handlers for select items
	 */
	public static final String[] ITEM_EVENT_HANDLERS = new String[] {
		"onblur", "onchange", "onclick", "ondblclick", "onfocus",
		"onkeydown", "onkeypress", "onkeyup",
		"onmousemove", "onmousedown", "onmouseout", "onmouseover",
		"onmouseup" 
	};
	
	/**
	 * string used to generate the script code for registering the item event handlers
	 */
	public static final String SCRIPT_REGISTER_ITEM_EVENT_HANDLER_1 = "CAF.model('";
	/**
	 * These fragments are joined around the client id, the event name without "on" and the handler
	 * body. Changing one breaks the generated script.
	 */
	public static final String SCRIPT_REGISTER_ITEM_EVENT_HANDLER_2 = "').registerItemEventHandler('";
	public static final String SCRIPT_REGISTER_ITEM_EVENT_HANDLER_3 = "',function(event){event=event||window.event;";
	public static final String SCRIPT_REGISTER_ITEM_EVENT_HANDLER_4 = "});";
	
	/**
	 * Counter used to build the ids of the item inputs
	 */
	private static final AtomicInteger ITEM_ID_COUNTER = new AtomicInteger();
	
	/**
	 * Write out the select value for the JSF component to be rendered
	 * @param context JSF context
	 * @param component the JSF component being rendered
	 * @throws IOException if an input/output error occurs while rendering
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
			throws IOException {
		// only render component if required
		if (!component.isRendered()) {
			return;
		}
	
		ResponseWriter writer = context.getResponseWriter();
		
		// render the container
		writer.startElement("div", component);
			// write the "id" and other select specific attributes
			writeSelectAttributes(context, component);
	
			// write the select items contained by this list, either group items
			// or regular option items 
			writeItems(context, component);
			
			// add the Other button if enabled
			if ((component instanceof SelectOne && ((SelectOne) component).isOther())
				||	(component instanceof SelectMany && ((SelectMany) component).isOther())) {
				this.writeOtherButton(context, component);
			}
		writer.endElement("div");
		
		// write the hidden enabled input if needed
		writeEnabledInput(context, component);
		
		// write out all item event handlers
		writeItemEventHandlers(context, component);
	}
	
	/**
	 * Called by encodeEnd to render the initial CSS class names for the select
	 * @param context JSF context
	 * @param component the JSF component being rendered
	 * @throws IOException if an input/output error occurs while rendering
	 */
	@Override
	protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
		ResponseWriter writer = context.getResponseWriter();

		Map<String, Object> cattr = getComponentAttributes(context, component);
		
		// check to see if this should render horizontally or vertically
		Object layout = cattr.get("layout");
		
		Object styleClass = cattr.get("styleClass");
		Object width = cattr.get("width");
		Object disabled = cattr.get("disabled");
		
		StringBuffer b = new StringBuffer(256);
		
		// always render the default top level CSS class that matches the
		// select model type
		if ("pageDirection".equals(layout)) {
			b.append("caf-select-vertical");
		} else {
			b.append("caf-select-horizontal");
		}

		if (styleClass != null) {
			b.append(" ").append(styleClass);
		}
		
		if (width != null) {
			b.append(" ").append(width);
		}
		
		if (ConvertUtils.isTrue(disabled)) {
			b.append(" disabled");
		}
		
		writer.writeAttribute("class", b.toString(), null);
	}
	
	/**
	 * Called by writeItems to render the options for the active select component.
	 * By default this will recursively process options and "fieldset" elements.
	 * 
	 * Subclasses should override if they need to implement their own option/group
	 * processing.
	 * 
	 * @param context JSF context
	 * @param component the JSF component being rendered
	 * @param group the select item group being rendered
	 * @param values the values that should rendered as selected for this component
	 * @throws IOException if an input/output error occurs while rendering
	 */
	@Override
	protected void writeGroup(FacesContext context, UIComponent component,
			ISelectItemGroupProvider group, Collection<?> values)
			throws IOException {
		// grab writer
		ResponseWriter writer = context.getResponseWriter();
		
		// grab the component attributes
		Map<String, Object> cattrs = this.getComponentAttributes(context,
				component);

		// render the start of the group
		String label = group.getLabel();
		// Only labelled groups get a fieldset and legend. Items of an unlabelled group are written
		// inline in the enclosing container. The same test at the end closes the fieldset, so both
		// checks must stay identical.
		if (!ConvertUtils.isEmpty(label)) {
			writer.startElement("fieldset", component);
				writer.startElement("legend", component);
					// render the group disabled/enabled class
					if (group.isDisabled()) {
						String disabledClass = ConvertUtils.toString(cattrs
								.get("disabledClass"));
						if (!ConvertUtils.isEmpty(disabledClass)) {
							writer.writeAttribute("class", disabledClass, null);
						}
					} else {
						String enabledClass = ConvertUtils.toString(cattrs
								.get("enabledClass"));
						if (!ConvertUtils.isEmpty(enabledClass)) {
							writer.writeAttribute("class", enabledClass, null);
						}
					}

					// render the group "title" attribute if specified
					String description = group.getDescription();
					if (!ConvertUtils.isEmpty(description)) {
						writer.writeAttribute("title", description, null);
					}

					// render the group "style" attribute if specified
					String style = group.getStyle();
					if (!ConvertUtils.isEmpty(style)) {
						writer.writeAttribute("style", style, null);
					}

					// render the group icon
					String icon = group.getIcon();
					if (URLUtils.isSafeURLScheme(icon)) {
						// encode the icon URL
						String ienc = URLUtils.encodeImageURL(context, icon);
						writer.startElement("img", component);
							writer.writeURIAttribute("src", ienc, null);
							writer.writeAttribute("alt", "", null);
						writer.endElement("img");
						writer.writeText(" ", null);
					}

					// render the group label
					writer.writeText(label, null);
				writer.endElement("legend");
		}
		
		// recusively render all subitems
		Iterator<ISelectItemProvider> items = group
				.getSelectItemContentProviders().iterator();

		// sort items by label
		if ((component instanceof SelectOne && ((SelectOne) component).isSortByLabel())
				|| (component instanceof SelectMany && ((SelectMany) component).isSortByLabel())) {
			// Sorting by label applies to each group level separately. Nested groups keep their
			// position among their siblings.
			items = new SortedSelectItemsIterator(items, component);
		}

		while (items.hasNext()) {
			ISelectItemProvider item = items.next();
			// The component filter is pushed into filterable nested groups before they are
			// recursed into.
			if (item instanceof IFilterableSelectItemGroupProvider) {
				((IFilterableSelectItemGroupProvider) item).setFilter(this.getFilter(context, component));
			}
			
			if (item instanceof ISelectItemGroupProvider) {
				writeGroup(context, component, (ISelectItemGroupProvider) item,
						values);

			} else {
				// render the option element
				writeItem(context, component, item, values);
			}
		}

		// end rendering of the group
		if (!ConvertUtils.isEmpty(label)) {
			writer.endElement("fieldset");
		}
	}

	/**
	 * Write the input and label of the given select item.
	 * @param context JSF context
	 * @param component the JSF component being rendered
	 * @param item the selectitem provider for the item being written
	 * @param values the current values selected if component is multiple
	 * @throws IOException if an input/output error occurs while rendering
	 */
	@Override
	protected void writeItem(FacesContext context, UIComponent component,
			ISelectItemProvider item, Collection<?> values)
			throws IOException {
		Map<String, Object> cattrs = getComponentAttributes(context, component);
		
		ResponseWriter writer = context.getResponseWriter();
		
		writer.startElement("label", component);
			String id = component.getClientId(context);
			// The input id is the client id plus ":" plus a non-negative number that differs for
			// each rendered item, for example "f:sel:4821". It changes on every render, and the
			// label's for attribute points at it.
			String mychid = new StringBuffer(id.length() + 12).append(id)
					.append(":").append(
							ITEM_ID_COUNTER.getAndIncrement() & Integer.MAX_VALUE)
					.toString();
	
			writer.writeAttribute("for", mychid, null);
			
			// render the width class for the label
			StringBuffer cls = new StringBuffer(64);
			String width = ConvertUtils.toString(cattrs.get("width"));
			cls.append(width);
			
			if (item.isDisabled()) {
				// render the disabled class for the label
				String disabledClass = ConvertUtils.toString(cattrs
						.get("disabledClass"));
				// A separating space is added only when a class already precedes this one and the
				// new class is non-empty. For example width "w1" and disabledClass "off" give "w1
				// off".
				if (cls.length() > 0 && !ConvertUtils.isEmpty(disabledClass)) {
					cls.append(" ");
				}
				cls.append(disabledClass);
			} else {
				// render the enabled class for the label
				String enabledClass = ConvertUtils.toString(cattrs
						.get("enabledClass"));
				if (cls.length() > 0 && !ConvertUtils.isEmpty(enabledClass)) {
					cls.append(" ");
				}
				cls.append(enabledClass);
			}

			// write out the label class if any class is defined
			if (cls.length() > 0) {
				writer.writeAttribute("class", cls.toString(), null);
			}
				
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
			
			// render the input
			writer.startElement("input", component);
				writer.writeAttribute("id", mychid, null);
				String typeAttr = this.getOptionType(context, component);				
				writer.writeAttribute("type", typeAttr, null);
				// Every item input shares the client id as its name, so the browser treats them as
				// one group and submits the choice under that id.
				writer.writeAttribute("name", id, null);
				Object value = item.getValue();
				String stringValue = getStringValue(context, component,
						value);
				writer.writeAttribute("value", stringValue, null);			
				// render checked or not
				if (this.hasSelectedValue((UIInput)component, values, value)) {
					writer.writeAttribute("checked", Boolean.TRUE, null);
				}
				// set disabled flag
				if (item.isDisabled()) {
					writer.writeAttribute("disabled", Boolean.TRUE, null);
				}
				
				// render the common HTML attribues and events
				writeAttributes(context, component, PASSTHRU_COMPONENT_ITEM_ATTRIBUTES);
				// render common HTML boolean attributes
				writeBooleanAttributes(context, component,
					PASSTHRU_BOOLEAN_ITEM_ATTRIBUTES);
			writer.endElement("input");
			
			String icon = item.getIcon();
			if (URLUtils.isSafeURLScheme(icon)) {
				// render the option icon
				String ienc = URLUtils.encodeImageURL(context, icon);
				writer.startElement("img", component);
					writer.writeURIAttribute("src", ienc, null);
					writer.writeAttribute("alt", "", null);
					writer.writeAttribute("style", "vertical-align:middle;", null);
				writer.endElement("img");
				
				// add a space between image and label
				writer.writeText(" ", null);
			}
			
			writer.startElement("span", component);
				writer.writeAttribute("style", "vertical-align:middle;", null);

				String label = item.getLabel();
				// Only a null label falls back to the value string. An empty label renders an
				// empty span.
				if (label != null) {
					// render the option label
					writer.writeText(label, null);
				} else {
					// render the option value
					writer.writeText(stringValue, null);
				}
			writer.endElement("span");

		writer.endElement("label");
	}

	/**
	 * Called by encodeEnd() to render all the attributes that go on the outer
	 * container element
	 * @param context JSF context
	 * @param component the JSF component being rendered
	 * @throws IOException if an input/output error occurs while rendering
	 */
	@Override
	protected void writeSelectAttributes(FacesContext context,
			UIComponent component) throws IOException {

		Map<String, Object> attrs = this.getComponentAttributes(context,
				component);

		ResponseWriter writer = context.getResponseWriter();

		// render the required "id" attribute
		String id = component.getClientId(context);
		writer.writeAttribute("id", id, null);

		// check to see if any "border" was specified, and render it on the style
		int border = ConvertUtils.intValue(attrs.get("border"), 0);
		
		// if any style is specified, render that
		String style = ConvertUtils.toString(attrs.get("style"));
		
		// Border comes first in the style, then the custom style. For example border 2 and style
		// "color:red" give "border:2px solid;color:red".
		if ((border > 0) || (!ConvertUtils.isEmpty(style))) {
			StringBuffer b = new StringBuffer(32 + style.length());
			
			// build border style
			if (border > 0) {
				b.append("border:").append(border).append("px solid;");
			}
			
			// append any additional style
			if (!ConvertUtils.isEmpty(style)) {
				b.append(style);
			}
			
			// render the final style
			writer.writeAttribute("style",b.toString(),null);
		}

		// write the CSS classes
		this.writeCSSClasses(context, component);
		
		// write out any special event handlers
		writeSpecialEventHandlers(context, component);

		// check if this select is filterable or not and set the indicate attribute
		writer.writeAttribute("caf:filterable", this.isFilterable(context, component) ? "server" : "client", null);

		// render the passthru HTML attributes
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
			
		// render the passthru boolean HTML attributes
		writeBooleanAttributes(context, component,
			PASSTHRU_BOOLEAN_ATTRIBUTES);
		
		// render the client model object
		this.writeModelAttribute(context, component);
	}
	
	// render no special event handlers
	@Override
	protected void writeSpecialEventHandlers(FacesContext context,	UIComponent component) throws IOException {
		// do nothing
	}
	
	/**
	 * Called by writeSelectAttributes to render any passthru attributes for this component
	 * @return array of String (attribute names)
	 */
	@Override
	protected String[] getPassthruComponentAttributes() {
		return PASSTHRU_COMPONENT_ATTRIBUTES;
	}
	
	/**
	 * called by encodeEnd to render item event handlers
	 */
	protected void writeItemEventHandlers(FacesContext context, UIComponent component) throws IOException {
		// write the event handlers to register every registered event handler to the client model
		String id = component.getClientId(context);
		Map<String,Object> cattrs = getComponentAttributes(context, component);
	
		ResponseWriter writer = context.getResponseWriter();
		// A script element is always written, even when no handler is set.
		writer.startElement("script", component);
			writer.writeAttribute("type", "text/javascript",null);
			// render a client model registration for every param registered
			for (int i=0;i < ITEM_EVENT_HANDLERS.length;i++) {
				String eh = ConvertUtils.toString(cattrs.get(ITEM_EVENT_HANDLERS[i]));
				if (!ConvertUtils.isEmpty(eh)) {
					writer.writeText(SCRIPT_REGISTER_ITEM_EVENT_HANDLER_1, null);
					writer.writeText(id, null);
					writer.writeText(SCRIPT_REGISTER_ITEM_EVENT_HANDLER_2, null);
					// strip the "on" prefix
					writer.writeText(ITEM_EVENT_HANDLERS[i].substring(2),
							null);
					writer.writeText(SCRIPT_REGISTER_ITEM_EVENT_HANDLER_3, null);
					writer.writeText(eh, null);
					writer.writeText(SCRIPT_REGISTER_ITEM_EVENT_HANDLER_4,
							null);
				}
			}
		writer.endElement("script");
	}
	
	/**
	 * Returns the option type. By default it is radio button.
	 */
	protected String getOptionType(FacesContext context, UIComponent component) {
		// The returned value becomes the type attribute of every item input.
		return "radio";
	}
	
	/**
	 * If the value is null and the enabled input is checked, the submitted
	 * value is set to "" instead.
	 */
	@Override
	protected void setSubmittedValue(FacesContext context, UIComponent component, Object svalue) {
		// A null submission becomes "" only when the enabled input is checked. Clearing every
		// option is then recorded as an empty value rather than as nothing submitted.
		if (svalue == null && this.checkEnabledInput()) {
			svalue = "";
		}
		super.setSubmittedValue(context, component, svalue);
	}
}
