/*
 * Renders a single- or multi-choice component as an HTML select list, and reads a filter text for
 * that list back from the request. Decoding stores the posted filter on the component. Encoding
 * writes the select element and its attributes, then options and optgroups from the component's
 * select item providers, sorted and filtered as configured. It then writes an enabled-state input
 * and, when other values are allowed, an add button. The component's current values are copied
 * into a mutable list that option rendering consumes: each matching option removes its value, so
 * whatever is left can be rendered as extra options.
 */
package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.select.SelectMany;
import com.talrero.caf.faces.component.select.SelectOne;
import com.talrero.caf.faces.component.select.SortedSelectItemsIterator;
import com.talrero.caf.faces.component.select.TopSelectItemsIterator;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IFilterableSelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.ISelectItemProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;
import com.talrero.caf.faces.render.html.input.BaseHtmlInputRenderer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Serves both SelectOne and SelectMany, casting to each in turn wherever a filter, other-value or
 * sort setting is read; any other UIComponent type gets none of these features.
 */
@ClientSideModel(function = "CAF.Select.Model")
public class SelectOneRenderer extends BaseHtmlInputRenderer
{

  /**
   * Plain attributes copied onto the select element. The onclick, onmousedown, onkeypress and
   * onkeyup handlers are absent here because writeSpecialEventHandlers writes them merged with
   * framework script; listing them here too would emit them twice.
   */
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {"accesskey", "dir", "lang", "onblur", "onchange",
      "ondblclick", "onfocus", "onkeydown", "onmousemove", "onmouseout", "onmouseover", "onmouseup", "style",
      "tabindex", "title"};

  /**
   * Written through writeBooleanAttributes rather than as plain text values.
   */
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {"disabled", "readonly"};

  @Override
  public void decode(FacesContext context, UIComponent component)
  {
    super.decode(context, component);

    // Grab the current filter value (if any) from the request
    String id = component.getClientId(context);
    // The filter travels as a separate request parameter, keyed by the client id plus the __filter
    // suffix.
    Object value = context.getExternalContext().getRequestParameterMap().get(id + "__filter");
    // A missing parameter leaves the stored filter untouched, while an empty one is still stored
    // and so clears it.
    if (value == null)
    {
      // Filter parameter not present in the request
      return;
    }

    String filter = ConvertUtils.toString(value);

    if (component instanceof SelectOne)
    {
      // The filter is first written through the component's filter binding; the component's own
      // setter is used only when setBindingValue returns false.
      if (!ComponentUtils.setBindingValue(context, component, "filter", filter))
      {
        ((SelectOne)component).setFilter(filter);
      }
    }
    else if (component instanceof SelectMany)
    {
      if (!ComponentUtils.setBindingValue(context, component, "filter", filter))
      {
        ((SelectMany)component).setFilter(filter);
      }
    }
  }

  @Override
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException
  {
    // Nothing at all is written for a hidden component, not even the base class output.
    if (!component.isRendered())
    {
      return;
    }
    super.encodeEnd(context, component);

    ResponseWriter writer = context.getResponseWriter();

    writer.startElement("select", component);
    {

      // Attributes must be written before any option, because the writer closes the start tag once
      // child content begins.
      writeSelectAttributes(context, component);
      writeItems(context, component);

    }
    writer.endElement("select");

    // Written after the select element is closed, so it is emitted beside the list rather than
    // inside it.
    writeEnabledInput(context, component);

    if ((component instanceof SelectOne && ((SelectOne)component).isOther()) ||
        (component instanceof SelectMany && ((SelectMany)component).isOther()))
    {
      writeOtherButton(context, component);
    }
  }

  /**
   * Always true, so the base class behaviour governed by checkEnabledInput is always on for this
   * renderer.
   */
  @Override
  protected boolean checkEnabledInput()
  {
    return true;
  }

