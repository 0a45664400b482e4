/*
 * Renders the parent's textarea as a rich-text editor by adding caf: attributes for the editor
 * mode, two shared CSS URLs and an optional dictionary list, then a script that calls the client
 * model's onload. Dictionaries come from one static helper installed with setHTMLInputHelper. When
 * none is installed, an empty map is used and no caf:dictionaries attribute is written.
 */
package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * HTML Input component renderer.
 */
@ClientSideModel(
  function = "CAF.HTMLInput.Model",
  base = "wm_cafshared",
  scripts = {
    @ClientSideScript(
      resource = "/ui/js/tiny_mce/tinymce.min.js",
      library = "controls/standard/htmlinput/tinymce"
    ),
    @ClientSideScript(
      resource = "/dyn/j/ui/js/controls/standard/htmlinput.js",
      library = "controls/standard/htmlinput"
    )
  }
)
public class HTMLInputRenderer extends TextareaRenderer {

  /**
   * {@inheritDoc}
   */
  @Override
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException {
    if (!component.isRendered()) {
      return;
    }

    super.encodeEnd(context, component);

    writeScripts(context, component);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void writeInputAttributes(FacesContext context, UIComponent component) throws IOException {
    super.writeInputAttributes(context, component);

    ResponseWriter writer = context.getResponseWriter();

    // The value is "true" only when advancedEditor converts to true; anything else, absence
    // included, writes "false".
    writer.writeAttribute("caf:advanced_editor", ConvertUtils.isTrue(component.getAttributes().get("advancedEditor")) ? "true" : "false", null);
    writer.writeAttribute("caf:content_css", URLUtils.createSharedResourceURL(context, "/ui/css/tinymce-content.css"), null);
    writer.writeAttribute("caf:dialog_rtl_css", URLUtils.createSharedResourceURL(context, "/ui/css/tinymce-dialog-rtl.css"), null);

    Map<String, String> dictionaries = getHTMLInputHelper().listDictionaries();
    if (!dictionaries.isEmpty()) {
      boolean first = true;
      // The value is "+" followed by value=key pairs joined by commas, in map iteration order. For
      // example, {"en":"English"} gives "+English=en".
      StringBuilder b = new StringBuilder(64).append("+");
      for (Map.Entry<String, String> dictionary : dictionaries.entrySet()) {
        if (first) {
          first = false;
        } else {
          b.append(",");
        }
        b.append(dictionary.getValue()).append("=").append(dictionary.getKey());
      }
      writer.writeAttribute("caf:dictionaries", b.toString(), null);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    Map<String, Object> attributes = component.getAttributes();
    Object styleClass = attributes.get("styleClass");
    Object width = attributes.get("width");
    boolean disabled = ConvertUtils.isTrue(attributes.get("disabled"));

    // width is added as a class name, and caf-htmleditor only when the component is not disabled.
    // For example, styleClass "a", width "w50" and enabled give "a w50 caf-htmleditor". A disabled
    // editor with neither attribute writes no class attribute.
    if (width != null) {
      styleClass = (styleClass != null) ? (styleClass + " " + width) : width;
    }
    if (!disabled) {
      styleClass = (styleClass != null) ? (styleClass + " caf-htmleditor") : "caf-htmleditor";
    }

    if (styleClass != null) {
      writer.writeAttribute("class", styleClass, null);
    }
  }

  protected void writeScripts(FacesContext context, UIComponent component)
      throws IOException {
    String id = component.getClientId(context);
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("script", null);
    writer.writeAttribute("type", "text/javascript", null);
    writer.writeText("CAF.model('", null);
    writer.writeText(id, null);
    writer.writeText("').onload();", null);
    writer.endElement("script");
  }

  public static interface HTMLInputHelper {
    public Map<String, String> listDictionaries();
  }

  // One static helper is shared by every renderer instance and stays null until setHTMLInputHelper
  // is called.
  protected static HTMLInputHelper s_dictionaryHelper;
  public static HTMLInputHelper getHTMLInputHelper() {

    // When no helper is set, a new empty-map helper is returned on each call and is not stored.
    if (s_dictionaryHelper == null) {
      return new HTMLInputHelper() {
        @Override
        public Map<String, String> listDictionaries() {
          return new HashMap<String, String>(0);
        }
      };
    }

    return s_dictionaryHelper;
  }

  public static void setHTMLInputHelper(HTMLInputHelper dh) {
    s_dictionaryHelper = dh;
  }
}
