/*
 * Renders a component as an HTML button whose label sits inside two nested spans, with classes
 * caf-button-r and caf-button-l, for styling. encodeBegin opens the button and both spans and
 * writes the label, while encodeEnd closes them in reverse order, so the two calls must run as a
 * pair. When the component has a value, writeOnclick turns it into a URL, adds any UIParameter
 * children as query parameters, and builds a click script that goes to that URL in the chosen
 * frame target.
 */
package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function = "CAF.Link.Model")
public class OutputButtonRenderer extends BaseHtmlRenderer
{
  /**
   * onclick is left out of this list because writeOnclick builds that attribute itself, combining
   * the author's script with the navigation script.
   */
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = { "accesskey", "dir", "lang", "onblur", "ondblclick",
      "onfocus", "onkeydown", "onkeypress", "onkeyup", "onmousedown", "onmousemove", "onmouseout", "onmouseover",
      "onmouseup", "style", "tabindex", "title" };

  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[] { "disabled", "readonly" };

  @Override
  public void encodeBegin(FacesContext context, UIComponent component) throws IOException
  {
    // encodeEnd makes the same check, so either both the opening and closing tags are written or
    // neither is.
    if (!component.isRendered()) return;
    super.encodeBegin(context, component);

    ResponseWriter writer = context.getResponseWriter();

    // The root element for the button
    writer.startElement("button", component);

    // The attributes must be written right after the button starts and before the first span
    // opens, because a ResponseWriter attaches attributes to the element started most recently.
    writeButtonAttributes(context, component);

    // Right part of the button.
    writer.startElement("span", component);
    writer.writeAttribute("class", "caf-button-r", null);

    // Left part of the button.
    writer.startElement("span", component);
    writer.writeAttribute("class", "caf-button-l", null);

    // Label of the button goes here
    writeButtonLabel(context, component);
  }

  @Override
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException
  {
    if (!component.isRendered()) return;
    super.encodeEnd(context, component);

    ResponseWriter writer = context.getResponseWriter();

    // end left span part
    writer.endElement("span");

    // end right span part
    writer.endElement("span");

    // end button tag
    writer.endElement("button");
  }

  @Override
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();

    Map<String, Object> attributes = component.getAttributes();
    String styleClass = ConvertUtils.toString(attributes.get("styleClass"));
    String width = ConvertUtils.toString(attributes.get("width"));

    StringBuilder b = new StringBuilder(256);
    b.append("caf-button");
    if (!ConvertUtils.isEmpty(styleClass)) b.append(" ").append(styleClass);
    // The width value is added as one more class name, so styleClass "big" and width "wide" give
    // class "caf-button big wide".
    if (!ConvertUtils.isEmpty(width)) b.append(" ").append(width);

    writer.writeAttribute("class", b.toString(), null);
  }

  protected void writeButtonAttributes(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();

    // write the id and name for form processing
    String id = component.getClientId(context);
    writer.writeAttribute("id", id, null);
    writer.writeAttribute("name", id, null);

    // always rendered as a plain button, never a submit button
    writer.writeAttribute("type", "button", null);

    // Write the onclick attribute
    writeOnclick(context, component);

    // write class names
    writeCSSClasses(context, component);

    // write pass-through attributes
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);

    // write boolean attributes
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

    // write the model attribute
    writeModelAttribute(context, component);
  }

  protected void writeOnclick(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();

    Map<String, Object> attributes = getComponentAttributes(context, component);
    String onclick = ConvertUtils.toString(attributes.get("onclick"));

    Object value = getValue(context, component);
    String stringValue = getStringValue(context, component, value);
    // A value that fails the URL scheme check is treated as empty, so no navigation script is
    // added and only the author's onclick can be written.
    if (!ConvertUtils.isEmpty(stringValue) && !URLUtils.isSafeURLScheme(stringValue)) stringValue = "";

    // attach any parameters to the url
    if (!ConvertUtils.isEmpty(stringValue))
    {
      List<UIParameter> parameters = getParameters(context, component);
      if (!parameters.isEmpty())
      {
        // The first parameter that is written starts the query with '?', or with '&' if the URL
        // already has one. For example, "page.jsf?a=1" with parameters x=1 and y with no value
        // gives "page.jsf?a=1&x=1&y".
        char amp = stringValue.indexOf('?') != -1 ? '&' : '?';
        StringBuffer b = new StringBuffer(stringValue.length() + 256);
        b.append(stringValue);
        for (int i = 0; i < parameters.size(); i++)
        {
          UIParameter param = parameters.get(i);

          String pname = param.getName();
          // A parameter with an empty name is skipped whole and does not use up the '?' separator.
          if (ConvertUtils.isEmpty(pname)) continue;

          b.append(amp).append(URLUtils.encodeURIComponent(pname));
          amp = '&';

          String pvalue = ConvertUtils.toString(param.getValue());
          if (!ConvertUtils.isEmpty(pvalue)) b.append('=').append(URLUtils.encodeURIComponent(pvalue));
        }

        stringValue = b.toString();
      }

      // The URL goes through the external context's resource-URL encoding first and is then
      // quoted, because it is placed inside single-quoted script strings.
      stringValue = JSUtils.quote(context.getExternalContext().encodeResourceURL(stringValue));

      // Navigate to the url in the given frame target. If no target is
      // specified default to using a frame target of _self.
      String target = ConvertUtils.toString(component.getAttributes().get("target"));
      target = JSUtils.quote(target);
      // An empty target falls back to _self, so the button navigates the current document.
      if (ConvertUtils.isEmpty(target)) target = "_self";

      // Each branch adds its navigation statement after the author's onclick, separated by ';', so
      // the author's script runs first.
      if ("_self".equals(target))
      {
        onclick = new StringBuffer(256).append(onclick).append(";document.location.href='").append(stringValue).append(
            "';").toString();
      }
      else if ("_parent".equals(target))
      {
        onclick = new StringBuffer(256).append(onclick).append(";parent.document.location.href='").append(stringValue)
            .append("';").toString();
      }
      else if ("_top".equals(target))
      {
        onclick = new StringBuffer(256).append(onclick).append(";top.document.location.href='").append(stringValue)
            .append("';").toString();
      }
      else if ("_blank".equals(target))
      {
        onclick = new StringBuffer(256).append(onclick).append(";window.open('").append(stringValue).append("');")
            .toString();
      }
      else
      {
        // For a named target, the script navigates the frame with that name if it exists; if not,
        // it opens a new window with that name.
        onclick = new StringBuffer(256).append(onclick).append(";if (window.frames['").append(target).append(
            "'])window.frames['").append(target).append("'].document.location.href='").append(stringValue).append(
            "';else window.open('").append(stringValue).append("','").append(target).append("');").toString();
      }
    }

    // The attribute is written only if there is an author script or a navigation script, so a
    // button with neither gets no onclick.
    if (!ConvertUtils.isEmpty(onclick)) writer.writeAttribute("onclick", onclick, null);
  }

  /**
   * The label is written with writeText, so it is output as text rather than markup; a missing or
   * empty label leaves the inner span empty.
   */
  protected void writeButtonLabel(FacesContext context, UIComponent component) throws IOException
  {
    String label = ConvertUtils.toString(component.getAttributes().get("label"));
    if (!ConvertUtils.isEmpty(label))
    {
      ResponseWriter writer = context.getResponseWriter();
      writer.writeText(label, null);
    }
  }

}
