package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.IHideablePanel;
import com.talrero.caf.faces.component.ILazyHideablePanel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.CSSUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer implementation for outputPanel component.
 */
@ClientSideModel(function="CAF.Output.Model")
public class BaseHideablePanelRenderer extends BaseHtmlRenderer {
  /** Pattern matching integer values */
  protected static final Pattern RE_INTEGER = Pattern.compile("[+-]?\\d+");

  /**
   * @see javax.faces.render.Renderer#decode(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
   */
  public void decode(FacesContext context, UIComponent component) {
    // decode in super class
    super.decode(context, component);

    // basic validation
    if(!(component instanceof IHideablePanel)) {
      // Only hideable panels carry a visibility state to decode.
      return;
    }
    if(!component.isRendered()) {
      // Hidden components have no posted field, so their state is left unchanged.
      return;
    }

    // decode visibility
    String clientId = component.getClientId(context);
    // Reads the hidden input that writeHiddenInput renders. The two methods must use the same
    // "__visible" suffix.
    Object value = context.getExternalContext().getRequestParameterValuesMap().get(clientId + "__visible");
    // The value is an array of parameter values, and getStringValue converts it to a single
    // string.
    String stringValue = getStringValue(context, component, value);
    IHideablePanel panel = (IHideablePanel) component;
    // Only values recognised as true or false change the state. A missing or unrecognised value
    // keeps the current visibility.
    if(ConvertUtils.isTrue(stringValue)) {
      // A value expression bound to "visible" is updated when there is one. The local property is
      // set only when no binding took the value.
      if(!ComponentUtils.setBindingValue(context, component, "visible", Boolean.TRUE)) {
        panel.setVisible(true);
      }
    } else if(ConvertUtils.isFalse(stringValue)) {
      if(!ComponentUtils.setBindingValue(context, component, "visible", Boolean.FALSE)) {
        panel.setVisible(false);
      }
    }
  }

  /**
   * @see javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
   */
  public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    // render component only if it is rendered
    if(!component.isRendered()) {
      return;
    }

    // render outer container
    super.encodeBegin(context, component);
    ResponseWriter writer = context.getResponseWriter();
    // encodeEnd closes two elements, so this outer and the inner element below must stay paired
    // with it.
    writer.startElement(getContainerElementType(context, component), component);
    writeContainerAttributes(context, component);