  protected void writeItems(FacesContext context, UIComponent component) throws IOException
  {
    // A fresh mutable list; writeItem removes each value it matches from it.
    Collection<?> values = getValues(context, component);

    // Create top-level select items iterator
    Iterator<ISelectItemProvider> items = new TopSelectItemsIterator(component);

    // Sort select items iterator if necessary
    if ((component instanceof SelectOne && ((SelectOne)component).isSortByLabel())
        || (component instanceof SelectMany && ((SelectMany)component).isSortByLabel()))
    {
      items = new SortedSelectItemsIterator(items, component);
    }

    // Iterate over select item providers
    while (items.hasNext())
    {
      ISelectItemProvider item = items.next();

      // The current filter is pushed into each filterable provider before its items are read, so
      // the options rendered reflect it.
      if (item instanceof IFilterableSelectItemGroupProvider)
      {
        ((IFilterableSelectItemGroupProvider)item).setFilter(getFilter(context, component));
      }

      // Select item group
      if (item instanceof ISelectItemGroupProvider)
      {
        writeGroup(context, component, (ISelectItemGroupProvider)item, values);
      }
      // Simple select item
      else
      {
        writeItem(context, component, item, values);
      }
    }

    // Render values not present in select items as additional options
    if (!values.isEmpty() && ((component instanceof SelectOne && ((SelectOne)component).isOther()) ||
        (component instanceof SelectMany && ((SelectMany)component).isOther())))
    {
      // Iterates a copy because each writeItem call below removes its value from values, which
      // would break an iterator over values itself.
      Collection<Object> other = new ArrayList<Object>(values);
      Iterator<Object> i = other.iterator();
      while (i.hasNext())
      {
        Object value = i.next();
        String label = getStringValue(context, component, value);
        // Passing values makes hasSelectedValue find and remove this value, so the extra option is
        // marked selected.
        writeItem(context, component, new DefaultSelectItemProvider(label, value), values);
      }
    }
  }

  protected void writeGroup(FacesContext context, UIComponent component, ISelectItemGroupProvider group,
      Collection<?> values) throws IOException
  {
    Map<String, Object> attributes = getComponentAttributes(context, component);
    ResponseWriter writer = context.getResponseWriter();

    String label = group.getLabel();
    // A group without a label gets no optgroup element; its items are written directly into the
    // enclosing list or group.
    if (!ConvertUtils.isEmpty(label))
    {
      writer.startElement("optgroup", component);
      writer.writeAttribute("label", label, null);

      if (group.isDisabled())
      {
        writer.writeAttribute("disabled", Boolean.TRUE, null);

        String disabledClass = ConvertUtils.toString(attributes.get("disabledClass"));
        if (!ConvertUtils.isEmpty(disabledClass))
        {
          writer.writeAttribute("class", disabledClass, null);
        }
      }
      else
      {
        String enabledClass = ConvertUtils.toString(attributes.get("enabledClass"));
        if (!ConvertUtils.isEmpty(enabledClass))
        {
          writer.writeAttribute("class", enabledClass, null);
        }
      }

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
    }

    // Create select items iterator
    Iterator<ISelectItemProvider> items = group.getSelectItemContentProviders().iterator();

    // Sort select items iterator if necessary
    if ((component instanceof SelectOne && ((SelectOne)component).isSortByLabel())
        || (component instanceof SelectMany && ((SelectMany)component).isSortByLabel()))
    {
      items = new SortedSelectItemsIterator(items, component);
    }

    // Iterate over nested select item providers
    while (items.hasNext())
    {
      ISelectItemProvider item = items.next();

      if (item instanceof IFilterableSelectItemGroupProvider)
      {
        ((IFilterableSelectItemGroupProvider)item).setFilter(getFilter(context, component));
      }

      // Select item group
      if (item instanceof ISelectItemGroupProvider)
      {
        writeGroup(context, component, (ISelectItemGroupProvider)item, values);
      }
      // Simple select item
      else
      {
        writeItem(context, component, item, values);
      }
    }

    // Mirrors the start condition above, so an end tag is written only when a start tag was.
    if (!ConvertUtils.isEmpty(label))
    {
      writer.endElement("optgroup");
    }
  }

