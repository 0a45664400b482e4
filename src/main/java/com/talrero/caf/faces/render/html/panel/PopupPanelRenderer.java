/*
 * Renders a popup as a hidden container div wrapping a content div that holds the children,
 * followed by a script that initializes the client model once the page has loaded. encodeBegin
 * opens both divs and encodeEnd closes them in reverse order before writing the script, so
 * children render between the two calls. Trigger components, position, close behavior and show or
 * hide effects become data attributes only when the component is a PopupPanel.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.panel.PopupPanel;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function = "CAF.Popup.Model",
        base = "wm_cafshared",
        scripts = {
        		@ClientSideScript(
        				resource = "/dyn/controls/tooltip.js",
        				library = "controls/tooltip")
})
public class PopupPanelRenderer extends BaseHtmlRenderer {

    // The base encodeBegin runs before any popup markup, so anything it writes comes before the
    // container div.
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered())
            return;

        super.encodeBegin(context, component);
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("div", component);
        writeContainerAttributes(context, component);
        writer.startElement("div", component);
        writeContentAttributes(context, component);
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered())
            return;

        // The base encodeEnd runs while both divs are still open.
        super.encodeEnd(context, component);
        ResponseWriter writer = context.getResponseWriter();
        writer.endElement("div"); // content div
        writer.endElement("div"); // container div

        // The script is written after the container closes, so the markup for this client id is
        // complete before it.
        writeScript(context, component);
    }

    /**
     * Write all attributes that belong to the container (i.e. the
     * outermost div element).
     */
    protected void writeContainerAttributes(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        String id = component.getClientId(context);
        // The client id written here is the same one writeScript passes to CAF.model, which ties
        // the markup to its model.
        writer.writeAttribute("id", id, null);

        writeCSSClasses(context, component);

        // The popup starts hidden. The author's style is appended after display:none;, so a
        // display rule in it takes precedence under normal CSS ordering.
        writer.writeAttribute("style", addSpecifiedToDefaultAttribute(context, component, "style", "display:none;"),
            null);

        writeModelAttribute(context, component);

        // Any other component type stops here with only the id, class, style and model attributes.
        if(!(component instanceof PopupPanel))
            return;

        PopupPanel popup = (PopupPanel) component;

        // Each trigger attribute carries the client id of its component and is left out when no
        // component is set.
        UIComponent click = popup.getClickComponent();
        if(click != null)
            writer.writeAttribute("data-forclick", click.getClientId(context), null);

        UIComponent rightClick = popup.getForRightClickComponent();
        if(rightClick != null)
            writer.writeAttribute("data-forrightclick", rightClick.getClientId(context), null);

        UIComponent hover = popup.getHoverComponent();
        if(hover != null)
            writer.writeAttribute("data-forhover", hover.getClientId(context), null);

        String position = popup.getPosition();
        if(!ConvertUtils.isEmpty(position))
            writer.writeAttribute("data-position", position, null);

        // Boolean flags appear only when true and are otherwise left out entirely.
        boolean close = popup.isClose();
        if(close) {
            writer.writeAttribute("data-close", "true", null);
        }

        boolean closeOnClick = popup.isCloseOnClick();
        if(closeOnClick) {
            writer.writeAttribute("data-closeonclick", "true", null);
        }

        // Effect names and their options pass through as given and are skipped when empty.
        String hideEffect =popup.getHideEffect();
        if(!ConvertUtils.isEmpty(hideEffect)) {
            writer.writeAttribute("data-hideeffect", hideEffect, null);
        }

        String hideEffectOptions =popup.getHideEffectOptions();
        if(!ConvertUtils.isEmpty(hideEffectOptions)) {
            writer.writeAttribute("data-hideeffectoptions", hideEffectOptions, null);
        }

        String showEffect =popup.getShowEffect();
        if(!ConvertUtils.isEmpty(showEffect)) {
            writer.writeAttribute("data-showeffect", showEffect, null);
        }

        String showEffectOptions =popup.getShowEffectOptions();
        if(!ConvertUtils.isEmpty(showEffectOptions)) {
            writer.writeAttribute("data-showeffectoptions", showEffectOptions, null);
        }

    }

    // Writes only a fixed class; the content div takes no attributes from the component.
    protected void writeContentAttributes(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.writeAttribute("class", "caf-popup-content", null);
    }

    // Emits model.onload() and, when either offsetx or offsety is non-empty, an extra offset with
    // the other value defaulting to 0. Example: offsetx '10' with no offsety gives
    // model.setExtraOffset(new Hash({x: 10,y: 0}));.
    protected void writeScript(FacesContext context, UIComponent component) throws IOException {
        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeText("Event.waitUntilLoaded(function(){", null);
        writer.writeText("var model = CAF.model('", null);
        writer.writeText(id + "'); ", null);
        writer.writeText("model.onload();", null);
        String ox = ConvertUtils.toString(component.getAttributes().get("offsetx")).trim();
        String oy = ConvertUtils.toString(component.getAttributes().get("offsety")).trim();
        if(!ox.isEmpty() || !oy.isEmpty()) {
            writer.writeText("model.setExtraOffset(new Hash({", null);
            writer.writeText("x: " + ConvertUtils.intValue(ox, 0) + ",", null);
            writer.writeText("y: " + ConvertUtils.intValue(oy, 0), null);
            writer.writeText("}));", null);
        }
        writer.writeText("});", null);
        writer.endElement("script");
    }

    /**
     * @return The defaultvalue, including also the specified attribute
     *    (if there was an attributevalue). If there was no attributevalue,
     *    only the defaultvalue is returned.
     */
    protected String addSpecifiedToDefaultAttribute(FacesContext context,
        UIComponent component, String attributeName, String defaultValue) {

        // Plain concatenation with no separator: default 'display:none;' and style 'width:200px'
        // give 'display:none;width:200px', so the default must end with its own delimiter.
        String attributeValue = ConvertUtils.toString(component.getAttributes().get(attributeName));
        if(!ConvertUtils.isEmpty(attributeValue))
            return defaultValue + attributeValue;
        else
            return defaultValue;
    }
}