    // render inner container
    writer.startElement(getContainerElementType(context, component), component);
    // The inner element gets the "__content" id suffix, separate from the outer id.
    writeContentAttributes(context, component);
  }

  /**
   * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
   */
  public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
    // render component only if it is rendered
    if(!component.isRendered()) {
      return;
    }

    // The superclass end runs before the two containers are closed.
    super.encodeEnd(context, component);

    // render elements to close inner and outer container
    ResponseWriter writer = context.getResponseWriter();
    writer.endElement(getContainerElementType(context, component));
    // Closes the inner container, then the outer one, matching the two elements opened in
    // encodeBegin.
    writer.endElement(getContainerElementType(context, component));

    // render additional resources
    writeHiddenInput(context, component);
    // The hidden input and the script come after the outer element, so they sit outside the panel
    // markup.
    writeScript(context, component);
  }

  /**
   * This method returns "div" as default container element. Subclass may overwrite this method
   * to provide another element name (e.g. span for inline renderer).
   * 
   * @param context the current faces context
   * @param component the current UI component
   * @return element name of container element
   */
  protected String getContainerElementType(FacesContext context, UIComponent component) {
    // The inline subclass returns "span". Both the start and end tags use this value, so an
    // override must return the same name every time.
    return "div";
  }
  /**
   * This method writes attributes for the container element.
   * 
   * @param context the current faces context
   * @param component the component to write attributes for
   * @throws IOException thrown on rendering errors
   */
  protected void writeContainerAttributes(FacesContext context, UIComponent component) throws IOException {
    // get attributes of component
    Map<String, Object> attributes = component.getAttributes();

    // render attributes
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    writer.writeAttribute("id", id, null);

    // set css classes and styles
    writeCSSClasses(context, component);
    // A component that is not hideable gets only an id and CSS classes. Style and the data
    // attributes are written only for hideable panels.
    if(!(component instanceof IHideablePanel)) {
      return;
    }
    StringBuffer css = new StringBuffer(64);
    String style = ConvertUtils.toString(attributes.get("style"));
    if(!ConvertUtils.isEmpty(style)) {
      css.append(style).append(";");
    }
    String width = ConvertUtils.toString(attributes.get("width"));
    if(CSSUtils.isValidLength(width)) {
      // A plain integer width gets a px unit, so "200" becomes "width:200px;" while "50%" is
      // written as it stands.
      css.append("width:").append(width).append(RE_INTEGER.matcher(width).matches() ? "px" : "").append(";");
    }

    // get setting of visible property
    IHideablePanel panel = (IHideablePanel) component;
    if(!panel.isVisible()) {
      // The hidden state is rendered as display:none, so the panel starts hidden without waiting
      // for script.
      css.append("display:none;");
    }
    writer.writeAttribute("style", css, null);

    // write reference to Javascript model
    writeModelAttribute(context, component);

    // determine attribute values
    String defaultCommand = ConvertUtils.toString(attributes.get("defaultCommand"));
    // Ids are resolved relative to the panel, so relative ids for the default command and focus
    // point at nested components.
    defaultCommand = ComponentUtils.createClientId(context, component, defaultCommand);
    String defaultFocus = ConvertUtils.toString(attributes.get("defaultFocus"));
    defaultFocus = ComponentUtils.createClientId(context, component, defaultFocus);
    boolean disableWhenHidden = ConvertUtils.isTrue(attributes.get("disableWhenHidden"));
    int progressDelay = ConvertUtils.intValue(attributes.get("progressDelay"), 0);
    // This flag defaults to true. Only an explicit false turns it off.
    boolean progressFlashOnComplete = !ConvertUtils.isFalse(attributes.get("progressFlashOnComplete"));
    String progressMsg = ConvertUtils.toString(attributes.get("progressMsg"));
    boolean progressUseHideShowEffect = ConvertUtils.isTrue(attributes.get("progressUseHideShowEffect"));

    // write custom attributes
    if(!ConvertUtils.isEmpty(defaultCommand)) {
      writer.writeAttribute("data-defaultcommand", defaultCommand, null);
    }
    if(!ConvertUtils.isEmpty(defaultFocus)) {
      writer.writeAttribute("data-defaultfocus", defaultFocus, null);
    }
    if(disableWhenHidden) {
      writer.writeAttribute("data-disablewhenhidden", "true", null);
    }
    // A delay of 0 is the default, so the attribute is left out.
    if(progressDelay != 0) {
      writer.writeAttribute("data-progressdelay", progressDelay, null);
    }
    if(progressFlashOnComplete) {
      writer.writeAttribute("data-progressflashoncomplete", "true", null);
    }
    if(!ConvertUtils.isEmpty(progressMsg)) {
      writer.writeAttribute("data-progressmsg", progressMsg, null);
    }
    if(progressUseHideShowEffect) {
      writer.writeAttribute("data-progressusehideshoweffect", "true", null);
    }
    writeLazyAttribute(component, writer);

    // render effects
    String hideEffect = ConvertUtils.toString(attributes.get("hideEffect"));
    String hideEffectOptions = ConvertUtils.toString(attributes.get("hideEffectOptions"));
    String showEffect = ConvertUtils.toString(attributes.get("showEffect"));
    String showEffectOptions = ConvertUtils.toString(attributes.get("showEffectOptions"));
    if(!ConvertUtils.isEmpty(hideEffect)) {
      writer.writeAttribute("data-hideeffect", hideEffect, null);
    }
    if(!ConvertUtils.isEmpty(hideEffectOptions)) {
      writer.writeAttribute("data-hideeffectoptions", hideEffectOptions, null);
    }
    if(!ConvertUtils.isEmpty(showEffect)) {
      writer.writeAttribute("data-showeffect", showEffect, null);
    }
    if(!ConvertUtils.isEmpty(showEffectOptions)) {
      writer.writeAttribute("data-showeffectoptions", showEffectOptions, null);
    }
  }

  protected void writeLazyAttribute(UIComponent component, ResponseWriter writer) throws IOException {
    ILazyHideablePanel lazyPanel = component instanceof ILazyHideablePanel ? (ILazyHideablePanel) component : null;
    // A lazy panel is marked lazy when it refreshes on show or starts hidden. Its content is then
    // fetched on the client later.
    if(lazyPanel != null && lazyPanel.isLazy() && (lazyPanel.isRefreshOnShow() || (!lazyPanel.isVisible()))) {
      writer.writeAttribute("data-lazy", "true", null);
    }
  }
  /**
   * This method renders custom attributes for the content element.
   * 
   * @param context the current faces context
   * @param component the component to write attributes for
   * @throws IOException thrown on rendering errors
   */
  protected void writeContentAttributes(FacesContext context, UIComponent component) throws IOException {
    // render attributes
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    // The "__content" suffix keeps this id separate from the outer container id.
    writer.writeAttribute("id", id + "__content", null);
  }

  protected void writeHiddenInput(FacesContext context, UIComponent component) throws IOException {
    // check for supported component interface
    if(!(component instanceof IHideablePanel)) {
      return;
    }

    // render hidden input field
    IHideablePanel panel = (IHideablePanel) component;
    String id = component.getClientId(context);
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("input", component);
    // The name must match the parameter that decode reads, so the client's visibility state is
    // posted back.
    writer.writeAttribute("id", (id + "__visible"), null);
    writer.writeAttribute("name", (id + "__visible"), null);
    writer.writeAttribute("type", "hidden", null);
    writer.writeAttribute("value", String.valueOf(panel.isVisible()), null);
    writer.endElement("input");
  }

  protected void writeScript(FacesContext context, UIComponent component) throws IOException {
    // get name of component to render
    String id = component.getClientId(context);

    // check if component to render is part of the list of components to render in partial mode
    // if so, skip writing code for lazy loading and disableWhenHidden
    PartialViewContext pvc = context.getPartialViewContext();
    // When an ajax request is re-rendering this panel, the load-time scripts below are skipped.
    boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains(component.getClientId(context));

    // get attributes from component
    Map<String, Object> attributes = component.getAttributes();

    // start writing
    ResponseWriter writer = context.getResponseWriter();
    // The script element is written even when neither branch below adds text, so it can be empty.
    writer.startElement("script", component);
    writer.writeAttribute("type", "text/javascript", null);

    // check for lazy loading
    ILazyHideablePanel lazyPanel = component instanceof ILazyHideablePanel ? (ILazyHideablePanel) component : null;
    // A visible two-pass lazy panel requests its content with a refresh once the page has loaded.
    if(lazyPanel != null && lazyPanel.isLazy() && lazyPanel.isTwoPass() && lazyPanel.isVisible() && !toRender) {
      writer.writeText("Event.waitUntilLoaded(function(){CAF.model('", null);
      writer.writeText(id, null);
      writer.writeText("').refresh();});", null);
    }

    // write script to disable fields depending on hidden state of panel
    boolean disableWhenHidden = ConvertUtils.isTrue(attributes.get("disableWhenHidden"));
    // Fields inside a panel that starts hidden are disabled after load, but only when
    // disableWhenHidden is set.
    if(disableWhenHidden && (component instanceof IHideablePanel) && !((IHideablePanel) component).isVisible() && !toRender) {
      writer.writeText("Event.waitUntilLoaded(function(){Form.disableIfHidden('", null);
      writer.writeText(id, null);
      writer.writeText("');});", null);
    }

    writer.endElement("script");
  }

  /**
   * This method returns the components found for the given ids, relative to the current
   * panel component. Empty ids and ids without a matching component are skipped.
   * 
   * @param context the current faces context
   * @param component the component initiating a partial render request
   * @param suppressed collection of ids of candidate components
   * @return collection of the components found, empty if no ids were given
   */
  public Collection<UIComponent> findSuppressed(FacesContext context, UIComponent component, Collection<String> suppressed) {
    // Null or empty input returns a shared, unmodifiable empty list.
    if(suppressed == null || suppressed.isEmpty()) {
      return Collections.emptyList();
    }
    List<UIComponent> result = new ArrayList<UIComponent>(suppressed.size());
    for(Iterator<String> i = suppressed.iterator(); i.hasNext();) {
      String id = i.next();
      if(!ConvertUtils.isEmpty(id)) {
        // Ids are looked up relative to the given component. Missing matches are dropped, so the
        // result can be shorter than the input.
        UIComponent toSuppress = ComponentUtils.findComponent(context, component, id);
        if(toSuppress != null) {
          result.add(toSuppress);
        }
      }
    }
    return result;
  }
}