  protected void writeItem(FacesContext context, UIComponent component, ISelectItemProvider item, Collection<?> values)
      throws IOException
  {
    Map<String, Object> attributes = getComponentAttributes(context, component);
    ResponseWriter writer = context.getResponseWriter();

    writer.startElement("option", component);
    {
      Object value = item.getValue();
      String stringValue = getStringValue(context, component, value);
      writer.writeAttribute("value", stringValue, null);

      // The cast assumes the component is a UIInput. The check consumes the matching entry from
      // values, which is how writeItems later finds unmatched values.
      if (hasSelectedValue((UIInput)component, values, value))
      {
        writer.writeAttribute("selected", Boolean.TRUE, null);
      }

      if (item.isDisabled())
      {
        writer.writeAttribute("disabled", Boolean.TRUE, null);

        String disabledClass = ConvertUtils.toString(attributes.get("disabledClass"));
        if (!ConvertUtils.isEmpty(disabledClass))
        {
          writer.writeAttribute("class", disabledClass, null);
        }
      }
      else
      {
        String enabledClass = ConvertUtils.toString(attributes.get("enabledClass"));
        if (!ConvertUtils.isEmpty(enabledClass))
        {
          writer.writeAttribute("class", enabledClass, null);
        }
      }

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

      boolean escape = item.isEscape();
      String label = item.getLabel();
      // With no label, the option shows its converted value string instead.
      if (label != null)
      {
        if (escape)
        {
          writer.writeText(label, null);
        }
        else
        {
          // Unescaped labels are written raw, so any markup in them reaches the page as HTML.
          writer.write(label);
        }
      }
      else
      {
        if (escape)
        {
          writer.writeText(stringValue, null);
        }
        else
        {
          writer.write(stringValue);
        }
      }
    }
    writer.endElement("option");
  }

  protected void writeSelectAttributes(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();

    String id = component.getClientId(context);

    writer.writeAttribute("id", id, null);
    // Name equals the client id, so the browser submits the chosen value or values under that key.
    writer.writeAttribute("name", id, null);

    int size = getSize(context, component);
    // The size attribute is omitted when it is zero or negative, which covers a missing attribute,
    // since getSize defaults to 0.
    if (size > 0)
    {
      writer.writeAttribute("size", new Integer(size), null);
    }

    writeCSSClasses(context, component);
    writeSpecialEventHandlers(context, component);
    writeAttributes(context, component, getPassthruComponentAttributes());
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

    writeModelAttribute(context, component);
  }

  protected void writeSpecialEventHandlers(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();

    Map<String, Object> attributes = getComponentAttributes(context, component);

    // Each handler starts with framework script, and any user script from the same-named attribute
    // is appended after it. For example, onclick set to alert(1) yields
    // CAF.Select.skipDisabled(event,this);alert(1). The handler is written even when no user
    // script is given.
    String onclick = "CAF.Select.skipDisabled(event,this);";
    Object onclickAttr = attributes.get("onclick");
    if (onclickAttr != null)
    {
      onclick += ConvertUtils.toString(onclickAttr);
    }
    writer.writeAttribute("onclick", onclick, null);

    String onmousedown = "CAF.Select.rememberSelection(event,this);";
    Object onmousedownAttr = attributes.get("onmousedown");
    if (onmousedownAttr != null)
    {
      onmousedown += ConvertUtils.toString(onmousedownAttr);
    }
    writer.writeAttribute("onmousedown", onmousedown, null);

    String onkeypress = "CAF.Select.skipDisabled(event,this);";
    Object onkeypressAttr = attributes.get("onkeypress");
    if (onkeypressAttr != null)
    {
      onkeypress += ConvertUtils.toString(onkeypressAttr);
    }
    writer.writeAttribute("onkeypress", onkeypress, null);

    String onkeyup = "CAF.Select.skipDisabled(event,this);";
    Object onkeyupAttr = attributes.get("onkeyup");
    if (onkeyupAttr != null)
    {
      onkeyup += ConvertUtils.toString(onkeyupAttr);
    }
    writer.writeAttribute("onkeyup", onkeyup, null);
  }

