/*
 * Renders a select component as an ordered list of tabs, with one list entry per select item;
 * nested groups are flattened into the same list. The rendering order is fixed: the list with its
 * attributes and items, then an optional "other" button, then a hidden input, then an inline
 * script. Each item's click handler calls setSelected on the client model found by
 * CAF.model(clientId). The hidden input is named with the component's client id and carries the
 * current value. The closing script registers the page's item event handlers on that model and
 * then calls syncSelected.
 */
package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.select.SelectMany;
import com.talrero.caf.faces.component.select.SelectOne;
import com.talrero.caf.faces.component.select.SortedSelectItemsIterator;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IFilterableSelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * The client-side model and script named here pair with the CAF.model(...) and CAF.Select.Tabs
 * calls that this renderer writes into its handlers and script.
 */
@ClientSideModel(
        base = "wm_cafshared",
        function = "CAF.Select.Tabs.Model",
        scripts = @ClientSideScript(
                resource = "/dyn/j/ui/js/controls/standard/select-tabs.js",
                library = "controls/standard/select-tabs"
        )
)
public class SelectOneTabsRenderer
        extends SelectOneRenderer
{
    /**
     * Copied from the component onto the ol element by writeSelectAttributes, and also returned by
     * getPassthruComponentAttributes.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = new String[]
        {
                "dir",
                "lang",
                "style",
                "title"
        };
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[]
        {
        };

    /**
     * Copied onto each item's a element rather than its li, together with the default tabindex
     * written in writeItem.
     */
    public static final String[] PASSTHRU_COMPONENT_ITEM_ATTRIBUTES = new String[]
        {
                "accesskey",
                "tabindex"
        };
    public static final String[] PASSTHRU_BOOLEAN_ITEM_ATTRIBUTES = new String[]
        {
        };
    /**
     * Each non-empty attribute listed here is registered on the client model under its name
     * without the "on" prefix. onclick and onkeypress are not listed because writeItem appends
     * them inline to each li.
     */
    public static final String[] ITEM_EVENT_HANDLERS = new String[]
        {
                "onblur",
                "ondblclick",
                "onfocus",
                "onkeydown",
                "onkeyup",
                "onmousemove",
                "onmousedown",
                "onmouseout",
                "onmouseover",
                "onmouseup"
        };
    /**
     * Also serves as the prefix of every model call written by this renderer, so that each call
     * has the form CAF.model('<clientId>')...
     */
    public static final String SCRIPT_LOAD_SYNC_HANDLER_1 = "CAF.model('";
    public static final String SCRIPT_LOAD_SYNC_HANDLER_2 = "').syncSelected();";
    /**
     * Prepended to each item's onclick handler, so a false result from handleClick returns before
     * setSelected and before the page's own onclick run.
     */
    public static final String SCRIPT_ONCLICK_HANDLE_DISABLED = "if(!CAF.Select.Tabs.handleClick(this,event))return false;";
    public static final String SCRIPT_ONKEYPRESS_HANDLE_DISABLED = "if(!CAF.Select.Tabs.handleKeypress(this,event))return false;";

    @Override
    public void encodeEnd(FacesContext facesContext, UIComponent component)
            throws IOException
    {
        // Returning here skips the whole output, including the hidden input and the script, so an
        // unrendered component submits nothing.
        if (!component.isRendered())
        {
            return;
        }

        ResponseWriter writer = facesContext.getResponseWriter();

        writer.startElement("ol", component);
        writeSelectAttributes(facesContext, component);
        writeItems(facesContext, component);
        writer.endElement("ol");

        // The "other" button is written only for SelectOne or SelectMany components whose isOther
        // is true; any other component type gets no button.
        if (((component instanceof SelectOne) && ((SelectOne)component).isOther()) || ((component instanceof SelectMany) && ((SelectMany)component).isOther()))
        {
            writeOtherButton(facesContext, component);
        }

        // The submitted value travels in this input, because the list items and anchors carry no
        // form value.
        writeHiddenInput(facesContext, component);

        // The script comes last, so that its syncSelected call follows both the list and the
        // hidden input in the page.
        writeItemEventHandlers(facesContext, component);
    }

    @Override
    protected void writeCSSClasses(FacesContext facesContext, UIComponent component)
            throws IOException
    {
        ResponseWriter writer = facesContext.getResponseWriter();
        Map<String, Object> attributes = getComponentAttributes(facesContext, component);

        String layout = ConvertUtils.toString(attributes.get("layout"));
        Object styleClass = attributes.get("styleClass");
        Object disabled = attributes.get("disabled");

        // For example, an empty layout, a styleClass of "nav" and a true disabled flag produce the
        // class "caf-tabs-top nav disabled".
        StringBuffer b = new StringBuffer(256);
        if (ConvertUtils.isEmpty(layout))
        {
            layout = "top";
        }
        b.append("caf-tabs-").append(layout);

        if (styleClass != null)
        {
            b.append(" ").append(styleClass);
        }

        if (ConvertUtils.isTrue(disabled))
        {
            b.append(" disabled");
        }

        writer.writeAttribute("class", b.toString(), null);
    }

    @Override
    protected boolean checkEnabledInput()
    {
        return false;
    }

    @Override
    protected void writeGroup(FacesContext facesContext, UIComponent component, ISelectItemGroupProvider group, Collection<?> values)
            throws IOException
    {
        // Groups recurse through this method and do not emit a heading, so items from every
        // nesting level end up as sibling li elements in the same list.
        Iterator<ISelectItemProvider> items = group.getSelectItemContentProviders().iterator();
        if (((component instanceof SelectOne) && ((SelectOne)component).isSortByLabel()) || ((component instanceof SelectMany) && ((SelectMany)component).isSortByLabel()))
        {
            items = new SortedSelectItemsIterator(items, component);
        }

        while (items.hasNext())
        {
            ISelectItemProvider item = items.next();

            // Set the filter
            if (item instanceof IFilterableSelectItemGroupProvider)
            {
                ((IFilterableSelectItemGroupProvider)item).setFilter(getFilter(facesContext, component));
            }

            if (item instanceof ISelectItemGroupProvider)
            {
                writeGroup(facesContext, component, (ISelectItemGroupProvider)item, values);
            }
            else
            {
                writeItem(facesContext, component, item, values);
            }
        }
    }

    @Override
    protected void writeItem(FacesContext facesContext, UIComponent component, ISelectItemProvider item, Collection<?> values)
            throws IOException
    {
        Map<String, Object> attributes = getComponentAttributes(facesContext, component);
        ResponseWriter writer = facesContext.getResponseWriter();

        writer.startElement("li", component);

        Object value = item.getValue();
        String stringValue = getStringValue(facesContext, component, value);
        String id = component.getClientId(facesContext);
        String optionId = SelectUtils.createClientOptionId(facesContext, component, stringValue);
        StringBuffer cls = new StringBuffer(64);

        // Marks the tab that matches one of the current values; the enabled or disabled class
        // below is joined to it with a space.
        if (hasSelectedValue((UIInput)component, values, value))
        {
            cls.append("portlet-section-selected");
        }

        if (item.isDisabled())
        {
            String disabledClass = ConvertUtils.toString(attributes.get("disabledClass"));
            // A space is added only when both parts are non-empty. For example, a selected item
            // with enabledClass "on" gets "portlet-section-selected on".
            if ((cls.length() > 0) && !ConvertUtils.isEmpty(disabledClass))
            {
                cls.append(" ");
            }
            cls.append(disabledClass);
        }
        else
        {
            String enabledClass = ConvertUtils.toString(attributes.get("enabledClass"));
            if ((cls.length() > 0) && !ConvertUtils.isEmpty(enabledClass))
            {
                cls.append(" ");
            }
            cls.append(enabledClass);
        }

        // When no class text was built, the class attribute is omitted entirely instead of being
        // written empty.
        if (cls.length() > 0)
        {
            writer.writeAttribute("class", cls.toString(), null);
        }

        String style = item.getStyle();
        if (!ConvertUtils.isEmpty(style))
        {
            writer.writeAttribute("style", style, null);
        }

        String onclick = ConvertUtils.toString(attributes.get("onclick"));
        // For client id "f:tabs" and value "a", the prefix becomes the handleClick guard followed
        // by CAF.model('f:tabs').setSelected('a');void(0);, and the page's onclick is appended
        // after it. The value goes through JSUtils.quote before it is placed between single
        // quotes.
        StringBuffer onClickHandler = new StringBuffer(96)
                .append(SCRIPT_ONCLICK_HANDLE_DISABLED)
                .append(SCRIPT_LOAD_SYNC_HANDLER_1)
                .append(id)
                .append("').setSelected('")
                .append(JSUtils.quote(stringValue))
                .append("');void(0);")
                .append(onclick);
        writer.writeAttribute("onclick", onClickHandler, null);

        String onkeypress = ConvertUtils.toString(attributes.get("onkeypress"));
        // The keypress guard runs first; the page's onkeypress is appended after it.
        writer.writeAttribute("onkeypress", SCRIPT_ONKEYPRESS_HANDLE_DISABLED + onkeypress, null);

        writer.startElement("span", component);
        writer.writeAttribute("class", "caf-content", null);
        writer.startElement("a", component);
        // createClientOptionId appends ":" and the value to the client id, replacing each
        // character outside a-z, A-Z, 0-9, _, - and . with u_ followed by four-digit zero-padded
        // hex and a closing underscore. For example, value "a b" under "f:tabs" gives
        // "f:tabs:au_0020_b".
        writer.writeAttribute("id", optionId, null);
        writer.writeAttribute("href", "javascript:void(0)", null);

        // The default tabindex of 0 is written only when the component sets none; otherwise the
        // component's own tabindex is left to the item passthrough list below.
        if (attributes.get("tabindex") == null)
        {
            writer.writeAttribute("tabindex", "0", null);
        }

        String description = item.getDescription();
        if (!ConvertUtils.isEmpty(description))
        {
            writer.writeAttribute("title", description, null);
        }

        writeAttributes(facesContext, component, PASSTHRU_COMPONENT_ITEM_ATTRIBUTES);
        writeBooleanAttributes(facesContext, component, PASSTHRU_BOOLEAN_ITEM_ATTRIBUTES);

        String icon = item.getIcon();
        String label = item.getLabel();

        // The image is written only when URLUtils.isSafeURLScheme accepts the icon. The separating
        // space is added only when a non-empty label follows it.
        if (URLUtils.isSafeURLScheme(icon))
        {
            String src = URLUtils.encodeImageURL(facesContext, icon);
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
        // A null label falls back to the item's string value, while an empty label writes empty
        // text.
        if (label != null)
        {
            writer.writeText(label, null);
        }
        else
        {
            writer.writeText(stringValue, null);
        }
        writer.endElement("a");
        writer.endElement("span");
        writer.endElement("li");
    }

    @Override
    protected void writeSelectAttributes(FacesContext facesContext, UIComponent component)
            throws IOException
    {
        ResponseWriter writer = facesContext.getResponseWriter();

        String id = component.getClientId(facesContext);
        writer.writeAttribute("id", id, null);
        writeCSSClasses(facesContext, component);
        writeSpecialEventHandlers(facesContext, component);

        // Writes "server" when isFilterable is true and "client" otherwise.
        writer.writeAttribute("caf:filterable", ((isFilterable(facesContext, component)) ? "server" : "client"), null);
        writeAttributes(facesContext, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(facesContext, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        writeModelAttribute(facesContext, component);
    }

    /**
     * Left empty, so the ol gets no list-level handlers; item handlers go on each li or are
     * registered through the closing script.
     */
    @Override
    protected void writeSpecialEventHandlers(FacesContext facesContext, UIComponent component)
            throws IOException
    {
    }

    @Override
    protected String[] getPassthruComponentAttributes()
    {
        return PASSTHRU_COMPONENT_ATTRIBUTES;
    }

    protected void writeItemEventHandlers(FacesContext facesContext, UIComponent component)
            throws IOException
    {
        String id = component.getClientId(facesContext);

        Map<String, Object> attributes = getComponentAttributes(facesContext, component);
        ResponseWriter writer = facesContext.getResponseWriter();

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);

        for (int i = 0; i < SelectOneTabsRenderer.ITEM_EVENT_HANDLERS.length; i++)
        {
            String handler = ConvertUtils.toString(attributes.get(SelectOneTabsRenderer.ITEM_EVENT_HANDLERS[i]));
            if (!ConvertUtils.isEmpty(handler))
            {
                // For example, "onmouseover" is registered with type "mouseover".
                writeRegisterItemEventHandler(facesContext, id, SelectOneTabsRenderer.ITEM_EVENT_HANDLERS[i].substring(2), handler);
            }
        }

        // The sync call follows every registration, so the handlers are in place before the model
        // syncs its selection.
        writer.writeText(SelectOneTabsRenderer.SCRIPT_LOAD_SYNC_HANDLER_1, null);
        writer.writeText(id, null);
        writer.writeText(SelectOneTabsRenderer.SCRIPT_LOAD_SYNC_HANDLER_2, null);

        writer.endElement("script");
    }

    protected void writeRegisterItemEventHandler(FacesContext facesContext, String id, String type, String handler)
            throws IOException
    {
        ResponseWriter writer = facesContext.getResponseWriter();
        writer.writeText(SelectOneTabsRenderer.SCRIPT_LOAD_SYNC_HANDLER_1, null);
        writer.writeText(id, null);
        writer.writeText("').registerItemEventHandler('", null);
        writer.writeText(type, null);
        // Each handler is wrapped in a function that falls back to window.event when no event
        // argument is passed. The handler text is written as it is, inside that function body.
        writer.writeText("',function(event){event=event||window.event;", null);
        writer.writeText(handler, null);
        writer.writeText("});", null);
    }

    protected void writeHiddenInput(FacesContext facesContext, UIComponent component)
            throws IOException
    {
        ResponseWriter writer = facesContext.getResponseWriter();
        String id = component.getClientId(facesContext);
        Object value = getValue(facesContext, component);
        String stringValue = getStringValue(facesContext, component, value);

        writer.startElement("input", component);
        writer.writeAttribute("type", "hidden", null);
        // The id gets the suffix "__input" while the name stays the bare client id, so the value
        // is posted under the component's client id.
        writer.writeAttribute("id", id + "__input", null);
        writer.writeAttribute("name", id, null);
        writer.writeAttribute("value", stringValue, null);
        writer.endElement("input");
    }
}
