package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Link html renderer.
 * 
 */
@ClientSideModel(function = "CAF.Link.Model")
public class OutputLinkRenderer extends BaseHtmlRenderer
{
  /**
   * Unlike the button, target is passed through here since the browser follows href itself;
   * onclick and onkeypress are absent because they are written with the disabled-handling prefix.
   */
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = { "accesskey", "charset", "coords", "dir", "hreflang",
      "lang", "onblur", "ondblclick", "onfocus", "onkeydown",
      "onkeyup", "onmousedown", "onmousemove", "onmouseout", "onmouseover", "onmouseup", "rel", "rev", "shape",
      "style", "tabindex", "target", "title", "type" };

  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = new String[0];

  /**
   * Prepended to every onclick so the client script can cancel the click, such as on a disabled
   * link, before user code runs.
   */
  public static final String SCRIPT_ONCLICK_HANDLE_DISABLED = "if(!CAF.Link.handleClick(this,event))return false;";

  public static final String SCRIPT_ONKEYPRESS_HANDLE_DISABLED = "if(!CAF.Link.handleKeypress(this,event))return false;";

  public static final String SCRIPT_VOID = "javascript:void(0);";

  @Override
  public void encodeBegin(FacesContext context, UIComponent component) throws IOException
  {
    // don't render if we should not be rendered
    if (!component.isRendered()) return;

    super.encodeBegin(context, component);

    ResponseWriter writer = context.getResponseWriter();

    // Write the link tag
    writer.startElement("a", component);

    // Write any attributes
    writeLinkAttributes(context, component);

    // Write the label of the link
    writeLinkLabel(context, component);
  }

  @Override
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException
  {
    // don't render if we should not be rendered
    if (!component.isRendered()) return;

    super.encodeEnd(context, component);
    ResponseWriter writer = context.getResponseWriter();

    // Close
    writer.endElement("a");
  }

  @Override
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    Map<String, Object> attributes = getComponentAttributes(context, component);

    Object styleClass = attributes.get("styleClass");
    Object disabled = attributes.get("disabled");

    // A disabled link gets an extra "disabled" class, appended after any styleClass.
    if (ConvertUtils.isTrue(disabled)) styleClass = (styleClass != null) ? styleClass + " disabled" : "disabled";

    if (styleClass != null) writer.writeAttribute("class", styleClass, null);
  }

  /**
   * Write all of the link attributes.
   * 
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeLinkAttributes(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    Map<String, Object> attributes = getComponentAttributes(context, component);

    // Write the client id
    String id = component.getId();
    // The id is written only when the component has an explicit id, but the value written is the
    // full client id.
    if (!ConvertUtils.isEmpty(id)) writer.writeAttribute("id", component.getClientId(context), null);

    // Grab the onclick and onkeypress values for possible use later
    Object onclick = attributes.get("onclick");
    // Both handlers are read before writeHref writes href, and are always written even when unset
    // so the disabled check is always present.
    Object onkeypress = attributes.get("onkeypress");

    // Write the link value or the contents of the <f:param> tags.
    writeHref(context, component);

    // Write the onclick attribute
    if (onclick != null)
      onclick = SCRIPT_ONCLICK_HANDLE_DISABLED + onclick;
    else
      onclick = SCRIPT_ONCLICK_HANDLE_DISABLED;
    writer.writeAttribute("onclick", onclick, null);

    // Write the onkeypress attribute
    if (onkeypress != null)
      onkeypress = SCRIPT_ONKEYPRESS_HANDLE_DISABLED + onkeypress;
    else
      onkeypress = SCRIPT_ONKEYPRESS_HANDLE_DISABLED;
    writer.writeAttribute("onkeypress", onkeypress, null);

    // Write the css classes
    writeCSSClasses(context, component);

    // Write the remaining attributes
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);

    // Write any boolean attributes
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

    // Write the client side model
    writeModelAttribute(context, component);
  }

  /**
   * Write the the href value to the stream.
   * 
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeHref(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();

    // Get the href value from the component
    Object value = getValue(context, component);
    String stringValue = getStringValue(context, component, value);

    // Yank any UIParameters that may have been added to the component.
    List<UIParameter> parameters = getParameters(context, component);
    // Unlike the button renderer, this block runs even when the value is empty, so a link with
    // only parameters gets an href like "?a=1&b".
    if (!parameters.isEmpty())
    {
      // Uses '&' when the URL already has a query string, else starts one with '?'; skipped names
      // do not consume the '?'.
      char amp = stringValue.indexOf('?') != -1 ? '&' : '?';
      StringBuffer b = new StringBuffer(stringValue.length() + 256);
      b.append(stringValue);
      for (int i = 0; i < parameters.size(); i++)
      {
        UIParameter param = parameters.get(i);

        String pname = param.getName();
        if (ConvertUtils.isEmpty(pname)) continue;
        b.append(amp).append(URLUtils.encodeURIComponent(pname));
        amp = '&';

        String pvalue = ConvertUtils.toString(param.getValue());
        if (!ConvertUtils.isEmpty(pvalue)) b.append('=').append(URLUtils.encodeURIComponent(pvalue));
      }

      stringValue = b.toString();
    }

    // Allow the jsf runtime to futz with it
    stringValue = context.getExternalContext().encodeResourceURL(stringValue);

    // If it's empty just write out the javascript:void(0)
    if (StringTools.isEmpty(stringValue)) stringValue = SCRIPT_VOID;

    // A disabled link keeps its target in caf:enabledhref instead of href.
    Map<String, Object> attributes = getComponentAttributes(context, component);
    Object disabled = attributes.get("disabled");
    // Exactly one of href or caf:enabledhref is written, so a disabled link has no href for the
    // browser to follow.
    if (ConvertUtils.isTrue(disabled))
      writer.writeURIAttribute("caf:enabledhref", stringValue, null);
    else
      writer.writeURIAttribute("href", stringValue, null);
  }

  /**
   * Write the label of the link.
   * 
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeLinkLabel(FacesContext context, UIComponent component) throws IOException
  {
    // Get the link label.
    String label = ConvertUtils.toString(component.getAttributes().get("label"));

    // If the label is found, write it to the stream.
    if (!ConvertUtils.isEmpty(label))
    {
      ResponseWriter writer = context.getResponseWriter();
      writer.writeText(label, null);
    }
  }

}