  protected void writeOtherButton(FacesContext context, UIComponent component) throws IOException
  {
    String clientId = component.getClientId(context);
    ResponseWriter writer = context.getResponseWriter();

    writer.startElement("button", component);
    {
      writer.writeAttribute("id", clientId + "__other", null);
      writer.writeAttribute("type", "button", null);

      // Reads the raw component attribute, not getComponentAttributes, so the button is disabled
      // exactly when the component's own disabled attribute is true.
      if (ConvertUtils.isTrue(component.getAttributes().get("disabled")))
      {
        writer.writeAttribute("disabled", Boolean.TRUE, null);
      }

      writer.writeAttribute("class", "caf-button button8", null);
      writer.writeAttribute("style", "vertical-align:top;", null);

      // The client id is embedded inside single quotes in the script call, so the client script
      // knows which list to add to.
      writer.writeAttribute("onclick", "CAF.Select.addOther('" + clientId + "');", null);

      // Create button label spans
      writer.startElement("span", component);
      {
        writer.writeAttribute("class", "caf-button-r", null);

        writer.startElement("span", component);
        {
          writer.writeAttribute("class", "caf-button-l", null);

          writer.writeText(ContextUtils.localizeMessage("render.html.select.SelectOneRenderer.other.label"), null);
        }
        writer.endElement("span");
      }
      writer.endElement("span");
    }
    writer.endElement("button");
  }

  protected int getSize(FacesContext context, UIComponent component)
  {
    return ConvertUtils.intValue(getComponentAttributes(context, component).get("size"), 0);
  }

  protected Collection<?> getValues(FacesContext context, UIComponent component)
  {
    Object value = getValue(context, component);
    if (ComponentUtils.isEmptyValue(value))
    {
      // The empty list is immutable, but callers only remove from it, which finds nothing;
      // writeItems also skips its other-value pass when it is empty.
      return Collections.emptyList();
    }
    if (value instanceof Collection<?>)
    {
      // Copied so that removals during rendering never alter the component's own value.
      return new ArrayList<Object>((Collection<?>)value);
    }
    // Arrays, including primitive ones, are unpacked element by element through reflection.
    if (value.getClass().isArray())
    {
      int len = Array.getLength(value);
      List<Object> l = new ArrayList<Object>(len);
      for (int i = 0; i < len; i++)
      {
        l.add(Array.get(value, i));
      }
      return l;
    }
    else
    {
      // Any other single object becomes a one-element list, as for a single-choice component.
      List<Object> l = new ArrayList<Object>(1);
      l.add(value);
      return l;
    }
  }

  /**
   * Subclasses may override this to pass a different attribute set to writeSelectAttributes.
   */
  protected String[] getPassthruComponentAttributes()
  {
    return PASSTHRU_COMPONENT_ATTRIBUTES;
  }

  protected boolean hasSelectedValue(UIInput component, Collection<?> values, Object value)
  {
    // An empty option value counts as selected while the component has no value, without removing
    // anything from values.
    if (ComponentUtils.isEmptyValue(value) && ComponentUtils.isEmptyValue(component.getValue()))
    {
      // Special case to handle unspecified value null
      return true;
    }

    // If value is array remove only if length==1
    if (value != null && value.getClass().isArray())
    {
      if (Array.getLength(value) == 1)
      {
        value = Array.get(value, 0);
      }
      else
      {
        value = null;
      }
    }

    // Collection.remove uses equals, removes only one occurrence, and reports whether a match was
    // found.
    return values.remove(value);
  }

  protected String getFilter(FacesContext context, UIComponent component)
  {
    if (component instanceof SelectOne)
    {
      return ((SelectOne)component).getFilter();
    }
    else if (component instanceof SelectMany)
    {
      return ((SelectMany)component).getFilter();
    }

    // Components other than SelectOne and SelectMany have no filter.
    return null;
  }

  protected boolean isFilterable(FacesContext context, UIComponent component)
  {
    // Only the first top-level provider is examined; the list is filterable only if that provider
    // is filterable and reports itself so.
    Iterator<?> providers = new TopSelectItemsIterator(component);
    if (providers.hasNext())
    {
      Object provider = providers.next();
      if (provider instanceof IFilterableSelectItemGroupProvider)
      {
        IFilterableSelectItemGroupProvider filterableProvider = (IFilterableSelectItemGroupProvider)provider;
        return filterableProvider.isFilterable();
      }
    }

    return false;
  }

}
