/*
 * Renders a drag-and-drop upload area as an outer div holding three panels: a "not supported"
 * message, an empty drop prompt, and a file list with attach and cancel buttons. It then writes a
 * script that calls the client model's onload for that div. The execute and render settings are
 * turned by toComponentsString into space-separated id lists on caf:execute and caf:render. On
 * decode, the inherited file decoding runs first. An ActionEvent is then queued on the
 * "uploadCommand" facet, but only when the request's javax.faces.source parameter equals this
 * component's client id.
 */
package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.input.DragAndDropFileInput;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.ActionEvent;

/**
 * A renderer for a file-input that supports drag-and-drop.
 */
@ClientSideModel(
  function = "CAF.Input.File.DnD.Model",
  base = "wm_cafshared",
  scripts = {
    @ClientSideScript(
      resource = "/dyn/j/ui/js/controls/standard/dnd-file-input.js",
      library = "controls/standard/dnd-file-input"
    )
  }
)
public class DragAndDropFileInputRenderer extends FileInputRenderer {

  // encodeEnd here passes only these four attributes to the outer div, not the longer list used
  // for a plain file input.
  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
    "dir",
    "lang",
    "style",
    "title"
  };

  // Left empty, so no boolean attribute comes from this list; the multiple flag is written
  // separately as caf:multiple in encodeEnd.
  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {
  };

  @Override
  protected void writeCSSClasses(
      FacesContext context, UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    Map<String, Object> attributes = component.getAttributes();
    Object styleClass = attributes.get("styleClass");

    // The caf-files-dnd-target class is always present, because both button handlers locate the
    // model with up('div.caf-files-dnd-target'). A styleClass of "wide" gives
    // "caf-files-dnd-target wide".
    writer.writeAttribute("class", (styleClass != null ? ("caf-files-dnd-target "+styleClass) : "caf-files-dnd-target"), null);
  }

  @Override
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException {

    if (!component.isRendered()) {
      return;
    }

    ELContext elContext = context.getELContext();
    ExpressionFactory expressionFactory = context.getApplication().getExpressionFactory();

    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    ValueExpression ve;

    writer.startElement("div", component);
    writer.writeAttribute("id", id, null);
    writeCSSClasses(context, component);
    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
    // The cast requires a DragAndDropFileInput; any other component type fails here with a
    // ClassCastException.
    boolean isMultiple = ((DragAndDropFileInput) component).isMultiple();
    if (isMultiple) {
      writer.writeAttribute("caf:multiple", "true", null);
    }

    // The model attribute goes on the outer div, whose client id the closing script passes to
    // CAF.model.
    writeModelAttribute(context, component);

    // caf:execute & caf:render
    Object execute = ((DragAndDropFileInput) component).getExecute();
    // execute may be a Collection or a space-delimited String. Any other type, null included,
    // writes no attribute, and an empty result is also omitted. For example, "@this save" keeps
    // "@this" and resolves "save" to a client id.
    if (execute instanceof Collection) {
      String executeStr = toComponentsString(context, component, (Collection)execute);
      if (StringTools.notEmpty(executeStr)) {
        writer.writeAttribute("caf:execute", executeStr, null);
      }
    }
    else if (execute instanceof String) {
      String executeStr = toComponentsString(context, component, StringTools.getDelimitedList((String) execute, " "));
      if (StringTools.notEmpty(executeStr)) {
        writer.writeAttribute("caf:execute", executeStr, null);
      }
    }

    // render is handled exactly like execute and produces caf:render.
    Object render = ((DragAndDropFileInput) component).getRender();
    if (render instanceof Collection) {
      String renderStr = toComponentsString(context, component, (Collection)render);
      if (StringTools.notEmpty(renderStr)) {
        writer.writeAttribute("caf:render", renderStr, null);
      }
    }
    else if (render instanceof String) {
      String renderStr = toComponentsString(context, component, StringTools.getDelimitedList((String) render, " "));
      if (StringTools.notEmpty(renderStr)) {
        writer.writeAttribute("caf:render", renderStr, null);
      }
    }

    // onerror
    String onerror = ((DragAndDropFileInput)component).getOnerror();
    // onerror is copied to caf:onerror only when it is non-empty.
    if (StringTools.notEmpty(onerror)) {
      writer.writeAttribute("caf:onerror", onerror, null);
    }

    // First section - If File API isn't supported in the browser.
    writer.startElement("div", component);
    writer.writeAttribute("class", "caf-files-dnd-not-supported", null);
    // All three panels start with an inline display:none; nothing in this server code makes any of
    // them visible.
    writer.writeAttribute("style", "display:none", null);
    {
      // Each label is resolved through an EL lookup on StandardLibrary.resourceBundle and written
      // with writeText.
      ve = expressionFactory.createValueExpression(elContext, "#{StandardLibrary.resourceBundle['component.dnd-files.nosupport.message']}", String.class);
      writer.writeText(ve.getValue(elContext), null);
    }
    writer.endElement("div");

    // If there are no files to attach
    writer.startElement("div", component);
    writer.writeAttribute("class", "caf-files-dnd-empty", null);
    writer.writeAttribute("style", "display:none", null);
    {
      // Single and multiple mode use different bundle keys, "dnd-file" and "dnd-files", so the
      // prompt can read singular or plural.
      if(((DragAndDropFileInput) component).isMultiple()) {
    	  ve = expressionFactory.createValueExpression(elContext, "#{StandardLibrary.resourceBundle['component.dnd-files.droparea.title']}", String.class);
    	}
      else {
    	  ve = expressionFactory.createValueExpression(elContext, "#{StandardLibrary.resourceBundle['component.dnd-file.droparea.title']}", String.class);
      }
      writer.writeText(ve.getValue(elContext), null);
    }
    writer.endElement("div");

    // If there are files to attach
    writer.startElement("div", component);
    writer.writeAttribute("class", "caf-files-dnd-not-empty", null);
    writer.writeAttribute("style", "display:none", null);
    {

      writer.startElement("div", component);
      writer.writeAttribute("class", "caf-files-dnd-col1", null);
      {
        writer.startElement("div", component);
        writer.writeAttribute("class", "caf-files-dnd-filelist-header", null);
        writer.endElement("div");
      }
      writer.endElement("div");

      writer.startElement("div", component);
      writer.writeAttribute("class", "caf-files-dnd-col2", null);
      {
        writer.startElement("div", component);
        writer.writeAttribute("class", "caf-files-dnd-action-buttons", null);
        {
          writer.startElement("button", component);
            writer.writeAttribute("class", "caf-button", null);
            // type="button" stops the button from submitting an enclosing form under HTML rules.
            // The onclick returns the result of the model's attach().
            writer.writeAttribute("type", "button", null);
            writer.writeAttribute("onclick", "return CAF.model($(this).up('div.caf-files-dnd-target')).attach()", null);
            writer.startElement("span", component);
              writer.writeAttribute("class", "caf-button-r", null);
              writer.startElement("span", component);
                writer.writeAttribute("class", "caf-button-l", null);
                {
                  ve = expressionFactory.createValueExpression(elContext, "#{StandardLibrary.resourceBundle['component.dnd-files.confirm.submit']}", String.class);
                  writer.writeText(ve.getValue(elContext), null);
                }
              writer.endElement("span");
            writer.endElement("span");
          writer.endElement("button");

          writer.startElement("button", component);
            writer.writeAttribute("class", "caf-button", null);
            writer.writeAttribute("type", "button", null);
            // The cancel button finds the same model through the outer target div and returns the
            // result of cancel().
            writer.writeAttribute("onclick", "return CAF.model($(this).up('div.caf-files-dnd-target')).cancel()", null);
            writer.startElement("span", component);
              writer.writeAttribute("class", "caf-button-r", null);
              writer.startElement("span", component);
                writer.writeAttribute("class", "caf-button-l", null);
                {
                  ve = expressionFactory.createValueExpression(elContext, "#{StandardLibrary.resourceBundle['component.dnd-files.confirm.cancel']}", String.class);
                  writer.writeText(ve.getValue(elContext), null);
                }
              writer.endElement("span");
            writer.endElement("span");
          writer.endElement("button");
        }
        writer.endElement("div");
        writer.startElement("div", component);
        // The file list container is written empty.
        writer.writeAttribute("class", "caf-files-dnd-filelist", null);
        writer.endElement("div");
      }
      writer.endElement("div");

    }
    writer.endElement("div");

    writer.endElement("div");

    // The script comes after the outer div has closed, and Event.waitUntilLoaded defers the onload
    // call until the page is loaded.
    writer.startElement("script", component);
    writer.writeAttribute("type", "text/javascript", null);
    writer.writeText("Event.waitUntilLoaded(function(){CAF.model('", null);
    writer.writeText(id, null);
    writer.writeText("').onload();});", null);
    writer.endElement("script");

  }

  // Tokens starting with "@" are kept as written. Other tokens are resolved against this component
  // by ComponentUtils.createClientId. Null tokens and tokens that resolve to an empty id are
  // dropped, and the survivors are joined by single spaces. Example: ["@this", null, "x"], where
  // "x" resolves to "f:x", gives "@this f:x"; an empty collection gives "".
  protected String toComponentsString(FacesContext context, UIComponent component, Collection<String> execute) {
    StringBuilder builder = new StringBuilder();
    for(String item : execute) {
      if(item != null) {
        if(item.startsWith("@")) {
          if(builder.length() > 0) builder.append(" ");
          builder.append(item);
        }
        else {
          String clientId = ComponentUtils.createClientId(context, component, item);
          if(StringTools.notEmpty(clientId)) {
            if(builder.length() > 0) builder.append(" ");
            builder.append(clientId);
          }
        }
      }
    }

    return builder.toString();
  }

  @Override
  public void decode(FacesContext context, UIComponent component) {
    // The parent decode runs first and sets the submitted value from any uploaded parts, before
    // the guards below.
    super.decode(context, component);

    if (!(component instanceof EditableValueHolder)) {
      return;
    }

    if (!component.isRendered()) {
      return;
    }

    // Check the client id to see if this component was the request source.
    String clientId = component.getClientId(context);
    Map<String, String> parameters = context.getExternalContext()
        .getRequestParameterMap();

    // When the parameter is absent, command is null and the equals test fails, so a missing source
    // never queues an event.
    String command = parameters.get("javax.faces.source");
    if (!clientId.equals(command)) {
      return;
    }

    // Queue an action event on the upload command facet, if there is one.
    UIComponent facet = component.getFacet("uploadCommand");
    if(facet != null) {
      ActionEvent event = new ActionEvent(facet);
      facet.queueEvent(event);
    }
  }

}
